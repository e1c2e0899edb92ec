/*
 * Schedule screen for one block. It reads the block value from the intent, hosts a
 * ScheduleFragment and receives its item clicks. The filter button opens ScheduleFilterActivity
 * with the fragment's current filter and applies the returned selection when the result comes
 * back. Selecting an item opens ScheduleDetailsActivity for the same block.
 */
package com.elrino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elrino.R;
import com.elrino.cache.Block;
import com.elrino.fragment.ScheduleDetailsFragment;
import com.elrino.fragment.ScheduleFragment;
import com.elrino.fragment.ScheduleFragment.OnScheduleItemClickListener;
import com.elrino.model.ScheduleItem;

public class ScheduleActivity extends FragmentActivity implements OnScheduleItemClickListener {
	
	public static final String EXTRA_BLOCK_ID = "blockId";
	
	/**
	 * Kept so that the details screen opens for the same block.
	 */
	private Block block;
	private ScheduleFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		
		// Requires the EXTRA_BLOCK_ID extra: with no extras, getExtras() returns null and this
		// line throws.
		block = Block.valueOf(getIntent().getExtras().getInt(EXTRA_BLOCK_ID));
		
		fragment = ScheduleFragment.newInstance(block);
		fragment.setOnScheduleItemClickListener(this);
		// replace also runs after a rotation, so the new fragment, wired to this listener, takes
		// over the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}
	
	public void onHeaderClick(View view) {
		if(view.getId() == R.id.header_button_back){
			finish();
		} else if(view.getId() == R.id.header_button_filter){
			Intent intent = new Intent(this, ScheduleFilterActivity.class);
			// When the fragment has no filter, the extra is left out, and ScheduleFilterActivity
			// then reads null.
			boolean[] selectionState = fragment.getFilter();
			if (selectionState != null) {
				intent.putExtra(ScheduleFilterActivity.PARAM_SELECTION_STATE, selectionState);
			}
			// Request code 0 is matched in onActivityResult.
			startActivityForResult(intent, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an applied filter, returned as RESULT_OK, updates the fragment. Leaving the filter
		// screen with its back button returns no OK result, so the filter stays unchanged.
		if(requestCode == 0 && resultCode == RESULT_OK){
			boolean[] selectionState = data.getExtras().getBooleanArray(ScheduleFilterActivity.PARAM_SELECTION_STATE);
			fragment.setFilter(selectionState);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void scheduleItemSelected(ScheduleItem selectedItem) {
		Intent intent = new Intent(this, ScheduleDetailsActivity.class);
		intent.putExtra(ScheduleDetailsActivity.EXTRA_BLOCK_ID, block.getValue());
		intent.putExtra(ScheduleDetailsFragment.PARAM_SCHEDULE_EVENT, selectedItem);
		startActivity(intent);
	}
}
