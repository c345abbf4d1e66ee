/*
 * Tests the coordination game, in which targets appear and must be tapped. One test waits for the
 * first target, taps it, taps the same spot again as a miss, and reads the results after the
 * 15-second round. Other tests check that random targets stay inside a 480x800 area, and that a
 * recreated activity shows only the directions dialog, both before play and after a finished game.
 * The last test fills the view's private hit list, miss count and live target list by reflection
 * and checks calculateScore against worked cases.
 */
package dev.pririvan.minigames.coordination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.Games;
import dev.pririvan.minigames.objects.ShadowBitmapSurfaceView;
import dev.pririvan.minigames.objects.Target;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "dev.pririvan.minigames", shadows = ShadowBitmapSurfaceView.class)
public class CoordinationGameTest {

    @Test
    public void tappingTargetRemovesItAndVibratesThenResultsAfter15Seconds() throws Exception {
        CoordinationGame game = Robolectric.buildActivity(CoordinationGame.class).setup().get();
        CoordinationView view = (CoordinationView) Games.view(game);
        Games.pressOk();
        Games.awaitFrames(2);
        // The first target comes 2 to 3.5 s after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Lets the loop thread draw once the target exists, before the list is read.
        Games.awaitFrames(3);
        List<Target> targets = targets(view);
        assertEquals(1, targets.size());
        Target target = targets.get(0);

        tap(view, target.getX(), target.getY());
        // The list is the view's own live field, so the removal shows through it without reading
        // it again.
        assertTrue(targets.isEmpty());
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        // No target is left at this point, so this tap counts as a miss.
        tap(view, target.getX(), target.getY()); // a miss

        // 50 + 2 a hit - 2 a miss - 1 a target left (0 or 1): 49 or 50, the 42..55 band.
        Dialog results = Games.finish(view, 12);
        assertEquals("At least you passed level 1.", Games.text(results, R.id.result_message));
        int value = Integer.parseInt(Games.text(results, R.id.bac_display));
        assertTrue(value >= 42 && value <= 55);
    }

    @Test
    public void randomTargetsLieWholeOnTheScreen() {
        for (int i = 0; i < 100; i++) {
            // With a third argument of 25, the centre must keep 25 px from each edge: x in 25..455
            // and y in 25..775.
            Target t = new Target(480, 800, 25);
            assertTrue(t.getX() + ", " + t.getY(), t.getX() >= 25 && t.getX() <= 455 && t.getY() >= 25 && t.getY() <= 775);
        }
    }

    @Test
    public void afterARecreateOnlyNewDirectionsShowAndStartTheGame() throws Exception {
        ActivityController<CoordinationGame> controller = Robolectric.buildActivity(CoordinationGame.class).setup();
        controller.recreate();
        onlyDirectionsShow();
        Games.pressOk();
        Games.awaitFrames(2);
        Games.finish(Games.view(controller.get()), 16);
        controller.recreate();
        onlyDirectionsShow();
    }

    private static void onlyDirectionsShow() {
        // Runs pending main-thread work so the dialogs opened by the new activity are showing.
        shadowOf(Looper.getMainLooper()).idle();
        Set<Dialog> showing = new HashSet<>();
        // Dialogs from the activity before the recreate stay in the shown list, so only those
        // still showing are counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                showing.add(dialog);
        assertEquals(1, showing.size());
        assertTrue(Games.text(showing.iterator().next(), R.id.gameDirectionsLbl).startsWith("Tap each target"));
    }

    private static void tap(CoordinationView view, float x, float y) {
        // Down time, event time and meta state are all 0; a single ACTION_DOWN is the whole tap
        // given to the view.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    @SuppressWarnings("unchecked")
    private static List<Target> targets(CoordinationView view) throws Exception {
        Field f = CoordinationView.class.getDeclaredField("targets");
        f.setAccessible(true);
        return (List<Target>) f.get(view);
    }

    @Test
    public void scoreIs50Plus2AHitLess2AMissAnd1ATargetLeftWithinZeroTo99() throws Exception {
        CoordinationView view = (CoordinationView) Games.view(Robolectric.buildActivity(CoordinationGame.class).setup().get());
        // { hits, misses, targets left, score }
        int[][] cases = { { 0, 0, 0, 50 }, { 20, 3, 4, 80 }, { 30, 0, 0, 99 }, { 0, 30, 5, 0 } };
        for (int[] c : cases) {
            // hit is a fresh list for each case, while left is the view's live list, cleared so
            // that targets from the previous case don't carry over.
            List<Target> hit = new ArrayList<>(), left = targets(view);
            left.clear();
            for (int i = 0; i < c[0]; i++)
                hit.add(new Target(0f, 0f, 1));
            for (int i = 0; i < c[2]; i++)
                left.add(new Target(0f, 0f, 1));
            Games.set(view, CoordinationView.class, "deadTargets", hit);
            Games.set(view, CoordinationView.class, "misses", c[1]);
            assertEquals(c[0] + " hits, " + c[1] + " misses, " + c[2] + " left", c[3], Games.score(view));
        }
    }

}
