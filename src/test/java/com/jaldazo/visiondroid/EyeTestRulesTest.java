/*
 * Robolectric tests of rules that the eye-test screens share: storing a result merges it with
 * earlier results, quick repeated taps are dropped, and generated questions place distinct
 * choices. Each activity is built fully with setup(). The static Screens helpers click, idle,
 * shows and storedResult tap by visible text, let time pass, check the shown text and read a named
 * test's stored JSON array.
 */
package com.jaldazo.visiondroid;

import static com.jaldazo.visiondroid.Screens.click;
import static com.jaldazo.visiondroid.Screens.idle;
import static com.jaldazo.visiondroid.Screens.shows;
import static com.jaldazo.visiondroid.Screens.storedResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmerex.obj.TestQuestionAnswer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeTestRulesTest {

	@Test
	public void storingAResultReplacesThatTestsEntryAndKeepsTheOthers() throws Exception {
		VTDuoChrome duochrome = Robolectric.buildActivity(VTDuoChrome.class).setup().get();
		VTColourTest colour = Robolectric.buildActivity(VTColourTest.class).setup().get();
		// Colour Test is stored first, then Duochrome twice; only the last Duochrome values may
		// remain, and the Colour Test entry must survive.
		colour.handleResults(true, true, 100, 100);
		duochrome.handleResults(false, true, 0, 100);
		duochrome.handleResults(true, false, 100, 0);

		// The replaceAll drops a trailing number before comparing, e.g. "[true,false,{...},7]"
		// becomes "[true,false,{...}]".
		assertEquals("[true,false,{\"left\":100,\"right\":0}]",
				storedResult(duochrome, "Duochrome").toString().replaceAll(",\\d+]$", "]"));
		assertEquals(true, storedResult(duochrome, "Colour Test").getBoolean(0));
	}

	@Test
	public void pressesLessThanASecondApartOrDuringAToastAreIgnored() {
		VTQuestions questions = Robolectric.buildActivity(VTQuestions.class).setup().get();
		// After one second the first No counts; the second, with no time between, must be ignored,
		// leaving progress at 2/3.
		idle(1000);
		click(questions, "No");
		click(questions, "No");
		assertTrue(shows(questions, "2/3"));
		idle(1000);
		click(questions, "No");
		assertTrue(shows(questions, "3/3"));

		VTAstigmatism astigmatism = Robolectric.buildActivity(VTAstigmatism.class).setup().get();
		click(astigmatism, "Start test");
		// Two 2-second waits pass the two toasts that Start test shows.
		idle(2000);
		idle(2000);
		click(astigmatism, "No");
		idle(1000);
		// Pressed one second into the 2-second cover-left-eye toast, so it must have no effect,
		// which the 2/2 and Passed checks confirm.
		astigmatism.findViewById(R.id.answer_1).performClick();
		idle(1000);
		assertTrue(shows(astigmatism, "2/2"));
		click(astigmatism, "No");
		assertTrue(shows(astigmatism, "Passed"));
	}

	@Test
	public void generatedChoicesAreDistinctAndHoldTheAnswerWhereItSays() {
		VTVisualAcuity acuity = Robolectric.buildActivity(VTVisualAcuity.class).setup().get();
		// Twelve letters must be distinct single capitals, each matching its answer's correct
		// slot.
		TestQuestionAnswer letters = acuity.generateQuestions(12);
		HashSet<Object> asked = new HashSet<Object>();
		for (int index = 0; index < 12; index++) {
			asked.add(letters.questions[index].question);
			assertChoices(letters.answers[index], letters.questions[index].question);
			assertTrue(((String) letters.questions[index].question).matches("[A-Z]"));
		}
		assertEquals(12, asked.size());

		VTLogMAR pictures = Robolectric.buildActivity(VTLogMAR.class).setup().get();
		HashSet<Integer> answerSlots = new HashSet<Integer>();
		// Over 200 rounds of four choices, each slot 0 to 3 must turn up as the correct one; the
		// expected value cycles through 0 to 7.
		for (int round = 0; round < 200; round++) {
			TestQuestionAnswer.Answer choices = pictures.generateAnswers(4, round % 8);
			assertChoices(choices, round % 8);
			answerSlots.add(choices.correctAnswerIndex);
		}
		assertEquals(4, answerSlots.size());

		VTColourTest colour = Robolectric.buildActivity(VTColourTest.class).setup().get();
		TestQuestionAnswer plates = colour.generateQuestions();
		// Plates come in a fixed order with these correct numbers.
		List<String> numbers = Arrays.asList("12", "8", "29", "6");
		for (int index = 0; index < 4; index++) {
			assertChoices(plates.answers[index], numbers.get(index));
		}
	}

	/**
	 * Requires four distinct choices, with correctAnswerIndex pointing at the expected value.
	 */
	private static void assertChoices(TestQuestionAnswer.Answer answer, Object correct) {
		assertEquals(4, new HashSet<Object>(Arrays.asList(answer.possibleAnswers)).size());
		assertEquals(correct, answer.possibleAnswers[answer.correctAnswerIndex]);
	}
}
