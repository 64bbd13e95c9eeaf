package com.jaldazo.visiondroid;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;
import com.garmerex.obj.Test;
import com.garmerex.obj.TestText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.type.ItemList;
import x.ui.XUITitleBar;
import x.ui.XUITitleButton;

/**
 * Overview of the users test results
 */
public class VTResultsView extends ListActivity implements ApplicationInterface, AdapterView.OnItemClickListener {

	/** The tests whose results are shown */
	public ItemList<Test> mResults;
		
	/**
	 * Captured at construction so the anonymous click listener and the adapter can reach the
	 * activity as a Context.
	 */
	public Context mContext = this;
	
	public ResultsAdapter mAdapter;
	public LayoutInflater mLayoutInflater;
	private TextView mDisclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results_list_view);

		mLayoutInflater = getLayoutInflater();

		//Log a page view
		StatsManager.registerPage("ResultView", this);

		// The order of adds is the row order; onItemClick maps a clicked position back into this
		// list.
		mResults = new ItemList<Test>();

		mResults.add(Test.VISUAL_ACUITY);
		mResults.add(Test.ASTIGMATISM);
		mResults.add(Test.DUOCHROME);
		mResults.add(Test.COLOUR_TEST);
		mResults.add(Test.QUESTIONS);

		// The -1 text view id is never used because ResultsAdapter builds every row itself in
		// getView.
		mAdapter = new ResultsAdapter(mContext, R.layout.results_list_item, -1, mResults);

		ListView list = getListView();
		
		View header = mLayoutInflater.inflate(R.layout.results_header, null);
		// onResume sets its text, depending on whether every test was taken and passed.
		mDisclaimer = (TextView)header.findViewById(R.id.disclaimer);
		
		// The header takes list position 0 and the footer the position after the last test, so row
		// positions are one more than indexes into mResults. On older Android versions headers and
		// footers must be added before setListAdapter.
		list.addHeaderView(header);
		list.addFooterView(mLayoutInflater.inflate(R.layout.results_footer, null));

		setListAdapter(mAdapter);
		list.setOnItemClickListener(this);

		//Configure the titlebar
		XUITitleBar title = (XUITitleBar) findViewById(R.id.title);
		title.addButton(new XUITitleButton(this, R.drawable.titlebar_button_details, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultStats = new Intent(mContext, VTResultsViewDetailed.class);
				resultStats.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(resultStats);
			}
		}));

    }

	public void shareAppClick(View v){
		VTMain.shareApp(this);
	}

	/**
	 * Load the eye advice page when they press this button
	 * @param v the view
	 */
	public void viewEyeAdviceButtonClick(View v){
		Intent eyeAdvice = new Intent(this, VTEyeAdvice.class);
		startActivity(eyeAdvice);
	}

	/**
	 * load the find an optician screen
	 * @param v to view this click came from
	 */
	public void findOpticianClick(View v){
		Intent mapView = new Intent(this, VTFindView.class);
		startActivity(mapView);
	}

	/**
	 * Determines if the test has been taken and passed
	 * @param test The test to check
	 */
	private boolean isTestPassed(Test test) {
		// Stored results live under "testResults" in the ApplicationToken preferences, as a JSON
		// object keyed by test name. Each value is an array whose index 0 is the left eye pass
		// flag and index 1 the right eye flag. A missing entry, a missing flag or unparseable JSON
		// all count as not passed.
		boolean allPassed = true;
		boolean leftEyePass = false;
		boolean rightEyePass = false;
		try {
			SharedPreferences preferences = getSharedPreferences(ApplicationToken, MODE_PRIVATE);
			String res = preferences.getString("testResults", "{}");
			JSONObject resultObj = new JSONObject(res);
			JSONArray eyeResult = resultObj.optJSONArray(test.getTestName());
			if (null != eyeResult) {
				leftEyePass = eyeResult.optBoolean(0, false);
				rightEyePass = eyeResult.optBoolean(1, false);
			}	
		}catch (JSONException jsone) {
			leftEyePass = false;
		}
		// Both eyes must pass; [true, false] gives false.
		if (leftEyePass == false || rightEyePass == false) {
			allPassed = false;
		}		
		return allPassed;
	}
	
	/**
	 * Determines whether the tests have been taken and passed
	 * @return Tests taken and passed?
	 */
	private boolean isAllTestsPassed(){
		// Stops at the first failing test. An empty list would count as all passed, but mResults
		// always holds five tests here.
		boolean allPassed = true;
		for (Test result : mResults) {
			if (isTestPassed(result) == false) {
				allPassed = false;
				break;
			}
		}		
		return allPassed;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rows read the stored results each time they are drawn, so redrawing here shows results
		// changed by a test or by the settings reset; the disclaimer follows them too.
		mAdapter.notifyDataSetChanged();
		mDisclaimer.setText(isAllTestsPassed() ? R.string.results_disclaimer_passed : R.string.results_disclaimer);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		//Ignore clicks on the header and footer
		if (position < 1 || position > mResults.size()) {
			return;
		}

		// Subtract one for the header row; position 1 is mResults index 0.
		Test test = mResults.get(position - 1);

		Intent intent = null;

		// LOGMAR is never in mResults here, so only the other cases can be reached from this list.
		switch (test) {
			case LOGMAR:
				intent = new Intent(this, VTLogMAR.class);
				break;
			case VISUAL_ACUITY:
				intent = new Intent(this, VTVisualAcuity.class);
				break;
			case ASTIGMATISM:
				intent = new Intent(this, VTAstigmatism.class);
				break;
			case DUOCHROME:
				intent = new Intent(this, VTDuoChrome.class);
				break;
			case COLOUR_TEST:
				intent = new Intent(this, VTColourTest.class);
				break;
			case QUESTIONS:
				intent = new Intent(this, VTQuestions.class);
				break;
		}

		if(intent != null){
			startActivity(intent);
		}

	}

	/**
	 * Results List Adapter
	 */
	private class ResultsAdapter extends ArrayAdapter<Test> {

		public LayoutInflater mLayoutInflater;
		public int mLayout;

		public ResultsAdapter(Context context, int resource, int textViewResourceId, ItemList<Test> objects) {
			super(context, resource, textViewResourceId, objects);
			mLayout = resource;
			mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup view = (ViewGroup) convertView;
			// Recycled rows are reused as they are, so every field must be set again below.
			if (convertView == null) {
				view = (ViewGroup) mLayoutInflater.inflate(mLayout, null);
			}
			try {
				// getView gets adapter positions, which do not count the header, so no offset is
				// needed here.
				Test result = mResults.get(position);
				TextView testName = (TextView)view.findViewById(R.id.test_name);
				TextView testDesc = (TextView)view.findViewById(R.id.test_description);
				ImageView flagHolder = (ImageView)view.findViewById(R.id.flag_holder);
				
				//Default = incomplete, these can be over written depending on if the tests passed or failed
				flagHolder.setImageResource(R.drawable.sash_incomplete);
					
				SharedPreferences preferences = getSharedPreferences(ApplicationToken, MODE_PRIVATE);
				String res = preferences.getString("testResults", "{}");
				JSONObject resultObj = new JSONObject(res);
				// A null entry means the test was never taken. That row shows the not taken text
				// and keeps the incomplete sash, while a stored but failing entry shows the failed
				// sash.
				JSONArray eyeResult = resultObj.optJSONArray(result.getTestName());
				boolean isPassed = isTestPassed(result);
                TestText text = result.getTestText(mContext);
                testName.setText(text.title);
                testDesc.setText(null != eyeResult ? isPassed ? text.shortPass : text.shortFail : VTResultsView.this.getString(R.string.test_not_taken));

				if(isPassed){
					flagHolder.setImageResource(R.drawable.sash_healthy);
				}else if (null != eyeResult){
					flagHolder.setImageResource(R.drawable.sash_failed);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return view;
		}
	}
}
