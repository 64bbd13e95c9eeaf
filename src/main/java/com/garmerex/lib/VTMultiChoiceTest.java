/*
 * Runs a two-phase multiple-choice vision test as an Activity. The subclass must supply the test
 * and its questions through setTest and setQuestionsAnswers before this onCreate runs, because
 * onCreate reads mTest. After an optional info page, startTest runs a chain of timed instruction
 * dialogs through onToastFinished, then initTest and showQuestion drive a ViewFlipper that swaps
 * between a question page and an options page. onOptionPress scores each pick per phase and opens
 * another dialog at the halfway question; after the last question, showResults shows percentages
 * and handleResults stores them.
 */
package com.garmerex.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garmerex.obj.Test;
import com.garmerex.obj.TestQuestionAnswer;
import com.garmerex.obj.TestText;
import com.jaldazo.visiondroid.R;
import com.jaldazo.visiondroid.VTFindView;
import com.jaldazo.visiondroid.VTLogMAR;
import com.jaldazo.visiondroid.VTResultsView;

import org.json.JSONArray;
import org.json.JSONObject;

import x.ui.XUIToast;
import x.util.IntegerUtils;

public abstract class VTMultiChoiceTest extends Activity implements XUIToast.OnToastFinishedListener, ApplicationInterface {

	/**
	 * Set when the object is built, so helpers and anonymous callbacks can pass the Activity as a
	 * Context.
	 */
	private final Context mContext = this;
	private boolean mShowInfoPage = false;
	
	protected Test mTest;
	protected int mQuestionIndex = 0;
	/**
	 * Picks which slot of mWrongAnswerCount takes misses: 0 for the first half of the questions, 1
	 * after the mid-test dialogs raise it.
	 */
	private int mEyeIndex = 0;
	/**
	 * Misses per phase. Slot 0 is reported as the left eye and slot 1 as the right; in
	 * eye-independent mode only slot 0 is ever incremented.
	 */
	public int[] mWrongAnswerCount = new int[2];
	public TestQuestionAnswer mTestQuestions;
	public ViewFlipper mViewFlipper;
	/**
	 * Zero-based option index for a "not sure" pick. It still counts as wrong but shows no
	 * incorrect-answer toast.
	 */
	private static final int NOT_SURE_OPTION_INDEX = 4;
	/**
	 * Time of the last accepted option press, used to ignore presses that come less than 1000 ms
	 * later.
	 */
	private long lastButtonPress;
	public boolean canPressButton = true;
	public boolean mEyeDependant = true;
	private String[] toastText;
	/**
	 * Index of the next dialog in toastText and toastIcons. Reaching 2 ends the opening dialogs
	 * and reaching 3 ends the mid-test one.
	 */
	private int toastCount = 0;
	private final int[] toastIcons = {R.drawable.hud_eye, R.drawable.hud_distance, R.drawable.hud_eye};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // Order matters: onToastFinished shows these by toastCount, paired with toastIcons at the
        // same index.
        toastText = new String[]{
        		getResources().getString(R.string.cover_right_eye),
        		getResources().getString(R.string.hold_arms_length),
        		getResources().getString(R.string.cover_left_eye)
		};
        
		// With the info page, questions start only when startTest is invoked later; otherwise the
		// question screen opens at once.
		if(mShowInfoPage) {
			setContentView(R.layout.test_info);
			
			TestText text = mTest.getTestText(mContext);
			
			((TextView)findViewById(R.id.test_title)).setText(text.title);
			
			TextView whatText = (TextView)findViewById(R.id.what_text);
			TextView howText = (TextView)findViewById(R.id.how_text);
			
			whatText.setText(text.what);
			howText.setText(text.how);
		}
		else {
			initTest();
		}
	}
	
	/**
	 * Starts the frame animation of each title image present in the current layout. setVisible
	 * with restart true rewinds it to the first frame, and the callback lets new frames redraw the
	 * view. showResults also calls this directly after setting the results title background.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView what_title = (ImageView)findViewById(R.id.what_title);
		if(what_title != null) {
			AnimationDrawable d = (AnimationDrawable) what_title.getDrawable();
			d.setCallback(what_title);
			d.setVisible(true, true);
		}
		ImageView how_title = (ImageView)findViewById(R.id.how_title);
		if(how_title != null) {
			AnimationDrawable d = (AnimationDrawable) how_title.getDrawable();
			d.setCallback(how_title);
			d.setVisible(true, true);
		}
		ImageView results_title = (ImageView)findViewById(R.id.results_title);
		if(results_title != null) {
			AnimationDrawable d = (AnimationDrawable) results_title.getDrawable();
			if(d != null) {
				d.setCallback(results_title);
				d.setVisible(true, true);
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	public void initTest() 
	{
		setContentView(R.layout.test_question);
		
		mViewFlipper = (ViewFlipper)findViewById(R.id.flipper);
		
		Animation in = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		in.setDuration(200);
		Animation out = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);
		out.setDuration(200);
		mViewFlipper.setInAnimation(in);
		mViewFlipper.setOutAnimation(out);
		
		TestText text = mTest.getTestText(mContext);
		
		((TextView)findViewById(R.id.test_name)).setText(text.title);
		
		// Questions begin at mQuestionIndex, which is 0 on the first call from the opening
		// dialogs.
		showQuestion();
	}
	
	public void setEyeDependant(boolean dependant) {
		mEyeDependant = dependant;
	}
	
	public int getQuestionIndex() {
		return mQuestionIndex;
	}
	
	/**
	 * Empties the question container and puts the inflated layout in its place.
	 */
	public void setQuestionView(int res) 
	{
		LayoutInflater inflater = getLayoutInflater();
		((ViewGroup)findViewById(R.id.question)).removeAllViewsInLayout();
		((ViewGroup)findViewById(R.id.question)).addView(inflater.inflate(res, null));
	}
	
	public void setQuestionView(View v) 
	{
		((ViewGroup)findViewById(R.id.question)).removeAllViewsInLayout();
		((ViewGroup)findViewById(R.id.question)).addView(v);
	}
	
	public void setTest(Test t, boolean showInfo) 
	{
		mTest = t;
		mShowInfoPage = showInfo;
	}
	
	public void setQuestionsAnswers(TestQuestionAnswer qAndA) 
	{
		mTestQuestions = qAndA;
	}
	
	public TestQuestionAnswer.Answer getCorrectAnswer() 
	{
		return mTestQuestions.answers[mQuestionIndex];
	}
	
	public TestQuestionAnswer.Question getCurrentQuestion()
	{
		return mTestQuestions.questions[mQuestionIndex];
	}
	
	/**
	 * Click handler that starts the test. Without eye dependence it opens the questions at once.
	 * Otherwise it starts the dialog chain, and canPressButton stays false until that chain
	 * finishes.
	 */
	public void startTest(View v)
	{
		if(canPressButton) {
			if(!mEyeDependant) {
				canPressButton = true;
				initTest();
				return;
			}
			else
				onToastFinished();
		}
		
		canPressButton = false;
	}
	
	/**
	 * Shows one instruction dialog per call and reschedules itself. With 10 questions, a call at
	 * index 0 shows dialogs 0 and 1, and then toastCount 2 > 1 runs initTest. At index 5 the first
	 * test fails, so dialog 2 is shown; the next call sees toastCount 3 >= 3 and starts phase two.
	 */
	@Override
	public void onToastFinished() 
	{
		if(mEyeDependant) {
			if(mQuestionIndex < mTestQuestions.size()/2 - 1) {
				if(toastCount > 1) {
					canPressButton = true;
					initTest();
					return;
				}
			}	
			else if(toastCount >= toastText.length) {
				canPressButton = true;
				mEyeIndex++;
				mViewFlipper.showPrevious();
				showQuestion();
				return;
			}
			
			ViewGroup toastLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.toast, null);
			((TextView)toastLayout.findViewById(R.id.toast_text)).setText(toastText[toastCount]);
			((ImageView)toastLayout.findViewById(R.id.toast_icon)).setImageResource(toastIcons[toastCount]);
			
			// Non-cancelable and dimmed to 0.8, so the instruction can't be skipped. After 2000 ms
			// it closes and calls onToastFinished again.
			final Dialog d = new Dialog(this, R.style.dialog_style);
			d.setCancelable(false);
			d.setContentView(toastLayout);
			WindowManager.LayoutParams lp = d.getWindow().getAttributes();
			lp.dimAmount = 0.8f;
			d.getWindow().setAttributes(lp);
			d.show();
			
			new Handler().postDelayed(new Runnable() {
				@Override 
				public void run() {
					d.dismiss();
					onToastFinished();
			    }
			}, 2000);
			
			canPressButton = false;
			toastCount++;
		}
		else {
			canPressButton = true;
			mViewFlipper.showPrevious();
			showQuestion();
		}
	}
	
	public void showQuestion() 
	{
		TextView progress = (TextView)findViewById(R.id.progress);
		
		// Progress is one-based, e.g. "6/10" for index 5.
		progress.setText((mQuestionIndex+1) + "/" + mTestQuestions.size());
		
		// Options appear 2000 ms after the question page is shown.
		new Handler().postDelayed(new Runnable() {
			@Override 
			public void run() {
				showOptions();
		    }
		}, 2000);
	}
	
	public void showOptions() 
	{
		TestQuestionAnswer.Answer answers = mTestQuestions.answers[mQuestionIndex];
		
		for(int i = 0; i < answers.possibleAnswers.length; i++) {
			// Looks up views by name, answer_1 upward. The layout needs one such view per possible
			// answer.
			TextView answerView = (TextView)findViewById(getResources().getIdentifier("answer_" + (i+1), "id", getPackageName()));
			answerView.setText(answers.possibleAnswers[i].toString());
		}
		
		// Moves to the options page; onOptionPress and onToastFinished return with showPrevious.
		mViewFlipper.showNext();
	}
	
	public void showResults() 
	{
		Button nextTest = (Button)findViewById(R.id.next_test_button);
		
		if(Test.get(Test.size() - 1) == mTest)
			nextTest.setText(R.string.view_results);
		
		TextView passFailText = (TextView)findViewById(R.id.pass_fail_text);
		TextView leftEye = (TextView)findViewById(R.id.left_eye);
		TextView rightEye = (TextView)findViewById(R.id.right_eye);
		TextView resultDesc = (TextView)findViewById(R.id.result_description);
		ImageView resultTitle = (ImageView)findViewById(R.id.results_title);
		
		TestText text = mTest.getTestText(mContext);

		// A pass needs zero misses in both phases.
		passFailText.setText((mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? R.string.passed : R.string.failed);
		passFailText.setTextColor(Color.WHITE);
		
		resultDesc.setText((mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? text.longPass : text.longFail);
		
		resultTitle.setBackgroundResource((mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? R.drawable.holo_pass_bg_drawable : R.drawable.holo_fail_bg_drawable);
		onWindowFocusChanged(true);
		
		// Percent correct per half. With 10 questions and 1 miss, 100/5 * (5 - 1) = 80.
		int leftVision = Math.round(100f / (mTestQuestions.size()/2f) * (mTestQuestions.size()/2 - mWrongAnswerCount[0]));
		int rightVision = Math.round(100f / (mTestQuestions.size()/2f) * (mTestQuestions.size()/2 - mWrongAnswerCount[1]));
		// Whole-test score, used in eye-independent mode where all misses land in slot 0. With 8
		// questions and 2 misses, 12.5 * 6 = 75.
		int result = Math.round(100f / mTestQuestions.size() * (mTestQuestions.size() - mWrongAnswerCount[0]));
		
		if(mEyeDependant) {
			leftEye.setText(getResources().getString(R.string.left) + ": " + leftVision + "%");
			rightEye.setText(getResources().getString(R.string.right) + ": " + rightVision + "%");
		}
		else {
			leftEye.setText(getResources().getString(R.string.score) + ": " + result + "%");
		}
		
		// Moves the flipper on from the options page to show the results.
		mViewFlipper.showNext();
		
		// In eye-independent mode both sides get the same pass flag and score.
		if(mEyeDependant)
			handleResults(mWrongAnswerCount[0] < 1, mWrongAnswerCount[1] < 1, leftVision, rightVision);
		else
			handleResults(mWrongAnswerCount[0] < 1, mWrongAnswerCount[0] < 1,  result, result);
	}
	
	/**
	 * Results live in the ApplicationToken preferences as one JSON object keyed by test name:
	 * [leftPass, rightPass, {left, right}, millis]. A rerun replaces the earlier entry for that
	 * test. Any failure is only printed.
	 */
	public void handleResults(boolean leftPass, boolean rightPass, int leftValue, int rightValue) {
		try {
			SharedPreferences prefs = getSharedPreferences(ApplicationToken, MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			// With the "{}" default, the first save starts from an empty object.
			String results = prefs.getString("testResults", "{}");
			
			JSONObject res = new JSONObject(results);
			
			JSONObject percent = new JSONObject();
			percent.put("left", leftValue);
			percent.put("right", rightValue);
			
			JSONArray eyePass = new JSONArray();
			eyePass.put(leftPass);
			eyePass.put(rightPass);
			eyePass.put(percent);
			eyePass.put(System.currentTimeMillis());
			
			res.put(mTest.getTestName(), eyePass);
			
			editor.putString("testResults", res.toString());
			// commit writes synchronously before returning.
			editor.commit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook called with the index of a missed question; it does nothing here.
	 */
	public void onWrongOptionPress(int questionIndex) {}
	
	public void onOptionPress(View v) 
	{
		// Ignores presses within 1000 ms of the last accepted one, and any press while dialogs
		// block input.
		if(System.currentTimeMillis() - lastButtonPress >= 1000 && canPressButton) {
			lastButtonPress = System.currentTimeMillis();
			
			// The resource name of the pressed view is parsed to an integer and made zero-based.
			int answerNum = IntegerUtils.parseInt(getResources().getResourceName(v.getId())) - 1;
			
			if(answerNum != getCorrectAnswer().correctAnswerIndex) {
				if(answerNum != NOT_SURE_OPTION_INDEX)
					Toast.makeText(mContext, "You answered incorrectly!", Toast.LENGTH_SHORT).show();
				onWrongOptionPress(mQuestionIndex);
				mWrongAnswerCount[mEyeIndex]++;
			}
			
			// Last question answered: show results instead of advancing.
			if(mQuestionIndex + 1 >= mTestQuestions.questions.length)
				showResults();
			else {
				mQuestionIndex++;
				// Halfway point: block input and run the mid-test dialog, which raises mEyeIndex
				// in eye-dependent mode.
				if(mQuestionIndex == mTestQuestions.size()/2) {
					canPressButton = false;
					onToastFinished();
				}
				else {
					canPressButton = true;
					mViewFlipper.showPrevious();
					showQuestion();
				}
			}
		}
	}
	
	public void nextTestClick(View v) 
	{
		// The last test in the Test list leads to the overall results view.
		if(Test.get(Test.size() - 1) == mTest)
			startActivity(new Intent(this, VTResultsView.class));
		else {
	    	Class<?> cls = Test.get(mTest.ordinal() + 1).getTestClass();
	    	// A next test of type VTLogMAR is skipped, going two ahead instead.
	    	if(cls == VTLogMAR.class)
	    		cls = Test.get(mTest.ordinal() + 2).getTestClass();
	    	Intent nextTest = new Intent(this, cls);
	    	startActivity(nextTest);
    	}
	}
	
	public void findOpticianClick(View v) 
	{
    	Intent findOptician = new Intent(this, VTFindView.class);
    	startActivity(findOptician);
	}
}
