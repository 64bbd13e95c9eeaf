/*
 * Lets the user ask an optician for an appointment by email. The optician's address arrives as the
 * EXTRA_OPTICIAN_EMAIL extra. The screen keeps a selected date, starting with today, and an AM/PM
 * toggle. The book button checks that the name and email fields are not empty, then opens a
 * chooser for an ACTION_SEND email to that address with a fixed CC and the request in the body.
 * Dates are changed through a DatePickerDialog whose callback ignores past days, and typing in
 * either field clears both error marks.
 */
package com.jaldazo.visiondroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AppointmentBookingActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TextWatcher {

	/**
	 * Key under which the caller passes the optician's email address.
	 */
	public static final String EXTRA_OPTICIAN_EMAIL = "com.jaldazo.visiondroid.EXTRA_OPTICIAN_EMAIL";
	private TextView dateTextView;
	private Button changeDateButton;
	private Button timeOfDayButton;
    private EditText nameView;
    private EditText emailView;

    /**
     * Set only through updateDateField so it matches the label; the picker and the email body both
     * read it.
     */
    private Date currentSelectedDate;
    /**
     * true means AM; it flips on each press of timeOfDayButton.
     */
    private boolean usingMorning = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        String targetEmail = getIntent().getStringExtra(EXTRA_OPTICIAN_EMAIL);
        // The address check only requires an "@". finish() only schedules the close, so the rest
        // of onCreate still runs.
        if(targetEmail == null || targetEmail.length() == 0 || !targetEmail.contains("@")){
            Toast.makeText(this, "No email available", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

		setContentView(R.layout.activity_book_appointment);
		setTitle(R.string.book);
		
		// getActionBar is available only from Honeycomb onward, so the call is guarded by SDK
		// level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			styleActionBar();
		}
		
		Button bookingButton = (Button) findViewById(R.id.book_button);
		bookingButton.setOnClickListener(this);
		
		dateTextView = (TextView) findViewById(R.id.date_field);
        // Starts with the current time; a date chosen later replaces it with 23:59:59 of the
        // picked day.
        updateDateField(new Date());
		
		changeDateButton = (Button) findViewById(R.id.change_date_button);
		changeDateButton.setOnClickListener(this);
		
		timeOfDayButton = (Button) findViewById(R.id.change_am_pm);
		timeOfDayButton.setOnClickListener(this);

        nameView = (EditText) findViewById(R.id.name_field);
        // Both fields share one watcher, so editing either clears the errors on both.
        nameView.addTextChangedListener(this);

        emailView = (EditText) findViewById(R.id.email_field);
        emailView.addTextChangedListener(this);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void styleActionBar() {
		// getActionBar returns null when the theme has no action bar.
		if (getActionBar() != null) {
			getActionBar().setDisplayShowHomeEnabled(false);
		}
		
	}

    private void updateDateField(Date date){
        currentSelectedDate = date;
        // Uses LONG style in English, so the month is written out by name whatever the device
        // locale.
        String formattedDate = DateFormat.getDateInstance(DateFormat.LONG, Locale.ENGLISH).format(date);
        dateTextView.setText(formattedDate);
    }

    /**
     * Checks the name first and stops at the first empty field, so at most one error shows at a
     * time; the email's format is not checked.
     */
    private boolean allFieldsValid(){
        Editable nameViewValue = nameView.getText();
        if(nameViewValue == null || nameViewValue.length() == 0){
            nameView.setError("Missing name");
            return false;
        }

        Editable emailViewValue = emailView.getText();
        if(emailViewValue == null || emailViewValue.length() == 0){
            emailView.setError("Missing email");
            return false;
        }

        return true;
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.book_button) {
            // If validation fails, the activity stays open with the error showing on the field.
            if (!allFieldsValid()) return;

            // The address is read from the intent again rather than kept from onCreate.
            String targetEmail = getIntent().getStringExtra(EXTRA_OPTICIAN_EMAIL);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String aEmailList[] = {targetEmail};
            // Every request is copied to this fixed bookings address.
            String aEmailCCList[] = {"bookings@example.com"};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
            emailIntent.putExtra(Intent.EXTRA_CC, aEmailCCList);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Appointment booking");
            emailIntent.setType("text/plain");


            // Day/month/year; the toggle's AM or PM is appended after it.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // With the toggle set to PM, the body ends with the dd/MM/yyyy date followed by " PM".
            String dateTime = sdf.format(currentSelectedDate);

            emailIntent.putExtra(Intent.EXTRA_TEXT, "Client name: " + nameView.getText() + "\nClient contact details: " + emailView.getText() + "\nRequested time: " + dateTime + " " + (usingMorning ? "AM" : "PM"));

            // The chooser lets the user pick a mail app. RESULT_OK is set and the activity
            // finishes right after, whether or not the mail is then sent.
            startActivity(Intent.createChooser(emailIntent, "Request booking"));

            setResult(Activity.RESULT_OK);
            finish();
        } else if(v == changeDateButton){
            // Open date picker
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the currently selected day; Calendar.MONTH is zero-based, which
            // matches what DatePickerDialog takes.
            calendar.setTime(currentSelectedDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog picker = new DatePickerDialog(this, this, year, month, day);
            // The minimum is one second before now, so today stays selectable while earlier days
            // are disabled.
            picker.getDatePicker().setMinDate(new Date().getTime() - 1000);
            picker.show();
        } else if(v == timeOfDayButton){
            usingMorning = !usingMorning;
            // The label shows the current choice after the flip.
            timeOfDayButton.setText(usingMorning ? "AM" : "PM");
        }
	}

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Create a new calendar to get the date the user selected
        Calendar calendar = Calendar.getInstance();
        // The chosen day's last second is compared, so today passes and earlier days fail.
        calendar.set(year,monthOfYear,dayOfMonth,23,59,59);
        // Ensure they haven't selected a date in the past
        if(new GregorianCalendar().before(calendar)){
            // Reached only for today or a later day; a past day leaves the earlier date in place
            // without any message.
            updateDateField(calendar.getTime());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Errors set by allFieldsValid vanish on the next keystroke in either field.
        nameView.setError(null);
        emailView.setError(null);
    }

    /**
     * Required by TextWatcher; no work is needed before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Required by TextWatcher; onTextChanged already does the clearing.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
