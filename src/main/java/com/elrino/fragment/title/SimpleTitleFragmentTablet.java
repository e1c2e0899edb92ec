/*
 * Tablet title bar whose title travels in the fragment arguments, so it is kept when the fragment
 * is recreated, and whose icon opens a web link. newInstance stores the title under the "title"
 * key, and onCreateView reads it back after finding the TextView.
 */
package com.elrino.fragment.title;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrino.R;

@SuppressLint("ValidFragment")
public class SimpleTitleFragmentTablet extends Fragment {
	
	private TextView textView;
	private String rStyleLink;
	
	public static SimpleTitleFragmentTablet newInstance(String title){
		SimpleTitleFragmentTablet fragment = new SimpleTitleFragmentTablet();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_title_simple_tablet,
				container, false);
		
		textView = (TextView) view.findViewById(R.id.fragment_title_textView);
		
		if (getArguments() != null && getArguments().getString("title")!=null) {
			setTitle(getArguments().getString("title"));
		}
		
		view.findViewById(R.id.fragment_title_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the URL held in a string resource with whatever app handles ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rstyle_link)));
				startActivity(i);
			}
		});

		
		return view;
	}

	/**
	 * Before onCreateView has run, textView is null and the call does nothing; nothing is cached.
	 */
	public void setTitle(String title) {
		if (textView != null) {
			textView.setText(title);
		}
	}
	
}
