/*
 * Phone home screen. Each tile click starts a module screen with its block in the intent extras.
 * The info tile opens an action sheet whose two buttons open AboutActivityPhone for the forum or
 * the contacts block. The back key asks for confirmation through ExitDialog instead of closing the
 * screen.
 */
package com.elrino.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.elrino.R;
import com.elrino.cache.Block;
import com.elrino.dialog.ExitDialog;
import com.elrino.widget.ActionSheet;
import com.elrino.widget.ActionSheet.ActionSheetListener;

public class MainActivityPhone extends FragmentActivity implements
ActionSheetListener {

	/**
	 * Extra key shared by two screens that read different value types. AboutActivityPhone gets an
	 * int block value, and SpeakersActivityPhone gets a serialized Block enum.
	 */
	public static String MODULE_ID = "module_id";
	private String rStyleLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_phone);
	}
	
	/**
	 * Consumes back on key-down, so the activity stays open until the user confirms in the dialog.
	 * Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		     (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
		{   
			ExitDialog dialog = new ExitDialog();
			dialog.show(this.getSupportFragmentManager(), "exit_dialog");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Button click handler
	 */
	public void onButtonClick(View view) {
		Intent intent = null;
		switch(view.getId()) {
		case R.id.activity_home_business_programm_imageView:
			intent = new Intent(this, ScheduleActivity.class);
			// ScheduleActivity reads this value as an int and turns it back into a Block.
			intent.putExtra(ScheduleActivity.EXTRA_BLOCK_ID, Block.SCHEDULE.getValue());
			break;
		case R.id.activity_home_speakers_imageView:
			intent = new Intent(this, SpeakersActivityPhone.class);
			intent.putExtra(MODULE_ID, Block.SPEEKERS);
			break;
		case R.id.activity_home_partners_imageView:
            intent = new Intent(this, SponsorListActivityPhone.class);
            intent.putExtra(MODULE_ID, Block.SPONSORS);
			break;
		case R.id.activity_home_info_imageView:
			setTheme(R.style.ActionSheetStyle);
			showActionSheet();
			break;
		case R.id.rstyle_logo_img:
			// Opens the link from resources in whichever app handles ACTION_VIEW for it.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rstyle_link)));
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	public void showActionSheet() {
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancel))
				.setOtherButtonTitles(getString(R.string.about_forum), getString(R.string.activity_home_contacts))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	/**
	 * Dismissing or cancelling the sheet needs no action here.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	/**
	 * Indexes follow the order given to setOtherButtonTitles: 0 is the forum and 1 is contacts.
	 * Any other index passes -1, which AboutActivityPhone hands to Block.valueOf.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent = new Intent(this, AboutActivityPhone.class);
		
		int selectedBlockIndex = -1;
		
		switch(index){
		case 0:
			selectedBlockIndex = Block.ABOUT_FORUM.getValue();
			break;
		case 1:
			selectedBlockIndex = Block.CONTACTS.getValue();
			break;
		default:
			break;
		
		}
		intent.putExtra(MainActivityPhone.MODULE_ID, selectedBlockIndex);
		startActivity(intent);	
	}
}
