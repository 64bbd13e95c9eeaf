package com.jaldazo.visiondroid;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;
import com.garmerex.lib.VTMultiChoiceTest;
import com.garmerex.obj.Test;
import com.garmerex.obj.TestQuestionAnswer;

import java.util.ArrayList;

import x.lib.Dimension;
import x.lib.Random;
import x.ui.XUITextView;

/**
 * Visual Acuity test screen
 */
public class VTVisualAcuity extends VTMultiChoiceTest implements ApplicationInterface{
	
	/** Text sizes for questions */
	int textSizes[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Set the test type
		this.setTest(Test.VISUAL_ACUITY, true);
		//Set the question and answers
		this.setQuestionsAnswers(generateQuestions(12));
		
		//Log a page view
		StatsManager.registerPage("VisualAcuityShort",this);
		
		//Get the dimension
		Dimension mDimension = new Dimension(this);
		//Setup text sizes
		textSizes = new int[]{mDimension.densityPixel(75),mDimension.densityPixel(48),mDimension.densityPixel(30),mDimension.densityPixel(20),mDimension.densityPixel(14),mDimension.densityPixel(7)};
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void showQuestion() {
		//Create a layout to hold the text
		LinearLayout questionView = new LinearLayout(this);
		//Get the correct answer
		TestQuestionAnswer.Answer answer = getCorrectAnswer();
		//Create a TextView to display the correct answer
		XUITextView text = new XUITextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		text.setLayoutParams(params);
		text.setText(answer.possibleAnswers[answer.correctAnswerIndex].toString());
		text.setGravity(Gravity.CENTER);
		
		//Set the font size
		int questionIndex = getQuestionIndex();
		// Questions 0 to 5 use sizes 0 to 5, and questions 6 to 11 reuse them, so question 8 gets
		// size 2. Any index above 11 would run past textSizes, so no more than 12 questions can be
		// shown.
		if(questionIndex > 5){
			questionIndex = questionIndex - 6;
		}
		
		text.setTextSize(textSizes[questionIndex]);
		text.setTextColor(Color.BLACK);
		text.setTextStyle(Typeface.BOLD);
		
		//Add this text view to the layout
		questionView.setGravity(Gravity.CENTER);
		questionView.addView(text);
		//Set the layout for the main test view
		setQuestionView(questionView);

		super.showQuestion();
	}
	
	/**
	 * Generates the questions and answers
	 * @param limit The number of questions to generate
	 * @return The generated questions and answers
	 */
	public TestQuestionAnswer generateQuestions(int limit){
		// Keeps the requested count, because limit grows by one for each duplicate letter drawn.
		int questionCount = limit;
		TestQuestionAnswer questionAnswers = new TestQuestionAnswer();
		ArrayList<String> questions = new ArrayList<String>();
		ArrayList<TestQuestionAnswer.Answer> answers = new ArrayList<TestQuestionAnswer.Answer>();
		
		for(int i = 0; i < limit; i++){
			//Get a letter
			char letter = (char) new Random().nextInt(65, 90);
			//If this letter has already been used then increase the limit and
			//try again
			if(questions.contains(""+letter)){
				// Retrying until a new letter appears means the random range must hold at least
				// limit distinct letters, or this loop never ends.
				limit++;
			}else{
				//Add the letter to the list of used letters
				questions.add(""+letter);
				//Generate the answers for this question
				TestQuestionAnswer.Answer answer = generateAnswers(4,""+letter);
				answers.add(answer);
			}
		}
		
		//Setup the answers
		questionAnswers.answers = new TestQuestionAnswer.Answer[questionCount];
		//Setup the questions
		questionAnswers.questions = new TestQuestionAnswer.Question[questionCount];
		for(int i = 0; i < questionCount; i++){
			//Add the question
			questionAnswers.questions[i] = new TestQuestionAnswer.Question();
			questionAnswers.questions[i].question = questions.get(i);
			//Add the answers
			questionAnswers.answers[i] = answers.get(i);
		}
		
		return questionAnswers;
	}
	
	/**
	 * Generates the possible answers 
	 * @param limit The number of possible answers
	 * @param correctAnswer The correct answer to place among them
	 * @return The generated answer
	 */
	public TestQuestionAnswer.Answer generateAnswers(int limit,String correctAnswer){
		ArrayList<Character> usedLetters = new ArrayList<Character>();
		// Seeding with the correct letter keeps every other choice different from it and from each
		// other.
		usedLetters.add(correctAnswer.charAt(0));
		TestQuestionAnswer.Answer answer = new TestQuestionAnswer.Answer();
		answer.possibleAnswers = new Object[limit];
		Random answerPlace = new Random();
		// The correct answer's slot is fixed first, and the loop below fills the remaining slots
		// around it.
		int correctAnswerPlace = answerPlace.nextInt(limit-1);
		answer.possibleAnswers[correctAnswerPlace] = correctAnswer;
		answer.correctAnswerIndex = correctAnswerPlace;
		int realIndex = 0;
		for(int i = 0; i < limit; i++){
			
			// Skips the correct answer's slot; with four slots and the answer at 1, the letters go
			// into 0, 2 and 3.
			if(realIndex == correctAnswerPlace){
				realIndex++;
			}
			
			// Checked against the array length rather than limit, because limit grows on
			// duplicates while the array does not.
			if(realIndex >= answer.possibleAnswers.length){
				break;
			}
			
			char letter = (char) new Random().nextInt(65, 90);
			if(usedLetters.contains(letter)){
				limit++;	
			}else{
				usedLetters.add(letter);
				answer.possibleAnswers[realIndex] = ""+letter;
				realIndex++;
			}
		}
		
		
		return answer;
	}

}
