/*
 * Details screen for one schedule item. It builds a ScheduleDetailsFragment for the block value in
 * the intent and finishes when the header back button is pressed.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elrino.R;
import com.elrino.cache.Block;
import com.elrino.fragment.ScheduleDetailsFragment;

public class ScheduleDetailsActivity extends FragmentActivity {
	
	public static final String EXTRA_BLOCK_ID = "blockId";
		
	private ScheduleDetailsFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_details);
		
		// Like ScheduleActivity, this requires the block extra: without extras, getExtras() is
		// null and this throws.
		fragment = ScheduleDetailsFragment.newInstance(
			Block.valueOf(
				getIntent()
					.getExtras()
					.getInt(EXTRA_BLOCK_ID)));
		// After a rotation the fragment manager has put the old fragment back already.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.commit();
		}
	}

	
	public void onHeaderClick(View view) {
		if(view.getId() == R.id.header_button_back){
			finish();
		}
	}
}
