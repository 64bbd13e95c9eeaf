/*
 * Runs the astigmatism check as a single-choice test. One chart image, scaled to the screen width,
 * is shown with the same yes/no question twice, and "No" is the correct answer both times.
 * onCreate sets the test and its questions before calling super.onCreate. showQuestion fills the
 * shared image and prompt text, then hands control back to the base class. Wrong option presses
 * are ignored.
 */
package com.jaldazo.visiondroid;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;
import com.garmerex.lib.VTSingleChoiceTest;
import com.garmerex.obj.Test;
import com.garmerex.obj.TestQuestionAnswer;

import java.util.HashMap;

import x.lib.Dimension;
import x.util.BitmapUtils;

public class VTAstigmatism extends VTSingleChoiceTest implements ApplicationInterface {

	/**
	 * Built once in generateQuestions and reused for both questions, so the chart is decoded and
	 * resized only once.
	 */
	Bitmap mImageBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The test and its questions are set before super.onCreate runs.
		setTest(Test.ASTIGMATISM, true);
		setQuestionsAnswers(generateQuestions());
		
		StatsManager.registerPage("Astigmatism", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void showQuestion() {
		TestQuestionAnswer.Question question = getCurrentQuestion();
		
		ImageView mImageView = (ImageView) findViewById(R.id.question_image);
		
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>)question.question;
		
		TextView mQuestionLabel = (TextView) findViewById(R.id.question_text);
		mQuestionLabel.setText((String)map.get("question"));
		
		mImageView.setImageBitmap(mImageBitmap);
		
		// The base showQuestion is called only after the image and text are in place.
		super.showQuestion();
	}
	
	@Override
	public void onWrongOptionPress(int optionIndex){
		// We don't handle wrong option presses for astigmatism test
	}

	public TestQuestionAnswer generateQuestions(){
		TestQuestionAnswer tqa = new TestQuestionAnswer();		
		TestQuestionAnswer.Question question1 = new TestQuestionAnswer.Question();

		question1.question = new HashMap<String, Object>();
		((HashMap<String, Object>)question1.question).put("question", "Do any lines apear darker?");
		
		//Get screen dimensions and rescale appropriately.
		Dimension dim = new Dimension(this);
		// The cast below relies on astigmatism_test being a bitmap drawable.
		Drawable d = getResources().getDrawable(R.drawable.astigmatism_test);
		@SuppressWarnings("deprecation")
		Bitmap mBitmap = ((BitmapDrawable) d).getBitmap();
		
		// The chart is scaled to the full screen width.
		mImageBitmap = BitmapUtils.resizeToWidth(mBitmap,dim.getScreenWidth());
		
		//Add questions and answers to the test.
		tqa.questions = new TestQuestionAnswer.Question[]{question1,question1};		
		// Both answers mark index 1, "No", as correct, and both slots share the one question
		// object.
		tqa.answers = new TestQuestionAnswer.Answer[]{new TestQuestionAnswer.Answer(1, new String[]{"Yes","No"}), new TestQuestionAnswer.Answer(1, new String[]{"Yes","No"})};
		
		return tqa;
	}
	
}
