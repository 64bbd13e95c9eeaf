package com.jaldazo.visiondroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.lib.StatsManager;

import java.util.Locale;

import org.json.JSONObject;

import x.lib.AsyncHttpClient;
import x.lib.AsyncHttpResponse;
import x.lib.Dimension;

/**
 * Shows one optician's name, address, phone number and a static map, with buttons for booking,
 * directions and lens information.
 */
public class VTOpticianDetails extends Activity implements OnClickListener {

	/**
	 * Store phone number to be accessible from click listener event.
	 */
	public String phoneNumber;
	
	/**
	 * Store the email of the optician to be accessible from click listener event.
	 */
	private String email;
	
	/**
	 * The button to access directions.
	 */
	private Button getDirectionsButton;
	
	/**
	 * The button to access personalised lens information.
	 */
	private Button personalisedLensButton;
	
	/**
	 * Store all details of the optician.
	 */
	private JSONObject details;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optician_details);
		
		StatsManager.registerPage("OpticianDetail", this);
		
		// The launching intent must carry the optician as a JSON string under "data".
		String data = getIntent().getExtras().getString("data");
		
		Button bookingButton = (Button)findViewById(R.id.book_button);
		// Each button is optional in the layout and only gets a listener when present.
		if(bookingButton != null) {
			bookingButton.setOnClickListener(this);
		}
		getDirectionsButton = (Button)findViewById(R.id.directions_button);
		if(getDirectionsButton != null ) {
			getDirectionsButton.setOnClickListener(this);
		}
		personalisedLensButton = (Button)findViewById(R.id.personalised_lens_button);
		if(personalisedLensButton != null) {
			personalisedLensButton.setOnClickListener(this);
		}
		
		try {
			details = new JSONObject(data);
			
			TextView name = (TextView)findViewById(R.id.name);
			TextView address = (TextView)findViewById(R.id.address);
			TextView appointments = (TextView)findViewById(R.id.appointments);

			name.setText(details.optString("name"));
			// Puts each address part on its own line, e.g. "1 High St, Town" becomes two lines.
			address.setText(details.optString("address").replace(", ", ",\n"));
			appointments.setText(phoneNumber=details.optString("telephone"));
			// Missing fields fall back to empty text; the booking screen closes without an email.
			email = details.optString("email");
			// Check if this optician is a specialist in visioffice or not
			boolean isVisioOffice = details.optBoolean("isVisioOffice");
			if(isVisioOffice) {
				findViewById(R.id.specialist).setVisibility(View.VISIBLE);
			}

			final ImageView mapImage = (ImageView)findViewById(R.id.image);
			mapImage.setScaleType(ImageView.ScaleType.FIT_XY);
			
			Dimension d = new Dimension(this);
			// The map spans the screen width and is 160 density-independent pixels tall. Missing
			// coordinates default to 0.
			String baseURL = "http://maps.googleapis.com/maps/api/staticmap?size=" + d.getScreenWidth() + "x" + d.densityPixel(160);
			String url = baseURL + "&maptype=roadmap&zoom=16&markers=color:gredzlabel:G%7C" + details.optDouble("lat", 0) + "," + details.optDouble("long", 0) + "&sensor=false";
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.download(url, new AsyncHttpResponse() {
				@Override
				public void onSuccess(byte[] response) {
					//Create a Bitmap
					Bitmap image = BitmapFactory.decodeByteArray(response, 0, response.length);
					mapImage.setImageBitmap(image);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handle the phone number button click, firing the default application 
	 * to call this number.
	 * 
	 * @param v The current instance of View
	 */
	public void onPhoneNumberButtonClicked(View v) {
		try {
			// Spaces are removed, e.g. "01234 567890" becomes "tel:01234567890". ACTION_CALL
			// places the call directly, and any failure is only logged.
			String telNum = "tel:" + phoneNumber.replaceAll(" ", "");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telNum));
			startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.book_button) {
			Intent bookingIntent = new Intent(this, AppointmentBookingActivity.class);
			bookingIntent.putExtra(AppointmentBookingActivity.EXTRA_OPTICIAN_EMAIL, email);
			
			startActivity(bookingIntent);
		}else if(v.getId() == R.id.directions_button) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
			// Locale.ENGLISH keeps a dot as the decimal separator so the coordinates stay valid in
			// the URL. Without a last known location only the destination is sent.
			String origin = location == null ? "" : String.format(Locale.ENGLISH, "saddr=%f,%f&", location.getLatitude(), location.getLongitude());
			String directionsUrlString = String.format(Locale.ENGLISH, "http://maps.google.com/maps?%sdaddr=%f,%f", 
                						origin,
                						details.optDouble("lat"),
                						details.optDouble("long"));
		
			Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(directionsUrlString));
			// Pins the intent to the Google Maps activity, so it only resolves where that app is
			// installed.
			navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(navigation);
		}else if(v.getId() == R.id.personalised_lens_button) {
			Intent personalisedLensInformation = new Intent(this, PersonalisedLensInformationActivity.class);
			startActivity(personalisedLensInformation);
		}
	}
}
