/*
 * Launch entry point that picks the home screen by screen size. Large and extra-large layouts open
 * MainActivityTablet, and smaller ones open MainActivityPhone. The activity then finishes, so it
 * leaves no back-stack entry.
 */
package com.elrino.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class StartActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The mask keeps only the size bits. For example, SCREENLAYOUT_SIZE_NORMAL compares below
		// LARGE and selects the phone screen.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isTablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		Intent intent = new Intent(this, 
			isTablet ? MainActivityTablet.class : MainActivityPhone.class);
		startActivity(intent);
		
		this.finish();
	}

}
