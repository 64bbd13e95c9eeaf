/*
 * Checks the settings list, the main menu's share button and the eye advice screen. Settings
 * entries are tapped by position 0 to 4: clear results, terms, feedback email, website and store.
 * Eye advice is a parallax scroll view holding six panels. The tests check each panel's
 * background, the page each button opens, and how scrolling shifts a panel's child by its
 * scroll_speed.
 */
package com.jaldazo.visiondroid;

import static com.jaldazo.visiondroid.Screens.click;
import static com.jaldazo.visiondroid.Screens.shows;
import static com.jaldazo.visiondroid.Screens.startedActivity;
import static com.jaldazo.visiondroid.Screens.storedResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import x.ui.XUIParallexScrollView;
import x.ui.XUIParallexView;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAdviceTest {

	@Test
	public void settingsEntriesResetResultsAndOpenTermsFeedbackWebsiteAndStore() throws Exception {
		VTSettingsView settings = Robolectric.buildActivity(VTSettingsView.class).setup().get();
		// Stored after setup; the clear entry replaces the whole JSON with "{}", under which no
		// test has a result.
		settings.getSharedPreferences("visiontest", 0).edit().putString("testResults", "{\"Astigmatism\":[true,true]}").commit();
		ListView entries = settings.getListView();
		shadowOf(entries).populateItems();

		entries.performItemClick(entries.getChildAt(0), 0, 0);
		assertEquals("{}", settings.getSharedPreferences("visiontest", 0).getString("testResults", null));
		assertNull(storedResult(settings, "Astigmatism"));
		assertEquals("Test Results cleared!", ShadowToast.getTextOfLatestToast());

		entries.performItemClick(entries.getChildAt(1), 1, 1);
		assertEquals(VTTermsAndConditions.class.getName(), startedActivity(settings));
		// Robolectric only records the started intent, so the terms screen is built separately to
		// check its text.
		VTTermsAndConditions terms = Robolectric.buildActivity(VTTermsAndConditions.class).setup().get();
		assertTrue(shows(terms, terms.getString(R.string.terms)));

		entries.performItemClick(entries.getChildAt(2), 2, 2);
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertArrayEquals(new String[] {"feedback@developer.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

		entries.performItemClick(entries.getChildAt(3), 3, 3);
		assertEquals("http://developer.example?ref=VisionTestAndroid", shadowOf(settings).getNextStartedActivity().getDataString());
		entries.performItemClick(entries.getChildAt(4), 4, 4);
		assertEquals("market://details?id=com.jaldazo.visiondroid", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareFromTheMainMenuOffersTheApp() {
		VTMain main = Robolectric.buildActivity(VTMain.class).setup().get();
		click(main, "Share");
		ResultsTest.assertSharesTheApp(main);
	}

	@Test
	public void eyeAdviceShowsSixPanelsWhoseButtonsOpenTheirPages() {
		VTEyeAdvice advice = Robolectric.buildActivity(VTEyeAdvice.class).setup().get();
		// The scroll view's first child holds the six panels in order.
		ViewGroup panels = (ViewGroup) ((ViewGroup) advice.findViewById(R.id.parallex)).getChildAt(0);
		int[] backgrounds = {R.drawable.ea_clouds, R.drawable.ea_test, R.drawable.ea_wood, R.drawable.ea_uv, R.drawable.ea_football, R.drawable.ea_personal};
		assertEquals(6, panels.getChildCount());
		for (int index = 0; index < 6; index++) {
			// Each panel's background is matched by the resource id it was created from.
			assertEquals(backgrounds[index], shadowOf(panels.getChildAt(index).getBackground()).getCreatedFromResId());
		}

		click(panels.getChildAt(0), "Watch: did you know?");
		assertEquals("http://www.youtube.com/watch?v=_sGYlxbGZ1s", shadowOf(advice).getNextStartedActivity().getDataString());
		click(panels.getChildAt(1), "Find an optician");
		assertEquals(VTFindView.class.getName(), startedActivity(advice));
		click(panels.getChildAt(2), "Find out more");
		assertEquals("http://www.lens-brand.example", shadowOf(advice).getNextStartedActivity().getDataString());
		click(panels.getChildAt(3), "Find out about lens coatings");
		assertEquals("http://www.lens-brand.example", shadowOf(advice).getNextStartedActivity().getDataString());
		((ViewGroup) panels.getChildAt(4)).getChildAt(1).performClick();
		assertEquals("http://www.youtube.com/watch?v=A54JLL6FWN4", shadowOf(advice).getNextStartedActivity().getDataString());
		click(panels.getChildAt(5), "Find an optician");
		assertEquals(VTFindView.class.getName(), startedActivity(advice));
	}

	@Test
	public void scrollingMovesEachPanelViewByItsSpeedAgainstTheScroll() {
		VTEyeAdvice advice = Robolectric.buildActivity(VTEyeAdvice.class).setup().get();
		XUIParallexScrollView scroller = (XUIParallexScrollView) advice.findViewById(R.id.parallex);
		XUIParallexView secondPanel = (XUIParallexView) ((ViewGroup) scroller.getChildAt(0)).getChildAt(1);
		XUIParallexView thirdPanel = (XUIParallexView) ((ViewGroup) scroller.getChildAt(0)).getChildAt(2);
		View mouse = thirdPanel.getChildAt(1);
		// The third panel's second child moves at 0.7 of the scroll.
		assertEquals(0.7f, ((XUIParallexView.LayoutParams) mouse.getLayoutParams()).scroll_speed, 0);

		// Scrolling 100 px past the panel's top moves that child by -100 × 0.7 = -70 px, while
		// child 0 stays put.
		scroller.scrollTo(0, thirdPanel.getTop() + 100);
		assertEquals(-70f, mouse.getTranslationY(), 0.01);
		assertEquals(0f, thirdPanel.getChildAt(0).getTranslationY(), 0);
		scroller.scrollTo(0, secondPanel.getTop());
		// Scrolled back to the second panel, the third panel's top lies that gap below, and the
		// child shifts the other way by 0.7 times the gap, within 1 px.
		assertEquals(thirdPanel.getTop() - secondPanel.getTop(), mouse.getTranslationY() / 0.7f, 1);
	}
}
