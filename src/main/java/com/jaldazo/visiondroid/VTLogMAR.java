package com.jaldazo.visiondroid;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;
import com.garmerex.lib.VTMultiChoiceTest;
import com.garmerex.obj.Test;
import com.garmerex.obj.TestQuestionAnswer;
import com.garmerex.obj.TestQuestionAnswer.Answer;
import com.garmerex.obj.TestQuestionAnswer.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import x.lib.Dimension;
import x.lib.Random;

/**
 * A multiple-choice test that shows one picture per question at a shrinking size and asks the user
 * to pick the same picture from four smaller options.
 */
public class VTLogMAR extends VTMultiChoiceTest implements ApplicationInterface, OnClickListener {
	/**
	 * Question images.
	 */
	private static final List<String> images;
	static {
		List<String> tmpImages = new ArrayList<String>();
		tmpImages.add("ic_logmar_apple");
		tmpImages.add("ic_logmar_cup");
		tmpImages.add("ic_logmar_fish");
		tmpImages.add("ic_logmar_house");
		tmpImages.add("ic_logmar_clock");
		tmpImages.add("ic_logmar_duck");
		tmpImages.add("ic_logmar_sock");
		tmpImages.add("ic_logmar_van");

		// Questions and answer options store indexes into this list, so reordering it changes
		// every generated question. Each name also needs a matching "_small" drawable.
		images = Collections.unmodifiableList(tmpImages);
	}

	/**
	 * The size of the images in pixels that correspond to the questions.
	 */
	private static final int[] imageSizes = {512, 256, 128, 64, 32, 16, 512, 256, 128, 64, 32, 16};

	/**
	 * Text sizes in pixels, scaled to the screen density.
	 */
	int[] textSizes;

	/**
	 * Store the image index shown for each question.
	 */
	private ArrayList<Integer> questionImageIndex;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTest(Test.LOGMAR, true);

		// Twelve questions match the twelve entries of imageSizes, which showQuestion indexes by
		// question number. More questions would run past that array.
		this.setQuestionsAnswers(this.generateQuestions(12));

		StatsManager.registerPage("LogMAR", this);

		Dimension mDimension = new Dimension(this);
		textSizes = new int[]{mDimension.densityPixel(75), mDimension.densityPixel(48), mDimension.densityPixel(30), mDimension.densityPixel(20), mDimension.densityPixel(14), mDimension.densityPixel(7)};

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTest() {
		super.initTest();

		// Hides the row holding the fifth answer button by taking its grandparent. This depends on
		// answer_5 sitting two levels inside that row.
		View notSureButton = this.findViewById(R.id.answer_5);
		ViewParent parent = notSureButton.getParent().getParent();
		((ViewGroup) parent).setVisibility(View.GONE);

	}

	@Override
	public void showQuestion() {
		LinearLayout questionView = new LinearLayout(this);

		int questionIndex = this.getQuestionIndex();
		ImageView image = new ImageView(this);
		// Size follows question order: it halves from 512 to 16 pixels, then starts over at 512
		// for questions seven to twelve.
		LayoutParams params = new LayoutParams(imageSizes[questionIndex], imageSizes[questionIndex]);
		params.gravity = Gravity.CENTER;
		image.setLayoutParams(params);
		int resourceId = this.getResources().getIdentifier(images.get(this.questionImageIndex.get(questionIndex)), "drawable", this.getPackageName());
		image.setImageResource(resourceId);
		questionView.setGravity(Gravity.CENTER);
		questionView.addView(image);
		setQuestionView(questionView);

		super.showQuestion();
	}

	@Override
	public void showOptions() {
		TestQuestionAnswer.Answer answers = this.mTestQuestions.answers[this.mQuestionIndex];
		for(int index = 0; index < answers.possibleAnswers.length; index++) {

			// Answer views are looked up as answer_image_1, answer_image_2 and so on. An id that
			// does not exist resolves to no view and is skipped.
			String idString = "answer_image_" + (index + 1);
			ImageView answerImage = (ImageView)this.findViewById(this.getResources().getIdentifier(idString, "id", this.getPackageName()));

			if(answerImage != null) {
				answerImage.setVisibility(View.VISIBLE);
				answerImage.setOnClickListener(this);

				// Options hold Integer indexes into images, not resource ids.
				String resourceName = images.get((Integer) answers.possibleAnswers[index]);
				answerImage.setImageResource(this.getResources().getIdentifier(resourceName + "_small", "drawable", this.getPackageName()));

			}
		}

		// Show the next layout
		mViewFlipper.showNext();
	}

	/**
	 * Generate the questions as well as the corresponding options for each of the 
	 * questions.
	 */
	public TestQuestionAnswer generateQuestions(int limit) {
		TestQuestionAnswer questionAnswers = new TestQuestionAnswer();

		// Store all the answers and questions.
		this.questionImageIndex = new ArrayList<Integer>();
		ArrayList<TestQuestionAnswer.Answer> answers = new ArrayList<TestQuestionAnswer.Answer>();

		int index;
		// Each question picks its image independently, so the same picture can appear in several
		// questions.
		for (index = 0; index < limit; index++) {
			Random random = new Random();
			Integer questionIndex = random.nextInt(images.size());
			this.questionImageIndex.add(questionIndex);

			Answer answer = this.generateAnswers(4, questionIndex);
			answers.add(answer);
		}

		questionAnswers.answers = new TestQuestionAnswer.Answer[limit];
		questionAnswers.questions = new TestQuestionAnswer.Question[limit];

		//Set the answers and questions into the instance of TestQuestionAnswer
		for(index = 0; index < limit; index ++) {
			questionAnswers.questions[index] = new Question();
			questionAnswers.questions[index].question = questionImageIndex.get(index);
			questionAnswers.answers[index] = answers.get(index);
		}

		return questionAnswers;
	}

	/**
	 * Generate the answers corresponding to a single question.
	 * 
	 * @param limit The number of answers to generate
	 * @return An Answer object which includes all the answers inside
	 */
	public Answer generateAnswers(int limit, Integer correctAnswer) {
		ArrayList<Integer> usedIndexes = new ArrayList<Integer>();
		usedIndexes.add(correctAnswer);

		Answer answer = new Answer();
		answer.possibleAnswers = new Object[limit];

		Random answerPlace = new Random();
		// The correct option's slot is chosen first so the loop below can step around it. With
		// four options the bound passed here is 4, so any slot can hold it.
		int correctAnswerPlace = answerPlace.nextInt(limit);
		answer.possibleAnswers[correctAnswerPlace] = correctAnswer;
		answer.correctAnswerIndex = correctAnswerPlace;

		// Fill in the possible answers, remember to exclude the 
		// correct one.
		int realIndex = 0;
		for (int index = 0; index < limit - 1; index++) {
			// If we have a clash of index, advance along.
			if (realIndex == answer.correctAnswerIndex) realIndex ++;

			Random random = new Random();
			int imageIndex = random.nextInt(images.size());

			// This rejects repeats of the correct image or of an earlier option. Raising limit
			// adds one more pass while realIndex stays put, so the same slot is retried. The loop
			// only ends if images holds at least as many pictures as there are options.
			if(usedIndexes.contains(imageIndex)) {
				// This index as been used already, reprocess the current answer.
				limit++;
				continue;
			}
			usedIndexes.add(imageIndex);

			answer.possibleAnswers[realIndex] = imageIndex;
			realIndex ++;
		}

		return answer;
	}

	@Override
	public void onClick(View v) {
		this.onOptionPress(v);
	}

}
