/*
 * Checks the results summary and the detailed results against JSON stored under "testResults" in
 * the "visiontest" preferences. Each test name maps to [left passed, right passed, {left, right}
 * percents, time]. store() writes that JSON before the activity is built, so the screen finds it
 * during setup. The summary puts a disclaimer at position 0 and lists tests whether taken or not;
 * the detailed list holds only the tests taken. SettingsAndAdviceTest reuses assertSharesTheApp.
 */
package com.jaldazo.visiondroid;

import static com.jaldazo.visiondroid.Screens.click;
import static com.jaldazo.visiondroid.Screens.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	/**
	 * Noon of that day in the default time zone, in milliseconds; the detailed row shows it day
	 * first, as 5/3/2026.
	 */
	private static final long MARCH_5_2026 = new GregorianCalendar(2026, Calendar.MARCH, 5, 12, 0).getTimeInMillis();

	@Test
	public void resultsShowEachTestsStateSashAndOpenItsTestDetailsAndFooterScreens() {
		// Acuity passes with both eyes, and Astigmatism fails with the right eye, which gives the
		// failed sash; Duochrome is absent and shows as not taken.
		store("{\"Adult Visual Acuity\":[true,true,{\"left\":100,\"right\":100},1],"
				+ "\"Astigmatism\":[true,false,{\"left\":100,\"right\":0},1]}");
		VTResultsView results = Robolectric.buildActivity(VTResultsView.class).setup().get();
		ListView list = results.getListView();
		shadowOf(list).populateItems();

		// Position 0 is the disclaimer, so the tests start at row 1; the stored key "Adult Visual
		// Acuity" is listed as "Visual Acuity".
		assertEquals(results.getString(R.string.results_disclaimer), text(list.getChildAt(0), R.id.disclaimer));
		assertRow(list.getChildAt(1), "Visual Acuity", R.string.visual_acuity_pass_test_short, R.drawable.sash_healthy);
		assertRow(list.getChildAt(2), "Astigmatism", R.string.astigmatism_fail_test_short, R.drawable.sash_failed);
		assertRow(list.getChildAt(3), "Duochrome", R.string.test_not_taken, R.drawable.sash_incomplete);

		// A test not yet taken opens that test, while the disclaimer at 0 and row 6 start nothing.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertEquals(VTDuoChrome.class.getName(), startedActivity(results));
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(6), 6, 6);
		assertNull(shadowOf(results).getNextStartedActivity());

		click(results, "View eye advice");
		assertEquals(VTEyeAdvice.class.getName(), startedActivity(results));
		click(results, "Find an optician near you");
		assertEquals(VTFindView.class.getName(), startedActivity(results));
		click(results, "Share");
		assertSharesTheApp(results);
		((ViewGroup) results.findViewById(R.id.titlebar_buttons_right)).getChildAt(0).performClick();
		// The first right-hand title bar button opens the detailed results.
		assertEquals(VTResultsViewDetailed.class.getName(), startedActivity(results));
	}

	@Test
	public void disclaimerTellsAllPassedOnlyWhenEveryTestPassedWithBothEyes() {
		// Two-element arrays suffice here: each of the five tests passed with both eyes, which
		// switches to the passed disclaimer.
		store("{\"Adult Visual Acuity\":[true,true],\"Astigmatism\":[true,true],\"Duochrome\":[true,true],"
				+ "\"Colour Test\":[true,true],\"Questions\":[true,true]}");
		VTResultsView results = Robolectric.buildActivity(VTResultsView.class).setup().get();
		shadowOf(results.getListView()).populateItems();
		assertEquals(results.getString(R.string.results_disclaimer_passed), text(results.getListView().getChildAt(0), R.id.disclaimer));
	}

	@Test
	public void detailedResultsListOnlyTakenTestsWithEachEyesPercentIconAndDate() {
		store("{\"Astigmatism\":[true,false,{\"left\":100,\"right\":0}," + MARCH_5_2026 + "]}");
		VTResultsViewDetailed detailed = Robolectric.buildActivity(VTResultsViewDetailed.class).setup().get();
		ListView list = detailed.getListView();
		shadowOf(list).populateItems();

		// The adapter's count includes the header views, so they are subtracted; only Astigmatism
		// remains.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View row = list.getChildAt(1);
		assertEquals("Astigmatism", text(row, R.id.test_name));
		// Left at 100% and right at 0% give a pass icon and a fail icon.
		assertEquals("Last taken: 5/3/2026", text(row, R.id.test_description));
		assertEquals(View.VISIBLE, row.findViewById(R.id.percent_container).getVisibility());
		assertEquals("100%", text(row, R.id.left_eye_percent));
		assertEquals("0%", text(row, R.id.right_eye_percent));
		assertEquals(R.drawable.eye_pass, drawable(row, R.id.left_eye));
		assertEquals(R.drawable.eye_fail, drawable(row, R.id.right_eye));
		assertEquals(R.drawable.sash_done, drawable(row, R.id.flag_holder));

		((ViewGroup) detailed.findViewById(R.id.titlebar_buttons_right)).getChildAt(0).performClick();
		// Here the same title bar button closes the screen instead of opening one.
		assertTrue(detailed.isFinishing());
	}

	/** The share chooser, titled Share, holds a text with the app's name and its store address. */
	static void assertSharesTheApp(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Vision Test: market://details?id=com.jaldazo.visiondroid", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void store(String results) {
		// commit() writes synchronously, so the next activity built reads this JSON.
		RuntimeEnvironment.getApplication().getSharedPreferences("visiontest", 0).edit().putString("testResults", results).commit();
	}

	private static void assertRow(View row, String name, int description, int sash) {
		assertEquals(name, text(row, R.id.test_name));
		assertEquals(row.getContext().getString(description), text(row, R.id.test_description));
		assertEquals(sash, drawable(row, R.id.flag_holder));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int drawable(View parent, int id) {
		// The shadow keeps the resource id the drawable was created from, which is compared with
		// R.drawable values.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
