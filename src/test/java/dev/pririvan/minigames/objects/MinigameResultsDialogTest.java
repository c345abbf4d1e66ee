/*
 * Tests the results dialog through a coordination game. After a finished round, Play Again
 * dismisses the dialog and starts a new loop thread while the activity stays open; the second
 * round then brings up a new dialog whose Exit finishes the activity. Another test calls the
 * dialog's private static message and value methods by reflection for every score from 0 to 99,
 * and also for 100.
 */
package dev.pririvan.minigames.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.coordination.CoordinationGame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "dev.pririvan.minigames", shadows = ShadowBitmapSurfaceView.class)
public class MinigameResultsDialogTest {

    @Test
    public void playAgainReplaysTheSameGameAndExitLeaves() throws Exception {
        CoordinationGame game = Robolectric.buildActivity(CoordinationGame.class).setup().get();
        GameView view = Games.view(game);
        Games.pressOk();
        Games.awaitFrames(2);
        Dialog first = Games.finish(view, 16);
        // The finished loop is kept so the test can tell that Play Again starts a new thread
        // rather than reusing it.
        GameLoopThread firstLoop = view.gameLoop;

        first.findViewById(R.id.btn_play_again).performClick();
        // Runs the work the click posted to the main thread before the dialog's state is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());
        assertNotSame(firstLoop, view.gameLoop);
        Games.awaitFrames(2);
        // Waiting for two new frames shows that the new loop thread is actually running.
        assertTrue(view.gameLoop.isAlive());
        assertFalse(game.isFinishing());

        Dialog second = Games.finish(view, 16);
        // Each round builds its own results dialog.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.findViewById(R.id.btn_exit).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void messageAndShownValueFollowTheScoresBand() throws Exception {
        Method message = MinigameResultsDialog.class.getDeclaredMethod("getResultMessage", int.class);
        Method value = MinigameResultsDialog.class.getDeclaredMethod("getRandomScoreValue", int.class);
        message.setAccessible(true);
        value.setAccessible(true);
        String[] bands = { "The cognitive effects are visible with this score.",
                "Tsk tsk, thought you would do better.", "You might want to sit the next few plays out.",
                "At least you passed level 1.", "A mediocre score considering the circumstances.",
                "An expert at this game is among us.", "You have mastered this game with ease." };
        for (int score = 0; score <= 99; score++) {
            // Bands are 14 wide, and the last runs to 100: a score of 30 is band 2 (28..41), and
            // 90 is capped at band 6 (84..100).
            int band = Math.min(score / 14, 6), low = band * 14, high = band == 6 ? 100 : low + 13;
            assertEquals("score " + score, bands[band], message.invoke(null, score));
            // The shown value is random, so each score is drawn 40 times to cover its range.
            for (int i = 0; i < 40; i++) {
                int shown = Integer.parseInt((String) value.invoke(null, score));
                assertTrue("score " + score + " shows " + shown, shown >= low && shown <= high);
            }
        }
        // 100 lies outside every band and gets the fallback message.
        assertEquals("invalid calculations", message.invoke(null, 100));
    }
}
