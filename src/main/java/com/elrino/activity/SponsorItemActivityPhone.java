/*
 * Phone screen for a single sponsor whose onCreate only inflates its layout; it reads no intent
 * extras.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elrino.R;

public class SponsorItemActivityPhone  extends FragmentActivity  {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sponsor_item_phone);
	}
}
