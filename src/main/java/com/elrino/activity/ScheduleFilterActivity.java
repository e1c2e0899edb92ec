/*
 * Filter picker for the schedule. It seeds a ScheduleFilterFragment with the boolean selection
 * passed in. The apply button returns the fragment's current selection with RESULT_OK under the
 * same extra key, and the back button finishes without a result, so the caller keeps its old
 * filter.
 */
package com.elrino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elrino.R;
import com.elrino.fragment.ScheduleFilterFragment;

public class ScheduleFilterActivity extends FragmentActivity {
	
	public static final String PARAM_SELECTION_STATE = "selection_state";
	private ScheduleFilterFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_filter);
		
		// After a rotation the fragment manager has put the old fragment back already.
		fragment = savedInstanceState == null ? new ScheduleFilterFragment()
				: (ScheduleFilterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Null when the caller sent no selection, and the fragment then receives null. After a
		// rotation, this step applies the intent's selection to the restored fragment again.
		boolean[] selectionState = null;
		if(getIntent().getExtras() != null){
			selectionState = getIntent().getExtras().getBooleanArray(PARAM_SELECTION_STATE);
		}
		fragment.setSelectionState(selectionState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
	
	public void onHeaderClick(View view) {
		if(view.getId() == R.id.header_button_back){
			finish();
		} else if(view.getId() == R.id.header_button_filter_apply){
			// Returned under PARAM_SELECTION_STATE, which ScheduleActivity reads in
			// onActivityResult.
			boolean[] selectionState = fragment.getSelectionState();
			Intent intent = new Intent();
			intent.putExtra(PARAM_SELECTION_STATE, selectionState);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
