/*
 * Lists the vision tests the user has results for, each row showing per-eye pass icons, per-eye
 * percentages and the date the test was last taken. onCreate reads the stored "testResults" JSON
 * from the ApplicationToken preferences once and keeps, in their fixed order, only the tests that
 * have an entry; the adapter then re-reads the preferences for every row it draws. The title bar
 * button simply closes the screen.
 */
package com.jaldazo.visiondroid;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.obj.Test;
import com.garmerex.obj.TestText;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import x.type.ItemList;
import x.ui.XUITitleBar;
import x.ui.XUITitleButton;

/**
 * Displays the users tests in detail
 */
public class VTResultsViewDetailed extends ListActivity implements ApplicationInterface {

	/** The result screens context */
	public Context mContext = this;

	/** The list of results */
	public ItemList<Test> mResults;
	/** The ListAdapter for the results */
	public ResultsAdapter mAdapter;
	/** LayoutInflater for inflating the Header for the ListActivity	 */
	public LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.results_list_view);

		mLayoutInflater = getLayoutInflater();
		
		SharedPreferences preferences = getSharedPreferences(ApplicationToken, MODE_PRIVATE);

		mResults = new ItemList<Test>();

		// If the stored JSON cannot be parsed, the exception is caught before the reassignment
		// below, so all five tests stay in the list.
		try {
			mResults.add(Test.VISUAL_ACUITY);
			mResults.add(Test.ASTIGMATISM);
			mResults.add(Test.DUOCHROME);
			mResults.add(Test.COLOUR_TEST);
			mResults.add(Test.QUESTIONS);
			
			String res = preferences.getString("testResults", "{}");
			JSONObject resultObj = new JSONObject(res);
			ItemList<Test> newItems = new ItemList<Test>();
			// Filtering keeps the order above; with entries only for ASTIGMATISM and QUESTIONS,
			// the list becomes those two.
			for (int i = 0; i < mResults.size(); ++i) {
				JSONArray eyeResult = resultObj.optJSONArray(mResults.get(i).getTestName());
				if (null != eyeResult) {
					newItems.add(mResults.get(i));
				}
			}
			// The adapter is built after this and getView also reads this field, so both use the
			// same filtered list.
			mResults = newItems;
		} catch (Exception e){
			e.printStackTrace();
		}

		//Add the header view to the list
		getListView().addHeaderView(mLayoutInflater.inflate(R.layout.results_details_header, null));

		//Create a ListAdapter for the results list
		mAdapter = new ResultsAdapter(mContext,R.layout.results_list_item, -1, mResults);
		// The header takes list position 0, but ListView passes the adapter positions that skip
		// the header, so getView can index mResults directly.
		setListAdapter(mAdapter);

		//Setup the title bar with a close button
		XUITitleBar title = (XUITitleBar) this.findViewById(R.id.title);

		title.addButton(new XUITitleButton(this, R.drawable.titlebar_button_details, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VTResultsViewDetailed.this.finish();
			}
		}));

	}

	/**
	 * Adapter for the results list
	 */
	private class ResultsAdapter extends ArrayAdapter<Test> {

		public LayoutInflater mLayoutInflater;
		public int mLayout;
		
		public ResultsAdapter(Context context, int resource, int textViewResourceId, ItemList<Test> objects) {
			// Passing -1 as the text view id does no harm, because getView is overridden and binds
			// each view itself.
			super(context, resource, textViewResourceId, objects);
			mLayout = resource;
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewGroup view = (ViewGroup) convertView;

			// A recycled row is reused as it is, and every field is set again below.
			if(convertView == null){
				view = (ViewGroup) mLayoutInflater.inflate(mLayout, null);
			}

			try {
				Test result = mResults.get(position);
				
				//Show the percentage placeholders
				view.findViewById(R.id.percent_container).setVisibility(View.VISIBLE);
				
				//Get the views for the row
				TextView testName = (TextView)view.findViewById(R.id.test_name);
				TextView testDesc = (TextView)view.findViewById(R.id.test_description);
				TextView leftEyePercent = (TextView)view.findViewById(R.id.left_eye_percent);
				TextView rightEyePercent = (TextView)view.findViewById(R.id.right_eye_percent);

				ImageView leftEye = (ImageView)view.findViewById(R.id.left_eye);
				ImageView rightEye = (ImageView)view.findViewById(R.id.right_eye);
				
				ImageView flagHolder = (ImageView)view.findViewById(R.id.flag_holder);
				// Only tests with a stored entry are listed, so each row shows the "done" sash
				// rather than a pass or fail sash.
				flagHolder.setImageResource(R.drawable.sash_done);
			
				//Get the results for the test
				SharedPreferences preferences = getSharedPreferences(ApplicationToken, MODE_PRIVATE);
				String res = preferences.getString("testResults", "{}");
				JSONObject resultObj = new JSONObject(res);
				JSONArray eyeResult = resultObj.optJSONArray(result.getTestName());
				boolean leftEyePass = false;
				boolean rightEyePass = false;
				int leftEyePercentage = 0;
				int rightEyePercentage = 0;
				// An entry holds the left pass flag at index 0, the right one at 1, an object with
				// integer "left" and "right" percentages at 2, and a time in milliseconds at 3; if
				// the percentage object is missing, the exception leaves the row only partly
				// filled.
				if (null != eyeResult) {
					leftEyePass = eyeResult.optBoolean(0, false);
					rightEyePass= eyeResult.optBoolean(1, false);
					leftEyePercentage = eyeResult.getJSONObject(2).getInt("left");
					rightEyePercentage = eyeResult.getJSONObject(2).getInt("right");
				}
				
                TestText text = result.getTestText(mContext);

				//Get the date the test was taken
				Calendar c = Calendar.getInstance();
				// optLong gives 0 when index 3 is absent, and a time of 0 is shown as "Never";
				// Calendar months start at 0, so January is printed as 1.
				c.setTimeInMillis(eyeResult.optLong(3, 0));
				String date = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
				leftEyePercent.setText(leftEyePercentage + "%");
				rightEyePercent.setText(rightEyePercentage + "%");
				testName.setText(text.title);
                testDesc.setText(getString(R.string.last_taken) + ": " + (c.getTimeInMillis() == 0 ? "Never" : date));
				if(leftEyePass){
					leftEye.setImageResource(R.drawable.eye_pass);
				}else if (!leftEyePass){
					leftEye.setImageResource(R.drawable.eye_fail);
				}
				if(rightEyePass){
					rightEye.setImageResource(R.drawable.eye_pass);
				}else if(!rightEyePass){
					rightEye.setImageResource(R.drawable.eye_fail);
				}

			}catch (Exception e){
				// Any failure is only logged, and the row is returned with whatever was filled in
				// before it.
				e.printStackTrace();
			}
			return view;
		}
	}

}
