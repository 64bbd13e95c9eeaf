/*
 * Shows the static personalised lens layout. On Honeycomb or later it also hides the home icon and
 * sets the action bar title to the lens specialist string.
 */
package com.jaldazo.visiondroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

public class PersonalisedLensInformationActivity extends Activity{

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalised_lens);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// getActionBar is not null-checked here, so the activity's theme must provide an
			// action bar.
			this.getActionBar().setDisplayShowHomeEnabled(false);
			this.getActionBar().setTitle(R.string.lens_specialist);
		}
	}
}
