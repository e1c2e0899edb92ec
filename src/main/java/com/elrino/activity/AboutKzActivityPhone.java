package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.fragment.AboutKZListFragment;

/**
 * Reuses the news layout and swaps in the about-Kazakhstan list and its title.
 */
public class AboutKzActivityPhone  extends FragmentActivity {
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_phone);
		
		TextView txt = (TextView)findViewById(R.id.activity_news_title_text);
		txt.setText(getString(R.string.activity_home_about_kz_text));
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ftrans = fm.beginTransaction();
		
		
		Fragment newsListFragment = new AboutKZListFragment();
		// The first fragment goes onto the back stack, so onBackPressed treats a count of one as
		// "nothing left to pop".
		// After a rotation the fragment manager has put the old back stack back already.
		if (savedInstanceState == null) {
			ftrans.replace(R.id.activity_news_fragment_container_relativeLayout, newsListFragment ).addToBackStack(null);
			ftrans.commit();
		}
		
		findViewById(R.id.activity_news_header_back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}



	@Override
	public void onBackPressed() {
		// Finishing at one entry avoids popping the root fragment and leaving a blank container.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		}
		else {
			super.onBackPressed();
		}
	}
}
