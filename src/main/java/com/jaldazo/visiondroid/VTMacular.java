package com.jaldazo.visiondroid;

import android.os.Bundle;

import com.garmerex.lib.GroupChoiceTest;
import com.garmerex.lib.StatsManager;
import com.garmerex.obj.Test;

import x.lib.Random;

/**
 * Twelve questions, each showing four letters with random size and opacity.
 */
public class VTMacular extends GroupChoiceTest {

	/**
	 * Store the possible text sizes for each of the six rows.
	 */
	int[] textSizes;
	
	/**
	 * Store the possible alpha values for the characters.
	 */
	float[] alphaValues;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTest(Test.MACULAR, true);

		// Raw values, not density-scaled as in VTLogMAR.
		textSizes = new int[] {75, 48, 35, 28, 22, 14};
		
		alphaValues = new float[]{0.075f, 0.17f, 0.3f, 0.5f, 0.8f, 1.0f};

		StatsManager.registerPage("MacularDegeneration", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected MacularDegenerationOption[] getOptionsForQuestionsAtIndex(int index) {
		Random random = new Random();
		
		// Generate a set of four characters with random sizes and alphas
		MacularDegenerationOption[] options = new MacularDegenerationOption[4];
		for(int i = 0; i < options.length; i++) {
			// Letter, size and opacity are each drawn independently, so letters and combinations
			// can repeat. 65 is the code of 'A', so a bound of 26 gives capital letters.
			options[i] = new MacularDegenerationOption(
												  (char) (random.nextInt(26) + 65), 
												  alphaValues[random.nextInt(alphaValues.length)],
												  textSizes[random.nextInt(textSizes.length)]);
		}
		
		return options;
	}

	@Override
	public int numberOfQuestions() {
		return 12;
	}
}
