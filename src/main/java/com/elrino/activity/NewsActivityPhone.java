/*
 * Phone news screen that hosts NewsListFragment, with a header back button that behaves like the
 * system back key.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.elrino.R;
import com.elrino.fragment.NewsListFragment;

public class NewsActivityPhone  extends FragmentActivity  {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_phone);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ftrans = fm.beginTransaction();
		
		
		Fragment newsListFragment = new NewsListFragment();
		// The first fragment itself goes onto the back stack, so onBackPressed treats a count of
		// one as nothing left to pop.
		ftrans.replace(R.id.activity_news_fragment_container_relativeLayout, newsListFragment ).addToBackStack(null);
		ftrans.commit();
		
		findViewById(R.id.activity_news_header_back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}



	@Override
	public void onBackPressed() {
		// With only the initial entry left, popping it would leave an empty container, so the
		// activity finishes instead. Deeper entries are popped normally.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		}
		else {
			super.onBackPressed();
		}
	}
}
