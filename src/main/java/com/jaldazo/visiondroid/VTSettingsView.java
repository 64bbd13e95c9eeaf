package com.jaldazo.visiondroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;

import x.lib.CacheManager;

/**
 * Settings screen
 */
public class VTSettingsView extends PreferenceActivity implements ApplicationInterface {

	/** The application context */
	public Context mContext = this;

	/** Cache Manager */
	public CacheManager mCacheManager;

	/** The Preference shared between all the screens */
	public SharedPreferences mPrefs;

	/** The RateApp Preference */
	public Preference rateApp;
    /** The ResetResults Preference */
    public Preference resetResults;
	/** The Terms Preference */
	public Preference terms;
    /** The Feedback Preference */
    public Preference feedback;
	/** The Developer Preference */
	public Preference developed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatsManager.registerPage("Settings",this);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.layout.preference_view);

		//Get the Preferences
		mPrefs = getSharedPreferences(ApplicationToken, MODE_PRIVATE);

		//Get the preferences from the views xml 
		rateApp = findPreference("rateApp");
        resetResults = findPreference("resetResults");
		terms = findPreference("terms");
        feedback = findPreference("feedback");
        developed = findPreference("developed");

		//Load the T&Cs when they select that option
		terms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent terms = new Intent(mContext,VTTermsAndConditions.class);
				startActivity(terms);
				// Returning false reports the click as unhandled, so the Preference's own default
				// handling still runs.
				return false;
			}
		});

		//Load up the developer's website
		developed.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the developer's page with ACTION_VIEW in whatever app handles web links.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://developer.example?ref=VisionTestAndroid"));
				startActivity(intent);
				return false;
			}
		});

        //Load the send feedback screen
        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Only the recipient is set; the user's mail app fills in the rest.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@developer.example"});
                startActivity(intent);
                return false;
            }
        });

        //Let the user reset their results
        resetResults.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences.Editor e = mPrefs.edit();
                // "{}" is the same default the results screens use when nothing is stored, so
                // every test then reads as not taken. commit writes synchronously, so the reset is
                // stored before the toast appears.
                e.putString("testResults", "{}");
                e.commit();
                Toast.makeText(mContext, "Test Results cleared!", Toast.LENGTH_SHORT).show();

                return true;
            }
        });

		rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//Load google play, on the page to add a review
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				// Uses this app's own package name, so the store page always matches the installed
				// app.
				marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(marketIntent);
				return true;
			}
		});
		
	}
}
