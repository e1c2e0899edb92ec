/*
 * Phone list screen shared by the speakers and members blocks. The Block enum in the intent extras
 * picks both the list fragment and the header title. The header back button and the system back
 * key both go through onBackPressed, which restores the block's title and finishes once only the
 * first back-stack entry remains.
 */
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
import com.elrino.cache.Block;
import com.elrino.fragment.MemberListFragment;
import com.elrino.fragment.SpeakersListFragment;

public class SpeakersActivityPhone  extends FragmentActivity  {
	
	/**
	 * Read from the extras as a serialized Block, because MainActivityPhone puts the enum itself
	 * and not its int value.
	 */
	private Block blockId;
	Fragment speakersListFragment;
	TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speakers_phone);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ftrans = fm.beginTransaction();
		titleText = (TextView)findViewById(R.id.activity_speakers_title);
		blockId = (Block)getIntent().getExtras().get(MainActivityPhone.MODULE_ID);
		
		// Any block other than SPEEKERS or MEMBERS leaves the fragment null and the title unset.
		switch(blockId){
		case SPEEKERS:
			speakersListFragment = new SpeakersListFragment();
			titleText.setText(getString(R.string.activity_home_speakers_text));
			break;
		case MEMBERS:
			speakersListFragment = new MemberListFragment();
			titleText.setText(getString(R.string.activity_home_members_text));
			break;
		default:
				break;
		}

		// The first list goes onto the back stack, so a count of one in onBackPressed means only
		// the list is showing.
		ftrans.replace(R.id.activity_speakers_fragment_container_relativeLayout, speakersListFragment ).addToBackStack(null);
		ftrans.commit();
		
		findViewById(R.id.activity_speakers_header_back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}



	@Override
	public void onBackPressed() {
		
		// Each back press first puts the block's list title back, then either pops a deeper entry
		// or finishes.
		switch(blockId){
		case SPEEKERS:
			titleText.setText(getString(R.string.activity_home_speakers_text));
			break;
		case MEMBERS:
			titleText.setText(getString(R.string.activity_home_members_text));
			break;
		default:
				break;
		}
		
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		}
		else {
			super.onBackPressed();
		}
	}
}
