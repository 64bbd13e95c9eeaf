/*
 * Shows the terms and conditions layout as a static screen with no behaviour of its own.
 */
package com.jaldazo.visiondroid;

import android.app.Activity;
import android.os.Bundle;

/**
 * View that displays T&Cs
 */
public class VTTermsAndConditions extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
	}
	
}
