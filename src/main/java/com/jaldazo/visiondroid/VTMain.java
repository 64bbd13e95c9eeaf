package com.jaldazo.visiondroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;
import com.garmerex.obj.Test;

import org.json.JSONArray;
import org.json.JSONObject;

import x.type.ItemList;

/**
 * Main menu: launches each test and tool, and marks tests that already have stored results.
 */
public class VTMain extends Activity implements ApplicationInterface {
	public Dialog mAlertPopup;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		
		StatsManager.registerPage("MainMenu", this);
		
		// The field keeps this popup so closeDialog can dismiss it. It is built and shown on every
		// onCreate.
		mAlertPopup = new Dialog(this, R.style.dialog_style);
		mAlertPopup.setContentView(this.getLayoutInflater().inflate(R.layout.alert_popup, null));
		
		LayoutParams lp = mAlertPopup.getWindow().getAttributes();
		lp.dimAmount=0.8f;
		mAlertPopup.getWindow().setAttributes(lp);
		
		mAlertPopup.show();
	}
	
	/**
	 * Shows a sash over each listed test whose name has a stored result array, and hides it
	 * otherwise. Only these five tests are checked.
	 */
	private void updateSashes() {
		ItemList<Test> mResults = new ItemList<Test>();
		
		try {
			mResults.add(Test.VISUAL_ACUITY);
			mResults.add(Test.ASTIGMATISM);
			mResults.add(Test.DUOCHROME);
			mResults.add(Test.COLOUR_TEST);
			mResults.add(Test.QUESTIONS);
			
			// Grab all users test results stored in shared preferences
			SharedPreferences prefs = this.getSharedPreferences(ApplicationToken, MODE_PRIVATE);
			// With nothing stored, the default "{}" parses to an empty object, so every sash is
			// hidden.
			String res = prefs.getString("testResults", "{}");
			
			// Convert the JSON string into an object
			JSONObject resultObj = new JSONObject(res);

			for (int index = 0; index < mResults.size(); index++) { 
				JSONArray eyeResult = resultObj.optJSONArray(mResults.get(index).getTestName());

				// Sash views are found by "<test id>_sash". A test with no such view is skipped.
				View resultSash = this.findViewById(this.getResources().getIdentifier(mResults.get(index).getTestId() + "_sash", "id", this.getPackageName()));
				if (resultSash != null) {
					if (eyeResult != null) {
						resultSash.setVisibility(View.VISIBLE);
					} else {
						resultSash.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			// Malformed stored JSON stops the update and leaves the sashes as they were.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume so sashes appear as soon as the user returns from a finished test.
		this.updateSashes();
	}
	
	/**
	 * Method to close the dialog.
	 * 
	 * @param v The current instance of View
	 */
	public void closeDialog(View v) {
		mAlertPopup.dismiss();
	}
	
	/**
	 * Method to start all the tests consecutively.
	 * 
	 * @param v The current instance of View
	 */
	public void onStartAllTestsButtonClick(View v) {
		ViewGroup toastLayout = (ViewGroup)this.getLayoutInflater().inflate(R.layout.toast, null);
		
	    TextView text = (TextView) toastLayout.findViewById(R.id.toast_text);
	    text.setText(R.string.starting_all_tests);
	    
	    ImageView icon = (ImageView) toastLayout.findViewById(R.id.toast_icon);
	    icon.setImageResource(R.drawable.hud_eye);
	    
	    // closeDialog dismisses only mAlertPopup, not this dialog. It is not cancelable, so only the
	    // delayed task below closes it.
	    final Dialog d = new Dialog(this, R.style.dialog_style);
	    d.setCancelable(false);
	    
	    d.setContentView(toastLayout);
		
		LayoutParams lp = d.getWindow().getAttributes();
		lp.dimAmount=0.8f;
		d.getWindow().setAttributes(lp);
		
		d.show();
		
	    Handler handler = new Handler();
        // After 2000 ms the dialog closes and the visual acuity test starts.
        handler.postDelayed(new Runnable() { 
             public void run() { 
                 d.dismiss(); 
                 // Launch intents for various tests
 	    		Intent visualAcuity = new Intent(getApplicationContext(), VTVisualAcuity.class);
 	    		startActivity(visualAcuity);
             } 
        }, 2000);
	}
	
	
	/**
	 * Visual Acuity Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onVisualAcuityButtonClick(View v) {
		Intent visualAcuity = new Intent(getApplicationContext(), VTVisualAcuity.class);
		startActivity(visualAcuity);
	}
	
	/**
	 * Astigmatism Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onAstigmatismButtonClick(View v) {
		Intent astigmatism = new Intent(getApplicationContext(), VTAstigmatism.class);
		startActivity(astigmatism);
	}
	
	/**
	 * Duochrome Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onDuochromeButtonClick(View v) {
		Intent activity = new Intent(getApplicationContext(), VTDuoChrome.class);
		startActivity(activity);
	}
	
	/**
	 * Colour Test Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onColourTestButtonClick(View v) {
		Intent activity = new Intent(getApplicationContext(), VTColourTest.class);
		startActivity(activity);
	}
	
	/**
	 * Questions Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onQuestionsButtonClick(View v) {
		Intent activity = new Intent(getApplicationContext(), VTQuestions.class);
		startActivity(activity);
	}
	
	/**
	 * Optician Finder Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onOpticianFinderButtonClick(View v) {
		Intent activity = new Intent(getApplicationContext(), VTFindView.class);
		startActivity(activity);
	}
	
	/**
	 * Test Results Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onTestResultsButtonClick(View v) {
		Intent activity = new Intent(getApplicationContext(), VTResultsView.class);
		startActivity(activity);
	}
	
	/**
	 * Eye Advice Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onEyeAdviceButtonClick(View v) {
		Intent activity = new Intent(getApplicationContext(), VTEyeAdvice.class);
		startActivity(activity);
	}
	
	/**
	 * Settings Button on click event handling.
	 * 
	 * @param v The current instance of View
	 */
	public void onSettingsButtonClick(View v) {
		Intent activity = new Intent(getApplicationContext(), VTSettingsView.class);
		startActivity(activity);
	}

	public void onShareButtonClick(View v) {
		shareApp(this);
	}

	/**
	 * Offers the app's name and its store address, built from the package name as the settings'
	 * rate entry builds it, to whichever app the user picks.
	 */
	public static void shareApp(Context context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": market://details?id=" + context.getPackageName());
		context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
	}

}
