/*
 * Phone title bar with a title and a back button that finishes the host activity. Title and
 * back-button visibility may arrive from XML attributes in onInflate before the view exists, or
 * via setTitle. Either is cached and applied once onCreateView has found the views.
 */
package com.elrino.fragment.title;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrino.R;

public class SimpleTitleFragmentPhone extends Fragment {

	private String title;
	private boolean isBackButtonVisible = true;

	private TextView textView;
	private View backButton;

	public SimpleTitleFragmentPhone() {
		super();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_title_simple_phone,
				container, false);
		textView = (TextView) view
				.findViewById(R.id.fragment_title_textView);
		backButton = view.findViewById(R.id.fragment_title_back_btn);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Applies a title cached before the TextView was found.
		if (title != null) {
			setTitle(title);
		}
		if (isBackButtonVisible) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
		}
		return view;
	}

	public void setTitle(String title) {
		if (textView != null) {
			textView.setText(title);
		} else {
			this.title = title;
		}
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		TypedArray a = activity.obtainStyledAttributes(attrs,
				R.styleable.TitleFragment);
		final String title = a.getString(0);
		// Index 1 of the TitleFragment styleable array; if the attribute is absent, the back
		// button is visible.
		this.isBackButtonVisible = a.getBoolean(1, true);

		if (title != null && title.length() > 0) {
			this.title = title;
		}

		// Returns the TypedArray to the framework, so it must not be read after this.
		a.recycle();
	}
}
