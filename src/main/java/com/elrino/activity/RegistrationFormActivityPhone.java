/*
 * Phone screen whose onCreate only inflates the registration form layout; it has no logic of its
 * own.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elrino.R;

public class RegistrationFormActivityPhone extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_form_phone);
	}

	
}
