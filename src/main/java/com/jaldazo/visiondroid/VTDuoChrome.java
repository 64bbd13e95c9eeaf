package com.jaldazo.visiondroid;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;
import com.garmerex.lib.VTSingleChoiceTest;
import com.garmerex.obj.Test;
import com.garmerex.obj.TestQuestionAnswer;
import com.garmerex.obj.TestQuestionAnswer.Answer;
import com.garmerex.obj.TestQuestionAnswer.Question;

import java.util.HashMap;

import x.lib.Dimension;
import x.util.BitmapUtils;

/**
 * Tests the users ability to spot the contrasts in colours
 * on a duochrome colour chart
 */
public class VTDuoChrome extends VTSingleChoiceTest implements ApplicationInterface {
	
	/**
	 * The image bitmap
	 */
	Bitmap mImageBitmap;
	
	/**
	 * Set up listeners and tracking page info
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// These run before super.onCreate, so the test type and questions are already set when the
		// superclass's onCreate runs.
		setTest(Test.DUOCHROME, true);
		setQuestionsAnswers(generateQuestions());
		StatsManager.registerPage("Duochrome", this);
		
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * Show a question, overridden so that we set the text and
	 * image included in each of the questions array
	 */
	@Override
	public void showQuestion() {
		
		Question q = getCurrentQuestion();
		ImageView questionImage = (ImageView)findViewById(R.id.question_image);
		// Unchecked cast. Every question built in generateQuestions carries a HashMap with a
		// "question" key.
		HashMap<String, Object> data = (HashMap<String, Object>)q.question;
		TextView questionText = (TextView)findViewById(R.id.question_text);
		questionText.setText((String)data.get("question"));
		
		// The same scaled bitmap is shown for every question.
		questionImage.setImageBitmap(mImageBitmap);		
		super.showQuestion();
	}
	
	/**
	 * Generate the questions and answers objects
	 * @return the questions and their answers
	 */
	public TestQuestionAnswer generateQuestions() {
		
		TestQuestionAnswer qas = new TestQuestionAnswer();
		Question question = new Question();
		question.question = new HashMap<String, Object>();
		((HashMap<String, Object>)question.question).put("question", "Do any circles apear darker");
		
		Dimension d = new Dimension(this);
		Bitmap bm = ((BitmapDrawable)getResources().getDrawable(R.drawable.duochrome_test)).getBitmap();
		// The bitmap is scaled to the screen width once here, not again for each question.
		mImageBitmap = BitmapUtils.resizeToWidth(bm, d.getScreenWidth());
		
		// Both entries are the same Question object, so they share one data map. Changing it
		// changes both questions.
		qas.questions = new Question[] { question, question };
		qas.answers = new Answer[] { 
				new Answer(1, new String[] { "Yes", "No" }),
				new Answer(1, new String[] { "Yes", "No" }),
		};
		
		return qas;
	}

	/**
	 * Wrong answers need no handling in this test
	 */
	@Override
	public void onWrongOptionPress(int buttonIndex) { }

}
