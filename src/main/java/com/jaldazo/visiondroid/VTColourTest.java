/*
 * Runs the colour test as four multiple-choice questions without splitting by eye. Each question
 * shows one plate drawable, and its four answer strings are shuffled on every generateQuestions
 * run, with the correct index worked out again. Each wrong press records the pressed option's
 * index. showResults uses the base class's wrong counts to choose pass or fail, adds a note for
 * each recorded index to the description, computes the scores, flips to the results view and
 * passes the outcome to handleResults.
 */
package com.jaldazo.visiondroid;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.lib.ApplicationInterface;
import com.garmerex.lib.StatsManager;
import com.garmerex.lib.VTMultiChoiceTest;
import com.garmerex.obj.Test;
import com.garmerex.obj.TestQuestionAnswer;
import com.garmerex.obj.TestQuestionAnswer.Answer;
import com.garmerex.obj.TestText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import x.util.ArrayUtils;

public class VTColourTest extends VTMultiChoiceTest implements ApplicationInterface{

    /**
     * One entry per wrong press, holding the pressed option's index; repeats are kept, so the same
     * note can be added more than once.
     */
    private final ArrayList<Integer> mWrongAnswerIndex = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Test, questions and eye mode are all set before super.onCreate.
        setTest(Test.COLOUR_TEST,true);
        setQuestionsAnswers(generateQuestions());
        // Not eye dependent, so showResults takes the single-score branch.
        setEyeDependant(false);

        StatsManager.registerPage("ColourTest", this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void showQuestion(){
        // A fresh layout is built for each question and passed to the base class through
        // setQuestionView.
        LinearLayout questionView = new LinearLayout(this);

        //The question is the reference to the image. Create image view with that reference.
        TestQuestionAnswer.Question question = getCurrentQuestion();
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        img.setLayoutParams(layoutParams);
        // question.question holds a drawable resource id boxed as an Integer, set in
        // generateQuestions.
        img.setImageResource((Integer) question.question);

        //Set the question view content to be the image view.
        questionView.setGravity(Gravity.CENTER);

        questionView.addView(img);

        //Hand the question view to the base test.
        setQuestionView(questionView);

        super.showQuestion();
    }

    @Override
    public void showResults(){

        Button nextTestButton = (Button) findViewById(R.id.next_test_button);

        // Only the last test in Test order relabels the button: Test.get(6) is QUESTIONS, so for
        // COLOUR_TEST the label is not changed.
        if (Test.get(Test.size() - 1) == mTest) {
            nextTestButton.setText(R.string.view_results);
        }

        TextView passFailText = (TextView) findViewById(R.id.pass_fail_text);
        TextView leftEyeScoreText = (TextView) findViewById(R.id.left_eye);
        TextView rightEyeScoreText = (TextView) findViewById(R.id.right_eye);
        TextView resultDescText = (TextView) findViewById(R.id.result_description);
        ImageView resultTitle = (ImageView) findViewById(R.id.results_title);
        TestText testText = mTest.getTestText(this);

        // A wrong answer in either count slot means failed.
        passFailText.setText((mWrongAnswerCount[0] > 0 || mWrongAnswerCount[1] > 0) ? R.string.failed : R.string.passed);

        passFailText.setTextColor(Color.WHITE);


        resultTitle.setBackgroundResource((mWrongAnswerCount[0] > 0 || mWrongAnswerCount[1] > 0) ? R.drawable.holo_fail_bg_drawable : R.drawable.holo_pass_bg_drawable);
        onWindowFocusChanged(true);

        // The description starts from the test's long pass or long fail text.
        String descText = (mWrongAnswerCount[0] > 0 || mWrongAnswerCount[1] > 0) ? testText.longFail : testText.longPass;

        // Each recorded option index from 0 to 3 adds the matching note, so a wrong press on
        // option 2 adds colour_test_3; any other index adds nothing.
        for (int x : mWrongAnswerIndex) {
            switch (x) {
                case 0:
                    descText = descText + getString(R.string.colour_test_1);
                    break;
                case 1:
                    descText = descText + getString(R.string.colour_test_2);
                    break;
                case 2:
                    descText = descText + getString(R.string.colour_test_3);
                    break;
                case 3:
                    descText = descText + getString(R.string.colour_test_4);
                    break;
            }
        }

        resultDescText.setText(descText);

        // Per-eye score with 4 questions: half is 2, so each question is worth 50, and one wrong
        // answer gives 50 * (2 - 1) = 50%.
        int leftEyeScore = Math.round((100f / (mTestQuestions.size() / 2f)) * ((mTestQuestions.size() / 2) - mWrongAnswerCount[0]));
        int rightEyeScore = Math.round((100f / (mTestQuestions.size() / 2f)) * ((mTestQuestions.size() / 2) - mWrongAnswerCount[1]));
        // The single score uses only slot 0: with 4 questions each wrong answer costs 25, so one
        // wrong answer gives 75%.
        int bothEyesScore = Math.round((100f / mTestQuestions.size()) * (mTestQuestions.size() - mWrongAnswerCount[0]));

        // mEyeDependant was set false in onCreate, so only the left text view gets a line, showing
        // the single score.
        if (mEyeDependant) {
            leftEyeScoreText.setText(getResources().getString(R.string.left) + ": " + leftEyeScore + "%");
            rightEyeScoreText.setText(getResources().getString(R.string.right) + ": " + rightEyeScore + "%");
        } else {
            leftEyeScoreText.setText(getResources().getString(R.string.score) + ": " + bothEyesScore + "%");
        }

        // Take them to the results screen
        mViewFlipper.showNext();

        if (mEyeDependant){
            handleResults((mWrongAnswerCount[0] < 1), (mWrongAnswerCount[1] < 1), leftEyeScore, rightEyeScore);
        } else {
            // Without eye dependence, both sides get the same pass flag and score, both taken from
            // slot 0.
            handleResults((mWrongAnswerCount[0] < 1), (mWrongAnswerCount[0] < 1), bothEyesScore, bothEyesScore);
        }
    }

    @Override
    public void onWrongOptionPress(int optionIndex){
        // Records the index of the option pressed, which after shuffling is a screen position.
        mWrongAnswerIndex.add(optionIndex);
    }

    public TestQuestionAnswer generateQuestions(){

        TestQuestionAnswer questionAnswer = new TestQuestionAnswer();

        // Only the length of this array is used, and it sets the question count to 4; the correct
        // strings live in questionAnswers.
        String[] answers = new String[]{"12","8","29","6"};
        int[] questionDrawables = new int[]{R.drawable.colour_test_0,R.drawable.colour_test_1,R.drawable.colour_test_2,R.drawable.colour_test_3};

        ArrayList<TestQuestionAnswer.Answer> questionAnswers = new ArrayList<TestQuestionAnswer.Answer>();

        // The correct answer is listed first, at index 0, before shuffling; within each set all
        // four strings are distinct.
        questionAnswers.add(new TestQuestionAnswer.Answer(0,new Object[]{"12","21","2","1"}));
        questionAnswers.add(new TestQuestionAnswer.Answer(0,new Object[]{"8","3","6","4"}));
        questionAnswers.add(new TestQuestionAnswer.Answer(0,new Object[]{"29","80","70","0"}));
        questionAnswers.add(new TestQuestionAnswer.Answer(0,new Object[]{"6","3","4","5"}));

        // The sets are shuffled in place, so the same list comes back.
        questionAnswers = generateAnswers(questionAnswers);

        questionAnswer.answers = new TestQuestionAnswer.Answer[answers.length];
        questionAnswer.questions = new TestQuestionAnswer.Question[answers.length];
        for (int i=0;i<answers.length;i++) {
            questionAnswer.questions[i] = new TestQuestionAnswer.Question();
            // Plate i is paired with answer set i, so the drawable and answer orders must match.
            questionAnswer.questions[i].question = questionDrawables[i];
            questionAnswer.answers[i] = questionAnswers.get(i);
        }

        return questionAnswer;
    }

    public ArrayList<Answer> generateAnswers(ArrayList<Answer> answers) {

        //Loop through each answer and randomise the solutions & set the correct answer index.
        for (Answer answer : answers) {
            // The correct string is saved before shuffling. Arrays.asList is backed by the array,
            // so the shuffle reorders possibleAnswers itself. The index is then found again from
            // the string's new position; if "8" moves to slot 2, correctAnswerIndex becomes 2.
            String correctAnswer = (String)answer.possibleAnswers[answer.correctAnswerIndex];
            Collections.shuffle(Arrays.asList(answer.possibleAnswers));
            answer.correctAnswerIndex = ArrayUtils.indexOf(correctAnswer, answer.possibleAnswers);
        }

        return answers;
    }

}
