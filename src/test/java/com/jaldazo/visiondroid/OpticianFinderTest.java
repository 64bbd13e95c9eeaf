/*
 * Drives the optician finder, its details screen and appointment booking under Robolectric, the
 * way a user would. VTFindView opens with a "Where are you?" dialog. A test picks either the
 * current location or a town or post code. The finder then runs a request behind a progress dialog
 * and fills a MapView and a ListView with the same results. VTOpticianDetails takes one optician
 * as JSON in the "data" extra and starts the call, directions, booking and lens-information
 * screens. StandInServer starts before each test, stops after it and collects the page stats the
 * finder sends. The helpers always act on the latest dialog shown, so each step must follow the
 * one before.
 */
package com.jaldazo.visiondroid;

import static com.jaldazo.visiondroid.Screens.await;
import static com.jaldazo.visiondroid.Screens.click;
import static com.jaldazo.visiondroid.Screens.shows;
import static com.jaldazo.visiondroid.Screens.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garmerex.obj.Optician;
import com.google.android.maps.MapView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import x.lib.MapOverlay;

@RunWith(RobolectricTestRunner.class)
public class OpticianFinderTest {

	/**
	 * One optician as the finder hands it to VTOpticianDetails: a comma-separated address, lat and
	 * long for the directions link, and isVisioOffice for the specialist badge.
	 */
	private static final String PARK_ROW = "{\"name\":\"Park Row Eye Care\",\"address\":\"12 Park Row, Leeds, LS1 5AB\","
			+ "\"telephone\":\"0113 496 0101\",\"email\":\"bookings@parkroweyecare.example\",\"lat\":53.7982,\"long\":-1.5461,\"isVisioOffice\":true}";

	/**
	 * Started fresh for each test; the failed-request test stops it early so that the request
	 * fails.
	 */
	private StandInServer server;
	/**
	 * The app's location manager; tests give its shadow an enabled provider and a last known fix,
	 * which is where the finder and the directions button look for the user.
	 */
	private LocationManager locations;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// Grants both location permissions so a last known fix may be read; the no-location test
		// still gets no fix because it enables no provider.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void currentLocationFindsOpticiansAsPinsAndRowsThatOpenTheirDetails() throws Exception {
		// This fix is 0.0018° north and 0.0039° west of Park Row. At this latitude that is about
		// 0.20 km and 0.26 km, some 0.33 km or 0.2 miles in all, the distance its row shows.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(53.80);
		here.setLongitude(-1.55);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// setup() runs the activity through create, start and resume, by which time the "Where are
		// you?" dialog is the latest alert dialog.
		final VTFindView finder = Robolectric.buildActivity(VTFindView.class).setup().get();
		chooseWhereYouAre("Current Location");
		final ListView list = (ListView) finder.findViewById(R.id.list_view);
		// Counts are read only once the progress dialog has closed, so the results are already in
		// the adapter and on the map.
		awaitResults(finder, list);

		assertEquals(7, list.getAdapter().getCount());
		MapView map = (MapView) finder.findViewById(R.id.map);
		assertEquals(7, map.getOverlays().size());
		// list_button switches the flipper to the list, and populateItems makes the ListView build
		// its row views so getChildAt can find them.
		finder.findViewById(R.id.list_button).performClick();
		shadowOf(list).populateItems();
		View nearest = list.getChildAt(0);
		assertEquals("Park Row Eye Care", text(nearest, R.id.name));
		assertEquals("0113 496 0101", text(nearest, R.id.phone));
		assertEquals("0.2 miles", text(nearest, R.id.distance));
		// The badge follows isVisioOffice: shown for Park Row, gone for the second row.
		assertEquals(View.VISIBLE, nearest.findViewById(R.id.visio_office).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.visio_office).getVisibility());

		// A row tap starts the details screen with that optician as a JSON string in the "data"
		// extra; position 1 is Kirkgate Opticians.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("Kirkgate Opticians", new JSONObject(shadowOf(finder).getNextStartedActivity().getStringExtra("data")).getString("name"));

		((MapOverlay<?>) map.getOverlays().get(0)).onTap(0);
		// Tapping overlay item 0 adds a balloon as the map's last child, titled with the name and
		// with the phone number as its snippet.
		View balloon = map.getChildAt(map.getChildCount() - 1);
		assertEquals("Park Row Eye Care", text(balloon, R.id.balloon_item_title));
		assertEquals("0113 496 0101", text(balloon, R.id.balloon_item_snippet));
		balloon.performClick();
		// The balloon opens the same details screen as a row does, carrying the whole record,
		// email included.
		Intent details = shadowOf(finder).getNextStartedActivity();
		assertEquals(VTOpticianDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("bookings@parkroweyecare.example", new JSONObject(details.getStringExtra("data")).getString("email"));
		// awaitStats waits for the server to receive a page stat with this name, which the
		// current-location search reports.
		assertEquals("OpticianFinderCurrentLocation", server.awaitStats("page", "name", "OpticianFinderCurrentLocation").get("name"));
	}

	@Test
	public void withoutALocationTheFinderSaysSo() {
		Robolectric.buildActivity(VTFindView.class).setup();
		chooseWhereYouAre("Current Location");
		// With no provider enabled there is no fix, so choosing Current Location ends in this
		// alert instead of a search.
		assertEquals("Could not determine your current location", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aTownOrPostCodeOfUnderThreeCharactersShowsTheErrorThenTheBoxAgain() throws Exception {
		final VTFindView finder = Robolectric.buildActivity(VTFindView.class).setup().get();
		chooseWhereYouAre("Use Town or Post Code");
		// Two characters are refused before any request is made.
		search("LS");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enter a valid town or post code", shadowOf(error).getMessage());
		// Confirming the error and running the posted work reopens the search box, which search()
		// then finds as the latest dialog.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		search("York");

		ListView list = (ListView) finder.findViewById(R.id.list_view);
		awaitResults(finder, list);
		assertEquals("Minster Lens Studio", ((Optician) list.getAdapter().getItem(0)).name);
		// Item 6 is the last of the seven results for York.
		assertEquals("Harbourside Eyewear", ((Optician) list.getAdapter().getItem(6)).name);
	}

	@Test
	public void aFailedRequestOnlyClosesTheProgressDialog() throws Exception {
		// With the server stopped and HTTP sent through a proxy on port 1 of the local host, the
		// request fails. The finder must still dismiss its progress dialog, which awaitResults
		// waits for, and it leaves the list empty.
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		final VTFindView finder = Robolectric.buildActivity(VTFindView.class).setup().get();
		chooseWhereYouAre("Use Town or Post Code");
		search("York");
		ListView list = (ListView) finder.findViewById(R.id.list_view);
		awaitResults(finder, list);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void menuSearchesAgainAndTogglesBetweenListAndMap() {
		VTFindView finder = Robolectric.buildActivity(VTFindView.class).setup().get();
		// Closes the opening location dialog so that only the menu is exercised.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ViewFlipper flipper = (ViewFlipper) finder.findViewById(R.id.flipper);
		android.view.Menu menu = shadowOf(finder).getOptionsMenu();

		// MENU_LIST switches the flipper between children 0 and 1 and retitles itself after the
		// other view: "Map View" while child 1 shows, "List View" while child 0 shows.
		menu.performIdentifierAction(VTFindView.MENU_LIST, 0);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Map View", menu.findItem(VTFindView.MENU_LIST).getTitle());
		menu.performIdentifierAction(VTFindView.MENU_LIST, 0);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("List View", menu.findItem(VTFindView.MENU_LIST).getTitle());

		menu.performIdentifierAction(VTFindView.MENU_SEARCH, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Where are you?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void detailsShowTheOpticianAndItsMapAndCallDirectBookAndExplain() throws Exception {
		// Built straight from PARK_ROW, as a row or balloon tap would pass it.
		final VTOpticianDetails details = Robolectric.buildActivity(VTOpticianDetails.class,
				new Intent().putExtra("data", PARK_ROW)).setup().get();
		assertTrue(shows(details, "Park Row Eye Care"));
		// The address shows one part per line: "12 Park Row, Leeds, LS1 5AB" becomes three lines,
		// each comma kept at a line's end.
		assertTrue(shows(details, "12 Park Row,\nLeeds,\nLS1 5AB"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.specialist).getVisibility());
		final ImageView map = (ImageView) details.findViewById(R.id.image);
		// The map image comes from a background load, so the looper runs until the ImageView holds
		// a BitmapDrawable.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.getDrawable() instanceof BitmapDrawable;
			}
		});
		Bitmap image = ((BitmapDrawable) map.getDrawable()).getBitmap();
		// The image spans the screen's width in pixels and is 160 dp tall; at density 1.5 that
		// would be 240 px.
		assertEquals(details.getResources().getDisplayMetrics().widthPixels, image.getWidth());
		assertEquals(Math.round(160 * details.getResources().getDisplayMetrics().density), image.getHeight());

		click(details, "0113 496 0101");
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is dialled with its spaces removed: "0113 496 0101" becomes tel:01134960101.
		assertEquals("tel:01134960101", call.getDataString());

		click(details, "Get directions");
		// Without a fix, only the destination is given, with six decimals: 53.7982 becomes
		// 53.798200.
		assertEquals("http://maps.google.com/maps?daddr=53.798200,-1.546100", shadowOf(details).getNextStartedActivity().getDataString());
		// Once the network provider has a last known fix, the link also carries it as the start,
		// saddr.
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(53.8);
		network.setLongitude(-1.55);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		click(details, "Get directions");
		assertEquals("http://maps.google.com/maps?saddr=53.800000,-1.550000&daddr=53.798200,-1.546100",
				shadowOf(details).getNextStartedActivity().getDataString());

		click(details, "Book an appointment");
		Intent booking = shadowOf(details).getNextStartedActivity();
		assertEquals(AppointmentBookingActivity.class.getName(), booking.getComponent().getClassName());
		// The optician's email travels in EXTRA_OPTICIAN_EMAIL; an empty one closes the booking
		// screen, as the next test shows.
		assertEquals("bookings@parkroweyecare.example", booking.getStringExtra(AppointmentBookingActivity.EXTRA_OPTICIAN_EMAIL));
		click(details, "What is a lens specialist?");
		assertEquals(PersonalisedLensInformationActivity.class.getName(), startedActivity(details));
	}

	@Test
	public void bookingWithoutAnEmailToSendToCloses() {
		AppointmentBookingActivity booking = Robolectric.buildActivity(AppointmentBookingActivity.class,
				new Intent().putExtra(AppointmentBookingActivity.EXTRA_OPTICIAN_EMAIL, "")).setup().get();
		// An empty email is enough for the booking screen to finish at once with a toast.
		assertTrue(booking.isFinishing());
		assertEquals("No email available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookingNeedsANameAndContactRefusesPastDaysAndSendsTheRequest() {
		AppointmentBookingActivity booking = Robolectric.buildActivity(AppointmentBookingActivity.class,
				new Intent().putExtra(AppointmentBookingActivity.EXTRA_OPTICIAN_EMAIL, "bookings@parkroweyecare.example")).setup().get();
		EditText name = (EditText) booking.findViewById(R.id.name_field);
		EditText contact = (EditText) booking.findViewById(R.id.email_field);
		TextView date = (TextView) booking.findViewById(R.id.date_field);

		// The name is checked before the contact field, and each tap of Book an appointment shows
		// the first missing one.
		click(booking, "Book an appointment");
		assertEquals("Missing name", name.getError());
		name.setText("Ann Smith");
		click(booking, "Book an appointment");
		assertEquals("Missing email", contact.getError());
		contact.setText("ann@example.com");

		// The date field starts at today. A date last year is ignored and leaves it unchanged,
		// while March 5 next year shows as "March 5, <year>".
		String today = date.getText().toString();
		Calendar now = Calendar.getInstance();
		booking.onDateSet(null, now.get(Calendar.YEAR) - 1, Calendar.MARCH, 5);
		assertEquals(today, date.getText().toString());
		booking.onDateSet(null, now.get(Calendar.YEAR) + 1, Calendar.MARCH, 5);
		assertEquals("March 5, " + (now.get(Calendar.YEAR) + 1), date.getText().toString());
		// The AM button toggles to PM, and the request then asks for PM.
		click(booking, "AM");
		assertTrue(shows(booking, "PM"));

		click(booking, "Book an appointment");
		// The email goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
		Intent email = shadowOf(booking).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertEquals("bookings@parkroweyecare.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The body writes the date as two-digit day, two-digit month, then year: March 5 becomes
		// 05/03.
		assertEquals("Client name: Ann Smith\nClient contact details: ann@example.com\nRequested time: 05/03/"
				+ (now.get(Calendar.YEAR) + 1) + " PM", email.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(booking.isFinishing());
	}

	@Test
	public void lensInformationHasItsTitleInTheActionBar() {
		PersonalisedLensInformationActivity lens = Robolectric.buildActivity(PersonalisedLensInformationActivity.class).setup().get();
		assertEquals("Lens specialist", lens.getActionBar().getTitle());
	}

	/**
	 * Checks that the latest dialog is the location prompt, then clicks the item whose label
	 * equals choice, found by its index among the items.
	 */
	private static void chooseWhereYouAre(String choice) {
		AlertDialog whereAreYou = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Where are you?", shadowOf(whereAreYou).getTitle());
		shadowOf(whereAreYou).clickOnItem(java.util.Arrays.asList(shadowOf(whereAreYou).getItems()).indexOf(choice));
	}

	/** Types into the search box that shows and confirms. */
	private static void search(String place) {
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter Town or Post Code", shadowOf(box).getTitle());
		// The box's view is a ViewGroup whose first child is the text field.
		EditText field = (EditText) ((ViewGroup) shadowOf(box).getView()).getChildAt(0);
		field.setText(place);
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs the work the click posted without moving the clock forward.
		Screens.idle(0);
	}

	/** Waits until the finder's request has ended and its progress dialog has closed. */
	private static void awaitResults(VTFindView finder, final ListView list) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog progress = ShadowDialog.getLatestDialog();
				// The request counts as over once the latest dialog is a ProgressDialog that has
				// been dismissed. If another dialog shows after it, this stays false until await
				// gives up after about 5 s.
				return progress instanceof ProgressDialog && shadowOf(progress).hasBeenDismissed();
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
