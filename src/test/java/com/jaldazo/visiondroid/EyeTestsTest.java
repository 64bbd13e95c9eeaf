/*
 * Walks through each eye-test screen the way a user would: tap Start, wait out toasts by letting
 * time pass with idle, answer by tapping visible labels or ids, then check the shown scores, the
 * JSON array stored under the test's name, and which activity Next test starts. Eye tests ask the
 * first half while the right eye is covered, show a cover-left-eye toast for 2 seconds, and then
 * ask the second half. The expected percentages are rounded whole numbers, e.g. 5 of 6 gives 83.
 */
package com.jaldazo.visiondroid;

import static com.jaldazo.visiondroid.Screens.click;
import static com.jaldazo.visiondroid.Screens.idle;
import static com.jaldazo.visiondroid.Screens.shows;
import static com.jaldazo.visiondroid.Screens.startedActivity;
import static com.jaldazo.visiondroid.Screens.storedResult;
import static com.jaldazo.visiondroid.Screens.toastShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeTestsTest {

	@Test
	public void startAllTestsShowsTheEyeToastThenOpensVisualAcuity() {
		// The toast text is checked at once; after 2 seconds it is gone and VTVisualAcuity has
		// been started.
		VTMain main = Robolectric.buildActivity(VTMain.class).setup().get();
		click(main, "Complete all tests");
		assertEquals("Starting all the tests", toastShowing());
		idle(2000);
		assertNull(toastShowing());
		assertEquals(VTVisualAcuity.class.getName(), startedActivity(main));
	}

	@Test
	public void visualAcuityAsksTwelveLettersSixPerEyeAndStoresEachEyesResult() throws Exception {
		VTVisualAcuity test = Robolectric.buildActivity(VTVisualAcuity.class).setup().get();
		assertTrue(shows(test, test.getString(R.string.visual_acuity_how)));
		startAfterTheToasts(test);

		ViewFlipper flipper = (ViewFlipper) test.findViewById(R.id.flipper);
		for (int question = 0; question < 12; question++) {
			// Six questions per eye, so index 6 is where the cover-left-eye toast appears.
			if (question == 6) {
				assertEquals("Cover your left eye", toastShowing());
				idle(2000);
			}
			assertEquals((question + 1) + "/12", ((TextView) test.findViewById(R.id.progress)).getText().toString());
			// Reads the letter from the first child of the first child of the question view, the
			// layout this test depends on.
			String letter = ((TextView) ((ViewGroup) ((ViewGroup) test.findViewById(R.id.question)).getChildAt(0)).getChildAt(0)).getText().toString();
			// The answer flipper stays on child 0 through 1.9 seconds, and the tap comes at 2
			// seconds.
			assertEquals(0, flipper.getDisplayedChild());
			idle(1900);
			assertEquals(0, flipper.getDisplayedChild());
			idle(100);
			// Index 3 is among the first six, asked while the right eye is covered, so Not sure
			// there gives Left 5/6 = 83% and Right 100%.
			click(test, question == 3 ? "Not sure" : letter);
		}

		assertTrue(shows(test, "Failed"));
		assertTrue(shows(test, "Left: 83%"));
		assertTrue(shows(test, "Right: 100%"));
		JSONArray result = storedResult(test, "Adult Visual Acuity");
		assertEquals(false, result.getBoolean(0));
		assertEquals(true, result.getBoolean(1));
		assertEquals(83, result.getJSONObject(2).getInt("left"));
		click(test, "Next test");
		assertEquals(VTAstigmatism.class.getName(), startedActivity(test));
	}

	@Test
	public void childVisualAcuityShowsTwelveShrinkingPicturesWithFourPictureChoices() throws Exception {
		VTLogMAR test = Robolectric.buildActivity(VTLogMAR.class).setup().get();
		startAfterTheToasts(test);
		// The picture test hides the button row, so answers are tapped as images answer_image_1 to
		// answer_image_4.
		assertEquals(View.GONE, test.findViewById(R.id.button_container).getVisibility());

		for (int question = 0; question < 12; question++) {
			if (question == 6) {
				idle(2000);
			}
			View picture = ((ViewGroup) ((ViewGroup) test.findViewById(R.id.question)).getChildAt(0)).getChildAt(0);
			// Widths halve each question from 512 to 16 and restart for the second eye, e.g.
			// question 8 gives 8 % 6 = 2, width 128.
			assertEquals(new int[] {512, 256, 128, 64, 32, 16}[question % 6], picture.getLayoutParams().width);
			idle(2000);
			// correctAnswerIndex counts from 0 while the image ids start at 1, hence the +1.
			int answer = test.getCorrectAnswer().correctAnswerIndex + 1;
			ImageView choice = (ImageView) test.findViewById(test.getResources().getIdentifier("answer_image_" + answer, "id", test.getPackageName()));
			assertEquals(View.VISIBLE, choice.getVisibility());
			choice.performClick();
		}

		JSONArray result = storedResult(test, "Child Visual Acuity");
		assertEquals(true, result.getBoolean(0));
		assertEquals(true, result.getBoolean(1));
	}

	@Test
	public void astigmatismAsksOncePerEyeAndStoresEachEyesResult() throws Exception {
		VTAstigmatism test = Robolectric.buildActivity(VTAstigmatism.class).setup().get();
		startAfterTheToasts(test);
		assertTrue(shows(test, "Do any lines apear darker?"));
		// No for the first eye and Yes for the second give Left 100% and Right 0%.
		click(test, "No");
		assertEquals("Cover your left eye", toastShowing());
		idle(2000);
		click(test, "Yes");

		assertTrue(shows(test, "Left: 100%"));
		assertTrue(shows(test, "Right: 0%"));
		JSONArray result = storedResult(test, "Astigmatism");
		assertEquals(true, result.getBoolean(0));
		assertEquals(false, result.getBoolean(1));
		click(test, "Next test");
		assertEquals(VTDuoChrome.class.getName(), startedActivity(test));
	}

	@Test
	public void duochromeShowsItsChartAndPassesWhenNoCirclesLookDarker() throws Exception {
		VTDuoChrome test = Robolectric.buildActivity(VTDuoChrome.class).setup().get();
		startAfterTheToasts(test);
		assertTrue(shows(test, "Do any circles apear darker"));
		// The chart image is expected at exactly the screen width in pixels.
		assertEquals(test.getResources().getDisplayMetrics().widthPixels,
				((ImageView) test.findViewById(R.id.question_image)).getDrawable().getIntrinsicWidth());
		click(test, "No");
		idle(2000);
		click(test, "No");

		assertTrue(shows(test, "Passed"));
		assertEquals(true, storedResult(test, "Duochrome").getBoolean(1));
		click(test, "Next test");
		assertEquals(VTColourTest.class.getName(), startedActivity(test));
	}

	@Test
	public void colourTestScoresFourPlatesAndAddsEachMissedPlatesText() throws Exception {
		VTColourTest test = Robolectric.buildActivity(VTColourTest.class).setup().get();
		click(test, "Start test");
		// The colour test starts with no eye-cover toasts.
		assertNull(toastShowing());
		// The second plate's correct number is 8, so answering 3 misses one of four (75%) and
		// appends colour_test_2 to the failure text.
		String[] seen = {"12", "3", "29", "6"};
		for (String number : seen) {
			idle(2000);
			click(test, number);
		}

		assertTrue(shows(test, "Score: 75%"));
		assertTrue(shows(test, test.getString(R.string.colour_test_fail_test_long) + test.getString(R.string.colour_test_2)));
		JSONArray result = storedResult(test, "Colour Test");
		assertEquals(false, result.getBoolean(0));
		assertEquals(75, result.getJSONObject(2).getInt("right"));
		click(test, "Next test");
		assertEquals(VTQuestions.class.getName(), startedActivity(test));
	}

	@Test
	public void questionsGiveAFailureMessagePerWrongAnswerThenLeadToTheResults() throws Exception {
		VTQuestions test = Robolectric.buildActivity(VTQuestions.class).setup().get();
		assertTrue(shows(test, "1/3"));
		// Presses less than a second apart are ignored.
		idle(1000);
		// Yes is the only wrong answer: it alone adds questions_question_1_fail and leaves 2 of 3
		// = 67%; 1.1-second gaps clear the one-second minimum.
		click(test, "Yes");
		idle(1100);
		click(test, "No");
		idle(1100);
		click(test, "No");

		assertTrue(shows(test, "Warning"));
		assertTrue(shows(test, "Score: 67%"));
		assertTrue(shows(test, "Your test results indicated the following problems:\n\n"
				+ test.getString(R.string.questions_question_1_fail) + "\n\n"));
		assertEquals(false, storedResult(test, "Questions").getBoolean(1));
		click(test, "View results");
		assertEquals(VTResultsView.class.getName(), startedActivity(test));
	}

	@Test
	public void macularCountsARowRightOnlyWithAllFourLettersPicked() throws Exception {
		VTMacular test = Robolectric.buildActivity(VTMacular.class).setup().get();
		assertTrue(shows(test, "Macular Degeneration"));
		startAfterTheToasts(test);

		for (int row = 0; row < 12; row++) {
			if (row == 6) {
				assertEquals("Cover your left eye", toastShowing());
				idle(2000);
			}
			// Row 0 picks only three letters, so the first eye gets 5 of 6 rows = 83%.
			for (int letter = 1; letter <= (row == 0 ? 3 : 4); letter++) {
				test.findViewById(test.getResources().getIdentifier("answer_" + letter, "id", test.getPackageName())).performClick();
			}
			if (row == 1) {
				// Unpicking and picking again leaves four picked.
				test.findViewById(R.id.answer_2).performClick();
				test.findViewById(R.id.answer_2).performClick();
			}
			click(test, "Next");
		}

		assertTrue(shows(test, "Left: 83%"));
		JSONArray result = storedResult(test, "Macular Degeneration");
		assertEquals(false, result.getBoolean(0));
		assertEquals(true, result.getBoolean(1));
		click(test, "Next test");
		// The macular test leads on to VTVisualAcuity.
		assertEquals(VTVisualAcuity.class.getName(), startedActivity(test));
	}

	/** Taps Start, then waits through the cover-right-eye and arm's-length toasts, 2 s each. */
	private static void startAfterTheToasts(Activity test) {
		click(test, "Start test");
		assertEquals("Cover your right eye", toastShowing());
		idle(2000);
		assertEquals("Hold the phone at arm's length", toastShowing());
		idle(2000);
		// No toast remains, so the first question can now be answered.
		assertNull(toastShowing());
	}
}
