/*
 * Title bar for a media screen with a title, a back button and optional delete and share buttons.
 * Title text and back-button visibility can come from XML attributes in onInflate, which runs
 * before onCreateView, or from setTitle. Values set before the view exists are cached in fields
 * and applied when the view is built. All three buttons report to this fragment's onClick, which
 * switches on the view id: back finishes the host activity, and delete and share go to listeners
 * the host installs.
 */
package com.elrino.fragment.title;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrino.R;

public class MediaTitleFragmentPhone extends Fragment implements OnClickListener {

	/**
	 * Pending title, kept only while textView is null and replayed in onCreateView.
	 */
	private String title;
	/**
	 * Stays true unless the layout attribute sets it to false.
	 */
	private boolean isBackButtonVisible = true;

	private TextView textView;
	private View backButton;
	private View deleteButton;
	private View shareButton;

	/**
	 * Optional; a share or delete click is dropped while its listener is null.
	 */
	private OnClickListener onShareButtonListener;
	private OnClickListener onDeleteButtonListener;

	public MediaTitleFragmentPhone() {
		super();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_title_media_phone,
				container, false);
		textView = (TextView) view
				.findViewById(R.id.fragment_title_media_title);
		backButton = view.findViewById(R.id.fragment_title_media_back_btn);
		deleteButton = view.findViewById(R.id.fragment_title_media_delete_btn);
		shareButton = view.findViewById(R.id.fragment_title_media_share_btn);

		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// Replays a title set from XML or via setTitle before the view existed.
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

	/**
	 * Once the view exists the text goes straight to the TextView and the cached field is left as
	 * it was.
	 */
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
		this.isBackButtonVisible = a.getBoolean(1, true);

		// An empty attribute leaves any earlier title in place.
		if (title != null && title.length() > 0) {
			this.title = title;
		}

		a.recycle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_title_media_back_btn:
			getActivity().finish();
			break;
		case R.id.fragment_title_media_share_btn:
			if(onShareButtonListener!=null)
			{
				onShareButtonListener.onClick(v);
			}
			break;
		case R.id.fragment_title_media_delete_btn:
			if(onDeleteButtonListener!=null)
			{
				onDeleteButtonListener.onClick(v);
			}
			break;
		}
	}

	/**
	 * Call only after onCreateView has run, because the button fields are assigned there; the same
	 * holds for the other show and hide methods.
	 */
	public void showDeleteButton() {
		deleteButton.setVisibility(View.VISIBLE);
	}

	public void hideDeleteButton() {
		deleteButton.setVisibility(View.GONE);
	}
	
	public void showShareButton() {
		shareButton.setVisibility(View.VISIBLE);
	}

	public void hideShareButton() {
		shareButton.setVisibility(View.GONE);
	}

	public void setDeleteButtonListener(OnClickListener onDeleteButtonListener) {
		this.onDeleteButtonListener = onDeleteButtonListener;
	}

	public void setOnShareButtonListener(OnClickListener onShareButtonListener) {
		this.onShareButtonListener = onShareButtonListener;
	}
}
