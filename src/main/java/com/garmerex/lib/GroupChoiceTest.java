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
import android.util.Log;
import android.util.TypedValue;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import x.ui.XUIToast;

/**
 * An abstract class for handling all basic functions of a group choice test
 * 
 * To add a new group choice test implement this abstract class.
 */
public abstract class GroupChoiceTest extends Activity implements XUIToast.OnToastFinishedListener, ApplicationInterface {

	private final Context mContext = this;

	private boolean mShowInfoPage = false;

	protected Test mTest;

	public ViewFlipper mViewFlipper;

	protected int mQuestionIndex = 0;

	private int mEyeIndex = 0;

	public int[] mWrongAnswerCount = new int[2];

	public boolean canPressButton = true;

	public boolean mEyeDependant = true;

	public TestQuestionAnswer mTestQuestions;

	private int maxIndex;

	private String[] toastText;

	private int toastCount = 0;

	private final int[] toastIcons = new int[]{R.drawable.hud_eye, R.drawable.hud_distance, R.drawable.hud_eye};

	private HashMap<Integer,Boolean> selection;
	private int optionsSelected;

	private int viewIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		toastText = new String[]{getResources().getString(R.string.cover_right_eye), getResources().getString(R.string.hold_arms_length), getResources().getString(R.string.cover_left_eye)};

		maxIndex = numberOfQuestions();

		selection = new HashMap<Integer, Boolean>(4);

		// setTest must have been called before this point, because mShowInfoPage is read here and
		// mTest is read here and in initTest.
		if (mShowInfoPage) {
			setContentView(R.layout.test_info);
			
			TestText mTestText = mTest.getTestText(mContext);
			TextView mTitle = (TextView) findViewById(R.id.test_title);
			TextView mWhatTextView = (TextView) findViewById(R.id.what_text);
			TextView mHowTextView = (TextView) findViewById(R.id.how_text);
			
			
			mTitle.setText(mTestText.title);
			mWhatTextView.setText(mTestText.what);
			mHowTextView.setText(mTestText.how);
			
			
		} else {
			initTest();
		}
	}

	/**
	 * Frame animations are started here rather than in onCreate because an AnimationDrawable needs
	 * its window attached. Each title drawable must be an AnimationDrawable or the cast fails.
	 * setVisible(true, true) restarts the animation from its first frame.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		ImageView mTestInfoWhatTitle = (ImageView) findViewById(R.id.what_title);
		if(mTestInfoWhatTitle != null) {
			AnimationDrawable anim = (AnimationDrawable) mTestInfoWhatTitle.getDrawable();
			anim.setCallback(mTestInfoWhatTitle);
			anim.setVisible(true, true);
		}
		

		ImageView mTestInfoHowTitle = (ImageView) findViewById(R.id.how_title);
		if(mTestInfoHowTitle != null) {
			AnimationDrawable anim = (AnimationDrawable) mTestInfoHowTitle.getDrawable();
			anim.setCallback(mTestInfoHowTitle);
			anim.setVisible(true, true);
		}

		ImageView mResultsTitle = (ImageView) findViewById(R.id.results_title);
		if(mResultsTitle != null) {
			AnimationDrawable anim = (AnimationDrawable) mResultsTitle.getDrawable();
			if(anim != null) {
				anim.setCallback(mResultsTitle);
				anim.setVisible(true, true);
			}
		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Initialises the view of this test as well as all the animations and text
	 */
	public void initTest() {
		setContentView(R.layout.selection_test_question);

		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		// Animate from the left
		Animation mInAnimation, mOutAnimation;
		mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		mInAnimation.setDuration(200);
		mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);
		mOutAnimation.setDuration(200);

		mViewFlipper.setInAnimation(mInAnimation);
		mViewFlipper.setOutAnimation(mOutAnimation);

		TestText mTestText = mTest.getTestText(mContext);
		
		TextView mTestNameTextView = (TextView) findViewById(R.id.test_name);
		
		mTestNameTextView.setText(mTestText.title);

		//Show the first question
		showOptions(0);
	}

	public void setEyeDependant(boolean dependant) {
		mEyeDependant = dependant;
	}

	/**
	 * Returns the current index of the question
	 */
	public int getQuestionIndex() {
		return mQuestionIndex;
	}

	/**
	 * Method called to set the parent test, used to retrieve test output from test class
	 * 
	 * @param test
	 * @param infoPage whether the info page is shown before the test
	 */
	public void setTest(Test test, boolean infoPage) {
		mTest = test;
		mShowInfoPage = infoPage;
	}

	/**
	 * Used to set a reference to the questions and question text for a
	 * particular test
	 * 
	 * @param questionAnswers
	 *            the test questions and question text
	 */
	public void setQuestionsAnswers(TestQuestionAnswer questionAnswers) {
		mTestQuestions = questionAnswers;
	}

	/**
	 * Method to grab the current question being asked
	 */
	public TestQuestionAnswer.Question getCurrentQuestion() {
		return mTestQuestions.questions[mQuestionIndex];
	}

	/**
	 * Starts the test and toasts for the first eye
	 * @param v
	 */
	public void startTest(View v) {
		// Without eye dependence the test starts at once. Otherwise the prompt sequence runs first
		// and presses stay blocked until it ends.
		if(canPressButton) {
			if(!mEyeDependant)  {
				canPressButton = true;
				initTest();
				return;
			}
			onToastFinished();
		}
		canPressButton = false;
	}


	@Override
	public void onToastFinished() {
		if(mEyeDependant) {
			// toastCount 0 shows the cover-right-eye prompt and 1 shows the arms-length prompt.
			// Each prompt stays 2000 ms and then calls this method again. At 2 the test begins.
			if (toastCount > 1) {
				canPressButton = true;
				initTest();
			} else {
				ViewGroup mToastLayout = (ViewGroup) this.getLayoutInflater().inflate(R.layout.toast, null);
				
				TextView mToastTextView = (TextView) mToastLayout.findViewById(R.id.toast_text);

				mToastTextView.setText(toastText[toastCount]);

				ImageView mToastImageView = (ImageView) mToastLayout.findViewById(R.id.toast_icon);
				mToastImageView.setImageResource(toastIcons[toastCount]);

				final Dialog d = new Dialog(this, R.style.dialog_style);
				// The prompt cannot be cancelled, so it cannot be skipped; only the posted
				// runnable dismisses it.
				d.setCancelable(false);
				d.setContentView(mToastLayout);

				WindowManager.LayoutParams mLayoutParams = d.getWindow().getAttributes();
				mLayoutParams.dimAmount = 0.8f;
				d.getWindow().setAttributes(mLayoutParams);

				d.show();

				new Handler().postDelayed(new Runnable() {
					public void run() {
						d.dismiss();
						onToastFinished();
					}
				}, 2000L);

				// Option presses are ignored while the prompts are showing.
				canPressButton = false;
				toastCount++;
			}
		}else{
			canPressButton = true;
			mViewFlipper.showPrevious();
			showOptions(0);
		}
	}

	/**
	 * A single option shown in the test: its character, alpha and text size
	 */
	protected static class MacularDegenerationOption {
		/**
		 * The character is drawn in dark grey with alpha as its opacity; size is in dip.
		 */
		public char character;
		public float alpha;
		public int size;

		public MacularDegenerationOption(char character, float alpha, int size) {
			this.character = character;
			this.alpha = alpha;
			this.size = size;
		}
	}

	/**
	 * Should take in a question index and update the ui of the current view
	 * with a set of options
	 * 
	 * @param index
	 */
	public void showOptions(int index) {
		MacularDegenerationOption[] options = getOptionsForQuestionsAtIndex(index);

		for (int i = 0; i < options.length; i++) {
			// Option views are looked up by the names answer_1, answer_2 and so on, so the layout
			// needs one such view per option.
			TextView answerView = (TextView)findViewById(getResources().getIdentifier("answer_" + (i + 1), "id", getPackageName()));
			answerView.setText(String.valueOf(options[i].character));
			// alpha runs from 0 to 1 and maps to 0 to 255; for example, 0.5 gives 127.
			int mAlpha = (int) (255 * options[i].alpha);
			answerView.setTextColor(Color.argb(mAlpha, 33, 33, 33));
			answerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, options[i].size);
			answerView.setBackground(getResources().getDrawable(R.drawable.button_gradient));
		}
		
		// Each new question starts with nothing selected.
		selection.clear();
		optionsSelected = 0;
		((TextView) findViewById(R.id.answer_5)).setText("Next");
	}

	/**
	 * Displays the results after all questions have been exhausted
	 */
	public void showResults() {
		Button nextTestButton = (Button) findViewById(R.id.next_test_button);
		// On the last test this button leads to the results instead of another test.
		int maxTests = Test.size() - 1;

		if (Test.get(maxTests) == mTest) {
			nextTestButton.setText(R.string.view_results);
		}

		TextView passFailTextView = (TextView) findViewById(R.id.pass_fail_text);
		TextView leftEyeTextView = (TextView) findViewById(R.id.left_eye);
		TextView rightEyeTextView = (TextView) findViewById(R.id.right_eye);
		TextView mResultDescriptionTextView = (TextView) findViewById(R.id.result_description);
		ImageView mResultTitle =  (ImageView) findViewById(R.id.results_title);

		TestText mTestText = mTest.getTestText(mContext);

		// A pass needs zero wrong answers for both eyes.
		passFailTextView.setText((mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? R.string.passed : R.string.failed);

		passFailTextView.setTextColor(Color.WHITE);

		mResultDescriptionTextView.setText((mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? mTestText.longPass : mTestText.longFail);

		int mDrawableResource = (mWrongAnswerCount[0] <= 0 && mWrongAnswerCount[1] <= 0) ? R.drawable.holo_pass_bg_drawable : R.drawable.holo_fail_bg_drawable;
		mResultTitle.setBackgroundResource(mDrawableResource);
		// Restarts the title animations for the results view shown after the flip.
		onWindowFocusChanged(true);

		// Per-eye percentage of correct answers: with 10 questions and one wrong left-eye answer,
		// 100 / 5 * (5 - 1) = 80.
		int leftScore = Math.round((100/(maxIndex / 2.0f)) * ((maxIndex/2) - mWrongAnswerCount[0]));
		int rightScore = Math.round((100/(maxIndex / 2.0f)) * ((maxIndex/2) - mWrongAnswerCount[1]));

		// Whole-test percentage: with 10 questions and one wrong answer, 100 / 10 * (10 - 1) = 90.
		int mTotalScore = Math.round((100f / maxIndex) * (maxIndex - mWrongAnswerCount[0]));
		
		if (mEyeDependant) {
			leftEyeTextView.setText(getResources().getString(R.string.left) + ": " + leftScore + "%");
			rightEyeTextView.setText(getResources().getString(R.string.right) + ": " + rightScore + "%");
		} else {
			leftEyeTextView.setText(getResources().getString(R.string.score) + ": " + mTotalScore + "%");
		}

		if(mEyeDependant) {
			handleResults((mWrongAnswerCount[0] < 1), (mWrongAnswerCount[1] < 1), leftScore, rightScore);
		} else {
			handleResults((mWrongAnswerCount[0] < 1), (mWrongAnswerCount[0] < 1), mTotalScore, mTotalScore);
		}
	}

	/**
	 * Stores the results in sharedPreferences; can be overridden by activities that handle their own results
	 * @param passLeft		whether the left eye passed
	 * @param passRight		whether the right eye passed
	 * @param scoreLeft		left eye score in percent
	 * @param scoreRight	right eye score in percent
	 */
	public void handleResults(boolean passLeft, boolean passRight, int scoreLeft, int scoreRight) {
		try {
			final SharedPreferences mSharedPreferences = this.getSharedPreferences(ApplicationToken, MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();

			String mResults = mSharedPreferences.getString("testResults", "{}");

			JSONObject mTestResults = new JSONObject(mResults);

			JSONObject mScores = new JSONObject();

			mScores.put("left", scoreLeft);
			mScores.put("right", scoreRight);

			JSONArray mTestMetaData = new JSONArray();

			mTestMetaData.put(passLeft);
			mTestMetaData.put(passRight);
			mTestMetaData.put(mScores);
			mTestMetaData.put(System.currentTimeMillis());
			// Stored as test name → [passLeft, passRight, {"left", "right"}, time in ms]; running
			// the same test again replaces its entry.
			mTestResults.put(mTest.getTestName(), mTestMetaData);

			mEditor.putString("testResults", mTestResults.toString());
			mEditor.commit();

		} catch (Exception e) {
			// If parsing or writing fails, the result is not saved.
			e.printStackTrace();
		}
	}

	/**
	 * Is fired if the answer given is incorrect, defaults to writing to Log can be overwritten for use in any way
	 * 
	 * @param questionIndex
	 */
	public void onWrongOptionPress(int questionIndex) {
		Log.d("WRONG", "QUESTION " + questionIndex + " INCORRECT");
	}
	
	/**
	 * Handles the logic of a user pressing a selection
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	public void onOptionPress(View v) {
		if(canPressButton) {
			if(v.getId() != R.id.answer_5) {
				// Selections are keyed by view id and toggle on each press; optionsSelected holds
				// how many are currently on.
				if(selection.containsKey(v.getId()) && selection.get(v.getId())) {
					v.setBackground(getResources().getDrawable(R.drawable.button_gradient));
					optionsSelected --;
					selection.put(v.getId(), false);
				} else {
					v.setBackground(getResources().getDrawable(R.drawable.button_gradient_small));
					optionsSelected ++;
					selection.put(v.getId(), true);
				}
			} else {
				// A question counts as correct only when exactly four options are selected as Next
				// is pressed; any other count adds one to the current eye's wrong count.
				if(optionsSelected != 4) {
					onWrongOptionPress(mQuestionIndex);
					mWrongAnswerCount[mEyeIndex] ++;
				}
				
				viewIndex ++;

				// viewIndex counts answered questions, so the label shows the next question, e.g.
				// "4/10" after the third answer; it is not updated after the final answer.
				if(viewIndex + 1 <= maxIndex) {
					TextView stepTextView = (TextView)findViewById(R.id.progress);
					stepTextView.setText((viewIndex + 1) + "/" + maxIndex);
				}

				if(viewIndex >= maxIndex) {
					mViewFlipper.showNext();
					showResults();
				} else {
					// Halfway through an eye-dependant test, answers switch to the second eye: with
					// 10 questions, answers 6 to 10 are counted in mWrongAnswerCount[1].
					if(mEyeDependant && viewIndex == maxIndex/2) {
						mEyeIndex ++;
						optionsSelected = 0;
						selection.clear();
						
						final ViewGroup mToastLayout = (ViewGroup) this.getLayoutInflater().inflate(R.layout.toast, null);

						TextView mToastTextView = (TextView) mToastLayout.findViewById(R.id.toast_text);

						// In the eye-dependant flow toastCount is 2 by now, so this shows the
						// cover-left-eye prompt.
						mToastTextView.setText(toastText[toastCount]);

						ImageView mToastImageView = (ImageView) mToastLayout.findViewById(R.id.toast_icon);
						mToastImageView.setImageResource(toastIcons[toastCount]);

						final Dialog d = new Dialog(this, R.style.dialog_style);
						d.setCancelable(false);
						d.setContentView(mToastLayout);

						WindowManager.LayoutParams layoutParams = d.getWindow().getAttributes();
						layoutParams.dimAmount = 0.8f;
						d.getWindow().setAttributes(layoutParams);

						d.show();

						new Handler().postDelayed(new Runnable() {
							public void run() {
								d.dismiss();
								// viewIndex is read when the runnable runs, 2000 ms after the
								// prompt appears.
								showOptions(viewIndex);
							}
						}, 2000L);
					} else {
						showOptions(viewIndex);
						optionsSelected = 0;
					}
				}
			}
		}
	}

	/**
	 * Goes to the next test unless it's the last test; the LogMAR test is skipped
	 * @param v
	 */
	public void nextTestClick(View v) {
		// The next test is found by ordinal + 1, which assumes Test.get follows ordinal order. The
		// LogMAR test is skipped by taking the test after it. The last test leads to the results.
		int maxTests = Test.size() - 1;

		if (Test.get(maxTests) == mTest) {
			startActivity(new Intent(this, VTResultsView.class));
		} else {
			Class<?> testClass = Test.get(mTest.ordinal() + 1).getTestClass();
			if (testClass == VTLogMAR.class) {
				testClass = Test.get(mTest.ordinal() + 2).getTestClass();
			}

			Intent nextTest = new Intent(this, testClass);
			startActivity(nextTest);
		}
	}

	/**
	 * Takes the user to the Find Optician screen
	 * @param v
	 */
	public void findOpticianClick(View v) {		

		final Intent findOptician = new Intent(this, VTFindView.class);
		startActivity(findOptician);

	}

	/**
	 * Abstract method which must return an array of MD options for the Options row in the test
	 * @param index
	 */
	protected abstract MacularDegenerationOption[] getOptionsForQuestionsAtIndex(int index);

	/**
	 * Abstract method which must return an integer which represents the number of questions for the full test
	 */
	public abstract int numberOfQuestions();
}
