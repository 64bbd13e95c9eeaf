/*
 * Robolectric tests of start-up and the main menu: the launcher entry, the splash delay and its
 * register call to the stats server, page-view stats, the welcome popup, menu navigation and the
 * result sash. Before each test a StandInServer is started and the secure ANDROID_ID is set to
 * "abc123", and after each test the server is stopped. Stats requests are read back with
 * awaitStats, which can filter on a field's name and value.
 */
package com.jaldazo.visiondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import android.provider.Settings;
import android.util.DisplayMetrics;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** The MD5 of the device id "abc123" set below, as the stats server must get it. */
	private static final String HASHED_DEVICE_ID = "e99a18c428cb38d5f260853678922e03";

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// The app sends this id hashed, so the tests compare against HASHED_DEVICE_ID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launcherStartsSplashThatRegistersTheDeviceThenMainMenuAfterOneAndAHalfSeconds() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// Exactly one launcher activity must exist, and it must be the splash.
		assertEquals(1, found.size());
		assertEquals(VTSplashView.class.getName(), found.get(0).activityInfo.name);

		VTSplashView splash = Robolectric.buildActivity(VTSplashView.class, launch).setup().get();
		// Nothing has started at 1.4 s, and VTMain has started by 1.5 s, which pins the splash
		// delay between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(VTMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Waits for a register call with no name/value filter, then checks each reported field
		// against the device, build and locale values.
		Map<String, String> registration = server.awaitStats("register", null, null);
		DisplayMetrics screen = splash.getResources().getDisplayMetrics();
		assertEquals(HASHED_DEVICE_ID, registration.get("device_id"));
		assertEquals("1.0", registration.get("app_version"));
		assertEquals(screen.widthPixels + "x" + screen.heightPixels, registration.get("screen_size"));
		assertEquals(String.valueOf(screen.density), registration.get("screen_density"));
		assertEquals("android", registration.get("idiom"));
		assertEquals(android.os.Build.VERSION.RELEASE, registration.get("device_version"));
		assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, registration.get("manufacturer"));
		assertEquals(splash.getResources().getConfiguration().locale.getCountry(), registration.get("country"));
		// The splash finishes itself once the menu has started.
		assertTrue(splash.isFinishing());

		// A splash left with Back and destroyed before 1.5 s must start nothing when the delay
		// passes.
		ActivityController<VTSplashView> leftDuringSplash = Robolectric.buildActivity(VTSplashView.class, launch).setup();
		leftDuringSplash.get().onBackPressed();
		leftDuringSplash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(null, shadowOf(leftDuringSplash.get()).getNextStartedActivity());
	}

	@Test
	public void openingAScreenRecordsItsPageViewWithTheHashedDeviceId() throws Exception {
		Robolectric.buildActivity(VTMain.class).setup();
		// Waits for a page call whose name is MainMenu.
		assertEquals(HASHED_DEVICE_ID, server.awaitStats("page", "name", "MainMenu").get("device_id"));
	}

	@Test
	public void welcomePopupClosesWithItsButtonAndEachMenuButtonOpensItsScreen() {
		VTMain main = Robolectric.buildActivity(VTMain.class).setup().get();
		// The welcome popup shows on open, and its i_understand button closes it.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		Screens.click(popup.getWindow().getDecorView(), main.getString(R.string.i_understand));
		assertFalse(popup.isShowing());

		Object[][] screens = {{"Visual Acuity", VTVisualAcuity.class}, {"Astigmatism", VTAstigmatism.class},
				{"Duochrome", VTDuoChrome.class}, {"Colour Test", VTColourTest.class}, {"Questions", VTQuestions.class},
				{"Find an optician", VTFindView.class}, {"Results", VTResultsView.class}, {"Eye advice", VTEyeAdvice.class},
				{"Settings", VTSettingsView.class}};
		// Each label is tapped on the same menu, and the activity it starts is checked in turn.
		for (Object[] screen : screens) {
			Screens.click(main, (String) screen[0]);
			assertEquals(((Class<?>) screen[1]).getName(), Screens.startedActivity(main));
		}
	}

	@Test
	public void sashShowsOverEachTestWithAStoredResultAndHidesWithout() {
		// Results live in the visiontest preferences as a JSON object keyed by test name; here
		// only Astigmatism has an entry.
		RuntimeEnvironment.getApplication().getSharedPreferences("visiontest", 0).edit()
				.putString("testResults", "{\"Astigmatism\":[true,false,{\"left\":100,\"right\":0},1]}").commit();
		ActivityController<VTMain> controller = Robolectric.buildActivity(VTMain.class).setup();
		VTMain main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.astigmatism_sash).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.visual_acuity_sash).getVisibility());

		main.getSharedPreferences("visiontest", 0).edit().putString("testResults", "{}").commit();
		// Pausing and resuming rereads the preferences, so emptying them hides the sash again.
		controller.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.astigmatism_sash).getVisibility());
	}
}
