/*
 * Runs a single-choice vision test as an activity. An optional info page comes first, then one
 * question at a time in a view flipper, then a results page reached with showNext. The caller must
 * set the test and its questions through setTest and setQuestionsAnswers before onCreate, which
 * reads both. In eye-dependent mode the question list is split in half: wrong answers in the first
 * half are counted in slot 0 and those in the second half in slot 1, with timed dialogs shown at
 * the start and at the halfway point. handleResults stores the outcome as JSON in shared
 * preferences under the test name.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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

public abstract class VTSingleChoiceTest extends Activity implements
		XUIToast.OnToastFinishedListener, ApplicationInterface {

	/**
	 * Read in onCreate, initTest and showResults, so it must be non-null before onCreate runs.
	 */
	protected Test mTest;
	private final Context mContext = this;
	/**
	 * When false, onCreate goes straight to initTest and the info page is never shown.
	 */
	private boolean mShowInfoPage = false;
	private TestQuestionAnswer mTestQuestions;
	private ViewFlipper mViewFlipper;
	private int mQuestionIndex = 0;
	/**
	 * Selects the mWrongAnswerCount slot; it only moves from 0 to 1 when the last dialog ends in
	 * eye-dependent mode, so in other modes every wrong answer lands in slot 0.
	 */
	private int mEyeIndex = 0;
	private final int[] mWrongAnswerCount = new int[2];
	private String[] toastText;
	/**
	 * Starts at 0, so the first option press always passes the one-second gap check in
	 * onOptionPress.
	 */
	private long lastButtonPress;
	/**
	 * Blocks option presses and startTest while dialogs are on screen.
	 */
	private boolean canPressButton = true;
	private boolean mEyeDependant = true;
	/**
	 * Indexes both toastText and toastIcons, which each have three entries.
	 */
	private int toastCount = 0;

	private final int[] toastIcons = { R.drawable.hud_eye,
			R.drawable.hud_distance, R.drawable.hud_eye };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		toastText = new String[] {
				getResources().getString(R.string.cover_right_eye),
				getResources().getString(R.string.hold_arms_length),
				getResources().getString(R.string.cover_left_eye) };
		// The info layout has no flipper or question views, so the test views are only built later
		// through startTest.
		if (mShowInfoPage) {
			setContentView(R.layout.test_info);
			TestText text = mTest.getTestText(mContext);
			((TextView) findViewById(R.id.test_title)).setText(text.title);
			TextView whatText = (TextView) findViewById(R.id.what_text);
			TextView howText = (TextView) findViewById(R.id.how_text);

			whatText.setText(text.what);
			howText.setText(text.how);
		} else {
			initTest();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Animate titles
		ImageView what_title = (ImageView) findViewById(R.id.what_title);
		if (what_title != null) {
			// setVisible(true, true) restarts the frame animation; the view check skips titles
			// that are missing from the current layout.
			AnimationDrawable d = (AnimationDrawable) what_title.getDrawable();
			d.setCallback(what_title);
			d.setVisible(true, true);
		}
		ImageView how_title = (ImageView) findViewById(R.id.how_title);
		if (how_title != null) {
			AnimationDrawable d = (AnimationDrawable) how_title.getDrawable();
			d.setCallback(how_title);
			d.setVisible(true, true);
		}

		ImageView results_title = (ImageView) findViewById(R.id.results_title);
		if (results_title != null) {
			AnimationDrawable d = (AnimationDrawable) results_title
					.getDrawable();
			// Only the results title has a null-drawable check.
			if (d != null) {
				d.setCallback(results_title);
				d.setVisible(true, true);
			}
		}

		super.onWindowFocusChanged(hasFocus);
	}

	public void initTest() {
		setContentView(R.layout.test_single_question);

		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		Animation in = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_left_in);
		// Both slide animations are cut to 200 ms so the flip to the results page is quick.
		in.setDuration(200);
		Animation out = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_left_out);
		out.setDuration(200);
		mViewFlipper.setInAnimation(in);
		mViewFlipper.setOutAnimation(out);

		// Set session title
		TestText text = mTest.getTestText(mContext);
		((TextView) findViewById(R.id.test_name)).setText(text.title);

		// Update and show the first question
		showQuestion();

	}

	public TestQuestionAnswer getTestQuestions() {
		return mTestQuestions;
	}

	public int[] getWrongAnswerCount() {
		return mWrongAnswerCount;
	}

	public void setEyeDependant(boolean eyeDependant) {
		this.mEyeDependant = eyeDependant;
	}

	public int getQuestionIndex() {
		return mQuestionIndex;
	}

	public void setTest(Test t, boolean showInfo) {
		this.mTest = t;
		this.mShowInfoPage = showInfo;
	}

	public void setQuestionsAnswers(TestQuestionAnswer questionAnswers) {
		this.mTestQuestions = questionAnswers;
	}

	public TestQuestionAnswer.Answer getCorrectAnswer() {
		return mTestQuestions.answers[mQuestionIndex];
	}

	public TestQuestionAnswer.Question getCurrentQuestion() {
		return mTestQuestions.questions[mQuestionIndex];
	}

	public void startTest(View v) {
		// Eye-dependent mode starts the dialog sequence. Presses made while canPressButton is
		// false fall through and leave it false, so repeated taps are ignored.
		if (canPressButton) {
			if (this.mEyeDependant)
				onToastFinished();
			else {
				canPressButton = true;
				initTest();
				return;
			}
		}
		canPressButton = false;
	}

	// Callback for when toast has finished - occurs whenever user has
	// completed a session
	public void onToastFinished() {

		// Traced for a 10-question list. Dialog 0 is shown on start, then dialog 1, and at
		// toastCount 2 the questions begin through initTest. Question 5 (index 5) is half of 10,
		// so onOptionPress calls back here with toastCount 2 and dialog 2 is shown. At toastCount
		// 3 the second half starts with mEyeIndex set to 1.
		if (mEyeDependant) {
			if (mQuestionIndex < mTestQuestions.size() / 2) {
				// Want to display tips along the way to completing test
				if (toastCount > 1) {
					canPressButton = true;
					initTest();
					return;
				}
			} else if (toastCount >= toastText.length) {
				canPressButton = true;
				mEyeIndex++;
				showQuestion();
				return;
			}

			// Setup toast to display to user
			ViewGroup toastLayout = (ViewGroup) getLayoutInflater().inflate(
					R.layout.toast, null);
			((TextView) toastLayout.findViewById(R.id.toast_text))
					.setText(toastText[toastCount]);
			((ImageView) toastLayout.findViewById(R.id.toast_icon))
					.setImageResource(toastIcons[toastCount]);

			// The dialog cannot be cancelled, so it can only close through the two-second handler
			// below, which also calls this method again.
			final Dialog d = new Dialog(this, R.style.dialog_style);
			d.setCancelable(false);
			d.setContentView(toastLayout);

			// Dim the background
			WindowManager.LayoutParams lp = d.getWindow().getAttributes();

			lp.dimAmount = 0.8f;
			d.getWindow().setAttributes(lp);
			// toastCount is raised only after show and scheduling; the delayed callback runs later
			// on the main thread and sees the new value.
			d.show();

			// Display toast for 2 seconds then dismiss
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					d.dismiss();
					onToastFinished();
				}
			}, 2000);
			canPressButton = false;
			toastCount++;
		} else {
			canPressButton = true;
			showQuestion();
		}
	}

	public void showQuestion() {
		// Update progress
		TextView progress = (TextView) findViewById(R.id.progress);
		// For index 0 of 10 questions this shows "1/10".
		progress.setText((mQuestionIndex + 1) + "/" + mTestQuestions.size());

		showOptions();
	}

	public void showOptions() {

		// Option views are found by resource name answer_1, answer_2 and so on, so the layout
		// needs at least as many of them as the current question has possible answers.
		TestQuestionAnswer.Answer answers = mTestQuestions.answers[mQuestionIndex];
		for (int index = 0; index < answers.possibleAnswers.length; index++) {
			TextView answerView = (TextView) findViewById(getResources()
					.getIdentifier("answer_" + (index + 1), "id",
							getPackageName()));
			answerView.setText(answers.possibleAnswers[index].toString());
		}
	}

	public void showResults() {
		// Calculate and display eye test results

		// Update next test button
		Button nextTest = (Button) findViewById(R.id.next_test_button);
		// On the last test in the list the button opens the overall results instead of the next
		// test.
		if (Test.get(Test.size() - 1) == mTest)
			nextTest.setText(R.string.view_results);

		TextView passFailText = (TextView) findViewById(R.id.pass_fail_text);
		TextView leftEye = (TextView) findViewById(R.id.left_eye);
		TextView rightEye = (TextView) findViewById(R.id.right_eye);
		TextView resultDesc = (TextView) findViewById(R.id.result_description);
		ImageView resultTitle = (ImageView) findViewById(R.id.results_title);
		TestText text = mTest.getTestText(mContext);

		// Set off pass/fail text
		passFailText
				.setText((mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? getResources()
						.getString(R.string.passed)
						: getResources().getString(R.string.failed));
		// A pass needs both slots at zero; one wrong answer in either half fails the test.
		passFailText.setTextColor(Color.WHITE);

		// Set off result description
		resultDesc.setText((mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? text.longPass
				: text.longFail);
		// onWindowFocusChanged is called directly after this image is set, because the activity
		// already has focus and would not call it again to start the new animation.
		resultTitle
				.setImageResource((mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? R.drawable.holo_pass_bg_drawable
						: R.drawable.holo_fail_bg_drawable);

		// Force animation
		this.onWindowFocusChanged(true);

		// Calculate results
		int leftEyePercent = Math.round((100f / (mTestQuestions.size() / 2f))
				* ((mTestQuestions.size() / 2) - mWrongAnswerCount[0]));
		// Each half scores 100 divided by half the question count per right answer. With 10
		// questions and 1 wrong, that is 20 × (5 − 1) = 80. In both-eyes mode, 10 questions and 2
		// wrong give 10 × 8 = 80.
		int rightEyePercent = Math.round((100f / (mTestQuestions.size() / 2f))
				* ((mTestQuestions.size() / 2) - mWrongAnswerCount[1]));
		int bothEyesPercent = Math.round((100f / mTestQuestions.size())
				* (mTestQuestions.size() - mWrongAnswerCount[0]));

		// Set individual eye results
		if (mEyeDependant) {
			leftEye.setText(getResources().getString(R.string.left) + ": "
					+ leftEyePercent + "%");
			rightEye.setText(getResources().getString(R.string.right) + ": "
					+ rightEyePercent + "%");
		} else
			leftEye.setText(getResources().getString(R.string.score) + ": "
					+ bothEyesPercent + "%");
		// Display results
		mViewFlipper.showNext();

		// Without eye dependence all errors sit in slot 0, so that slot and the combined score
		// fill both sides of the stored result.
		if (mEyeDependant)
			handleResults(mWrongAnswerCount[0] < 1, mWrongAnswerCount[1] < 1,
					leftEyePercent, rightEyePercent);
		else
			handleResults(mWrongAnswerCount[0] < 1, mWrongAnswerCount[0] < 1,
					bothEyesPercent, bothEyesPercent);
	}

	public void handleResults(boolean leftEyePassed, boolean rightEyePassed,
			int leftEyePercent, int rightEyePercent) {
		try {
			// The stored JSON object keeps one entry per test name, so a rerun replaces the
			// earlier entry. If parsing or writing fails, the stack trace is printed and nothing
			// is saved.
			SharedPreferences prefs = getSharedPreferences(ApplicationToken,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String results = prefs.getString("testResults", "{}");
			JSONObject res = new JSONObject(results);

			JSONObject percent = new JSONObject();
			percent.put("left", leftEyePercent);
			percent.put("right", rightEyePercent);

			JSONArray eyePass = new JSONArray();
			eyePass.put(leftEyePassed);
			eyePass.put(rightEyePassed);
			// The stored array order is left pass, right pass, percentages object, then the
			// epoch-millisecond time.
			eyePass.put(percent);
			eyePass.put(System.currentTimeMillis());

			res.put(mTest.getTestName(), eyePass);
			editor.putString("testResults", res.toString());
			// commit writes synchronously, so the results are stored before nextTestClick can open
			// the results view.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called with the index of the question answered wrongly, before the index advances.
	 */
	public abstract void onWrongOptionPress(int questionIndex);

	public void onOptionPress(View v) {
		// Presses less than 1000 ms apart, or made while dialogs block input, are ignored.
		if ((System.currentTimeMillis() - lastButtonPress) >= 1000
				&& canPressButton) {
			lastButtonPress = System.currentTimeMillis();
			String idString = getResources().getResourceName(v.getId());
			// The number parsed from the view's resource name, less one, is compared with the
			// zero-based correct index, matching the answer_1 numbering in showOptions.
			int answerInt = IntegerUtils.parseInt(idString) - 1;
			if (answerInt != getCorrectAnswer().correctAnswerIndex) {
				onWrongOptionPress(mQuestionIndex);
				mWrongAnswerCount[mEyeIndex]++;
			}

			// If the user has completed the final question
			if ((mQuestionIndex + 1) >= mTestQuestions.questions.length) {
				// Show results
				showResults();
			} else {
				// At the exact halfway index in eye-dependent mode, input is blocked and the
				// dialog for the second half is shown before its first question.
				mQuestionIndex++;
				if (mEyeDependant) {
					if (mQuestionIndex == mTestQuestions.size() / 2) {
						canPressButton = false;
						onToastFinished();
					} else
						showQuestion();
				} else {
					canPressButton = true;
					showQuestion();
				}
			}
		}

	}

	// Opens the next test, or the results view after the last test
	public void nextTestClick(View v) {
		// A test whose next entry is VTLogMAR skips it and opens the test two places ahead.
		if (Test.get(Test.size() - 1) == mTest) {
			Intent results = new Intent(this, VTResultsView.class);
			startActivity(results);
		} else {
			Class<?> testClass = Test.get(mTest.ordinal() + 1).getTestClass();
			if (testClass == VTLogMAR.class)
				testClass = Test.get(mTest.ordinal() + 2).getTestClass();
			Intent nextTest = new Intent(this, testClass);
			startActivity(nextTest);
		}
	}

	/**
	 * Opens VTFindView as a new activity on top of this one.
	 */
	public void findOpticianClick(View v) {
		Intent findOptician = new Intent(this, VTFindView.class);
		startActivity(findOptician);
	}

}
