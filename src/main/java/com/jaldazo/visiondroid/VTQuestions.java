/*
 * Runs a three-question screening in which each question is an image answered with yes or no, and
 * which is not tied to one eye. The question set is built before the base onCreate runs.
 * showQuestion loads the image whose drawable id each question carries. Every wrong answer records
 * its question index through onWrongOptionPress, and showResults turns those indexes into failure
 * text and a score.
 */
package com.jaldazo.visiondroid;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;
import com.garmerex.lib.VTSingleChoiceTest;
import com.garmerex.obj.Test;
import com.garmerex.obj.TestQuestionAnswer;
import com.garmerex.obj.TestQuestionAnswer.Answer;
import com.garmerex.obj.TestQuestionAnswer.Question;

import java.util.ArrayList;

public class VTQuestions extends VTSingleChoiceTest implements ApplicationInterface {
	static Bitmap mImageBitmap;
	/**
	 * Holds one entry per onWrongOptionPress call, in call order, so an index added twice would
	 * list its failure text twice in the results.
	 */
	private final ArrayList<Integer> mWrongAnswerIndex = new ArrayList<Integer>();

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTest(Test.QUESTIONS, false);

		this.setQuestionsAnswers(this.generateQuestions());

		this.setEyeDependant(false);
		StatsManager.registerPage("Questions", this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void showQuestion() {
		Question question = this.getCurrentQuestion();

		ImageView image = (ImageView) this.findViewById(R.id.question_image);
		// question.question holds the drawable resource id that generateQuestions stored, so it is
		// cast back to Integer here.
		Drawable q = this.getResources().getDrawable((Integer) question.question);

		((TextView) this.findViewById(R.id.question_text)).setText(R.string.select_answer);
		image.setImageDrawable(q);

		super.showQuestion();
	}

	@Override
	public void nextTestClick(View v) {
		super.nextTestClick(v);
	}

	@Override
	public void showResults() {
		Button nextTest = (Button)findViewById(R.id.next_test_button);
		// The button reads "view results" only when this test is the last entry of Test.
		if(Test.get(Test.size() - 1) == this.mTest) {
			nextTest.setText(R.string.view_results);
		}

		int[] mWrongAnswerCount = this.getWrongAnswerCount();
		TestQuestionAnswer mTestQuestions = this.getTestQuestions();
		
		ImageView resultTitle = (ImageView) findViewById(R.id.results_title);
		ViewFlipper mViewFlipper = (ViewFlipper)findViewById(R.id.flipper);
		TextView passFailText = (TextView) findViewById(R.id.pass_fail_text);
		TextView leftEye = (TextView)findViewById(R.id.left_eye);
		TextView resultDesc = (TextView)findViewById(R.id.result_description);

		resultTitle.setImageResource((mWrongAnswerCount[0] > 0 || mWrongAnswerCount[1] > 0) ? R.drawable.holo_fail_bg_drawable : R.drawable.holo_pass_bg_drawable);
		this.onWindowFocusChanged(true);

		// Either slot of the wrong-answer count marks the test as failed, the same condition that
		// picks the title image above.
		boolean failed = (mWrongAnswerCount[0] > 0 || mWrongAnswerCount[1] > 0);

		passFailText.setText(failed ? R.string.warning:R.string.passed);
		passFailText.setTextColor(Color.WHITE);

		// Display the cause of failure
		String resultText = "";
		if (failed) {
			// The header is added only on failure, so on a pass resultText stays empty unless
			// wrong indexes were recorded.
			resultText = resultText + "Your test results indicated the following problems:\n\n";
		}
		for (Integer qIndex: mWrongAnswerIndex) {
			// Only indexes 0 to 2 have failure strings, matching the three questions built in
			// generateQuestions; any other index adds nothing.
			switch (qIndex) {
			case 0:
				resultText = resultText + this.getString(R.string.questions_question_1_fail) + "\n\n";
				break;

			case 1:
				resultText = resultText + this.getString(R.string.questions_question_2_fail) + "\n\n";
				break;

			case 2:
				resultText = resultText + this.getString(R.string.questions_question_3_fail) + "\n\n";
				break;

			default:
				break;
			}
		}
		// Reached with empty text only when nothing failed and nothing was recorded, so the long
		// pass message is shown instead.
		if (TextUtils.isEmpty(resultText)){
			resultText = this.getString(R.string.questions_pass_test_long);
		}
		// Only the first count slot affects the score: with 3 questions and one wrong, 100/3 × 2 =
		// 66.67, which rounds to 67.
		int percent = Math.round(100f / mTestQuestions.size() * (mTestQuestions.size() - mWrongAnswerCount[0]));

		resultDesc.setText(resultText);
		leftEye.setText(this.getString(R.string.score) + ": " + percent + "%");
		((TextView)findViewById(R.id.complete_text)).setText("");
		mViewFlipper.showNext();

		// Both pass flags and both percentages come from the first count slot alone, since the
		// test does not depend on the eye.
		this.handleResults((mWrongAnswerCount[0] < 1), (mWrongAnswerCount[0] < 1), percent, percent);
	}

	@Override
	public void onWrongOptionPress(int questionIndex) {
		mWrongAnswerIndex.add(questionIndex);
	}

	public TestQuestionAnswer generateQuestions() {
		TestQuestionAnswer questionAnswers = new TestQuestionAnswer();

		// Three questions, each with two possible options.
		Question question1 = new Question();
		question1.question = R.drawable.question_1_text;
		Question question2 = new Question();
		question2.question = R.drawable.question_2_text;
		Question question3 = new Question();
		question3.question = R.drawable.question_3_text;
		questionAnswers.questions = new Question[]{question1, question2, question3};

		// Each question offers the same localized yes and no options.
		Answer answer1 = new Answer(1, new String[]{this.getString(R.string.yes), this.getString(R.string.no)});
		Answer answer2 = new Answer(1, new String[]{this.getString(R.string.yes), this.getString(R.string.no)});
		Answer answer3 = new Answer(1, new String[]{this.getString(R.string.yes), this.getString(R.string.no)});
		questionAnswers.answers = new Answer[]{answer1, answer2, answer3};

		return questionAnswers;
	}
}
