/*
 * Tests the trivia game. The full run answers ten questions, getting 3 and 7 wrong; it finds the
 * right answer by computing the arithmetic questions and by looking up the others in the app's
 * trivia_questions.txt asset. It advances the clock 30 s before the last answer, then checks the
 * results and Exit. Other tests check that Exit stops the timer, that newQuestion replaces all
 * four answers, and that QuestionDatabase repeats no question until all have been asked, even
 * across a save, close and reopen. The last test sets the static right-answer count and the shared
 * GameView clock, then checks calculateScore.
 */
package dev.pririvan.minigames.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameView;
import dev.pririvan.minigames.objects.Games;
import dev.pririvan.minigames.objects.ShadowBitmapSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "dev.pririvan.minigames", shadows = ShadowBitmapSurfaceView.class)
public class TriviaGameTest {
    /**
     * The four answer radio buttons, scanned in order to choose one.
     */
    private static final int[] ANSWERS = { R.id.triviaAns1, R.id.triviaAns2, R.id.triviaAns3, R.id.triviaAns4 };

    @Test
    public void tenQuestionsCountedThenResultsAndExitLeaves() throws Exception {
        Map<String, String> bank = questionBank();
        TriviaGame game = Robolectric.buildActivity(TriviaGame.class).setup().get();
        Games.pressOk();

        // Next with nothing checked must only show the toast; the loop below still expects
        // question 1.
        game.findViewById(R.id.nextQuestionBtn).performClick();
        assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());

        for (int question = 1; question <= 10; question++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Quiz Question " + question + " of 10", Games.text(game, R.id.triviaHeading));
            // Questions 3 and 7 are answered wrong.
            assertEquals("Number right: " + (question - 1 - (question > 3 ? 1 : 0) - (question > 7 ? 1 : 0)),
                    Games.text(game, R.id.triviaScoreLbl));
            String text = Games.text(game, R.id.triviaQuestion), right = answer(bank, text);
            for (int id : ANSWERS) {
                RadioButton radio = game.findViewById(id);
                // The != makes the check pick the right answer normally, but on questions 3 and 7
                // the first answer that is not right.
                if (radio.getText().toString().equals(right) != (question == 3 || question == 7)) {
                    radio.setChecked(true);
                    break;
                }
            }
            // Advancing before the last answer makes the 30 s count toward the game's elapsed
            // time.
            if (question == 10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            game.findViewById(R.id.nextQuestionBtn).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // 99 - 10 s over 20 / 2 - 2 wrong x 5 = 84: the top band.
        Dialog results = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("You have mastered this game with ease.", Games.text(results, R.id.result_message));
        int value = Integer.parseInt(Games.text(results, R.id.bac_display));
        // The shown value is random within the top band, 84..100.
        assertTrue(value >= 84 && value <= 100);

        game.findViewById(R.id.exitQuizBtn).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void exitStopsTheTimerSoTheNextGameKeepsItsClock() throws Exception {
        TriviaGame game = Robolectric.buildActivity(TriviaGame.class).setup().get();
        Games.pressOk();
        game.findViewById(R.id.exitQuizBtn).performClick();
        // Real sleeps of over a second give any timer still left running the chance to fire, both
        // before and after the clock is set.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        Games.played(60);
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // 1000 + 60 x 1000 = 61000: the end time that Games.played wrote must survive, so nothing
        // has rewritten it after Exit.
        assertEquals(61000L, (long) ReflectionHelpers.getStaticField(GameView.class, "gameEndTime"));
    }

    @Test
    public void newQuestionReplacesTheFourAnswers() {
        NormalQuestion question = new NormalQuestion("Q1", "a", "b", "c", "d", 0);
        question.newQuestion("Q2", "e", "f", "g", "h", 2);
        assertEquals(java.util.Arrays.asList("e", "f", "g", "h"), question.answers);
    }

    /** The right answer: computed for a math question, else the app's own from its question file. */
    private static String answer(Map<String, String> bank, String question) {
        String[] p = question.split(" ");
        // A question such as "12 / 5 = ?" splits into five tokens with a one-character operator;
        // integer division gives "2". Any other operator falls to division.
        if (p.length == 5 && p[4].equals("?") && p[1].length() == 1) {
            int x = Integer.parseInt(p[0]), y = Integer.parseInt(p[2]);
            switch (p[1]) {
                case "+": return "" + (x + y);
                case "-": return "" + (x - y);
                case "*": return "" + (x * y);
                default: return "" + (x / y);
            }
        }
        // Fails with the question text when a non-arithmetic question is not in the asset.
        assertTrue(question, bank.containsKey(question));
        return bank.get(question);
    }

    private static Map<String, String> questionBank() throws Exception {
        Map<String, String> bank = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("trivia_questions.txt")));
        // Each line is "question|answer"; the pipe is escaped because split takes a regex, and a
        // later line with the same question replaces an earlier one.
        for (String line; (line = in.readLine()) != null; )
            bank.put(line.split("\\|")[0], line.split("\\|")[1]);
        return bank;
    }

    @Test
    public void askedQuestionsRepeatOnlyAfterAllAreAskedAcrossSessions() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        RadioButton a = new RadioButton(context), b = new RadioButton(context),
                c = new RadioButton(context), d = new RadioButton(context);
        TextView text = new TextView(context);
        QuestionDatabase db = new QuestionDatabase(context).open();
        int rows = db.getNumTriviaQuestions();
        // At least 20 rows, so the five asked first are well short of a full round.
        assertTrue(rows >= 20);
        Set<String> asked = new HashSet<>();
        for (int i = 0; i < 5; i++)
            asked.add(db.getQuestion(a, b, c, d, text).getQuestString());
        // Saved before closing, so the reopened database knows which five were already asked.
        db.saveAskedQuestions();
        db.close();

        db = new QuestionDatabase(context).open();
        assertEquals(rows, db.getNumTriviaQuestions());
        // The remaining rows - 5 draws must complete the set with no question from the first
        // session repeated.
        for (int i = 5; i < rows; i++)
            asked.add(db.getQuestion(a, b, c, d, text).getQuestString());
        assertEquals(rows, asked.size());
        // Then a new round of all of them.
        asked.clear();
        // Once every question has been asked, a new round must again give each one exactly once.
        for (int i = 0; i < rows; i++)
            asked.add(db.getQuestion(a, b, c, d, text).getQuestString());
        assertEquals(rows, asked.size());
        db.close();
    }

    @Test
    public void scoreFallsWithTimeAndWithAPenaltyGrowingWithWrongAnswers() throws Exception {
        GameView view = Games.view(Robolectric.buildActivity(TriviaGame.class).setup().get());
        // { right answers, seconds, score }
        int[][] cases = { { 10, 12, 99 }, { 7, 30, 73 }, { 6, 20, 71 }, { 4, 20, 51 }, { 3, 20, 36 }, { 1, 20, 0 } };
        for (int[] c : cases) {
            // numCorrect is static, so the target is null; Games.played also writes static times,
            // so each case fully replaces the previous one.
            Games.set(null, TriviaView.class, "numCorrect", c[0]);
            Games.played(c[1]);
            assertEquals(c[0] + " right in " + c[1] + " s", c[2], Games.score(view));
        }
    }
}
