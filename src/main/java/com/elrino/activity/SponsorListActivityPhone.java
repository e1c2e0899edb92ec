/*
 * Phone sponsor list screen that only inflates its layout; it does not read the Block extra sent
 * by MainActivityPhone.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elrino.R;

public class SponsorListActivityPhone  extends FragmentActivity  {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sponsor_list_phone);
	}
}
