/*
 * Plays the alphabet game through its grid. Tiles are found by looking up the drawable in
 * AlphabetView's current image array, because a wrong tap reshuffles the grid and found letters
 * leave it. The results dialog and the score come from the Games helper. The score is 99 minus 3.5
 * for each wrong tile and for each second over 15, kept within 0..99, with a .5 remainder dropped.
 * For example, 2 wrong tiles in 20 s gives 99 - 7 × 3.5 = 74.5, asserted as 74.
 */
package dev.pririvan.minigames.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.Games;
import dev.pririvan.minigames.objects.ShadowBitmapSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "dev.pririvan.minigames", shadows = ShadowBitmapSurfaceView.class)
public class AlphabetGameTest {
    /**
     * Letter drawables in alphabetical order, so index 0 is A and index 25 is Z.
     */
    private static final int[] LETTERS = { R.drawable.alpha_a, R.drawable.alpha_b, R.drawable.alpha_c,
            R.drawable.alpha_d, R.drawable.alpha_e, R.drawable.alpha_f, R.drawable.alpha_g,
            R.drawable.alpha_h, R.drawable.alpha_i, R.drawable.alpha_j, R.drawable.alpha_k,
            R.drawable.alpha_l, R.drawable.alpha_m, R.drawable.alpha_n, R.drawable.alpha_o,
            R.drawable.alpha_p, R.drawable.alpha_q, R.drawable.alpha_r, R.drawable.alpha_s,
            R.drawable.alpha_t, R.drawable.alpha_u, R.drawable.alpha_v, R.drawable.alpha_w,
            R.drawable.alpha_x, R.drawable.alpha_y, R.drawable.alpha_z };

    @Test
    public void tappingAToZInOrderShowsResults() throws Exception {
        AlphabetGame game = Robolectric.buildActivity(AlphabetGame.class).setup().get();
        GridView grid = game.findViewById(R.id.alhpabetGrid);
        assertEquals(26, grid.getAdapter().getCount());
        Games.pressOk();

        // A wrong tile reshuffles the grid and counts against the score.
        Integer[] before = AlphabetView.getImageArray().clone();
        tap(grid, R.drawable.alpha_b);
        assertTrue(Arrays.asList(AlphabetView.getImageArray()).containsAll(Arrays.asList(before)));
        tap(grid, R.drawable.alpha_a);
        assertEquals("Letters found: A ", Games.text(game, R.id.alphabetLettersLbl));
        // A found letter is removed from the image array.
        assertTrue(Arrays.asList(AlphabetView.getImageArray()).indexOf(R.drawable.alpha_a) < 0);

        // 20 s pass; the timer label counts them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The timer label is updated through posted work, so the test polls for up to 30 rounds of
        // 100 ms of real time, idling the looper each round.
        for (int i = 0; i < 30 && !Games.text(game, R.id.alphabetTimerLbl).equals("20 s"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("20 s", Games.text(game, R.id.alphabetTimerLbl));
        // Starts at index 1 because A has already been found.
        for (int letter = 1; letter < 26; letter++)
            tap(grid, LETTERS[letter]);
        assertTrue(Games.text(game, R.id.alphabetLettersLbl).endsWith("X Y Z "));

        // 99 - (1 wrong + 5 s over 15) x 3.5 = 78: the 70..83 band.
        Dialog results = Games.finish(Games.view(game), 0);
        assertEquals("An expert at this game is among us.", Games.text(results, R.id.result_message));
        int value = Integer.parseInt(Games.text(results, R.id.bac_display));
        // The score is checked against the whole band the message stands for, not the exact value
        // 78.
        assertTrue(value >= 70 && value <= 83);
    }

    @Test
    public void aTapAfterZBeforeTheResultsShowIsIgnored() throws Exception {
        AlphabetGame game = Robolectric.buildActivity(AlphabetGame.class).setup().get();
        GridView grid = game.findViewById(R.id.alhpabetGrid);
        Games.pressOk();
        for (int letter : LETTERS)
            tap(grid, letter);
        // An extra click after Z counts neither as a wrong tile nor as a new letter.
        grid.performItemClick(null, 0, 0);
        // No wrong tile and no time over 15 s: 99.
        Dialog results = Games.finish(Games.view(game), 0);
        assertEquals("You have mastered this game with ease.", Games.text(results, R.id.result_message));
    }

    private static void tap(GridView grid, int tile) {
        int position = Arrays.asList(AlphabetView.getImageArray()).indexOf(tile);
        grid.performItemClick(null, position, position);
    }

    @Test
    public void scoreLoses3AndAHalfAWrongTileOrSecondOver15WithinZeroTo99() throws Exception {
        AlphabetView view = (AlphabetView) Games.view(Robolectric.buildActivity(AlphabetGame.class).setup().get());
        // { wrong tiles, seconds, score }
        int[][] cases = { { 0, 10, 99 }, { 0, 16, 95 }, { 2, 20, 74 }, { 10, 30, 11 }, { 20, 30, 0 } };
        for (int[] c : cases) {
            // The wrong count is written straight into the view's field and the elapsed seconds
            // through Games.played, so no tiles need to be tapped.
            Games.set(view, AlphabetView.class, "numWrongHits", c[0]);
            Games.played(c[1]);
            assertEquals(c[0] + " wrong in " + c[1] + " s", c[2], Games.score(view));
        }
    }

}
