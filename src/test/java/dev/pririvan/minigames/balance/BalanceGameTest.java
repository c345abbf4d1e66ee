/*
 * Tests the balance game under Robolectric. The first test registers a fake accelerometer, starts
 * the game, then reads the ring and ball positions from the view by reflection and sends a tilt
 * toward the ring until three rings are hit. It then advances the clock past the round and checks
 * the results dialog. The second test writes the view's private ring counter and checks
 * calculateScore. Both follow the same order: press the directions' OK, then wait for frames so
 * the loop thread is running before any input arrives.
 */
package dev.pririvan.minigames.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.Games;
import dev.pririvan.minigames.objects.ShadowBitmapSurfaceView;
import dev.pririvan.minigames.objects.Target;

/**
 * Native graphics lets Bitmap and Canvas really draw, and the shadow hands the game loop a 480x800
 * canvas; instrumenting the minigames package is what lets that shadow apply to the game's own
 * views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "dev.pririvan.minigames", shadows = ShadowBitmapSurfaceView.class)
public class BalanceGameTest {

    @Test
    public void tiltingOntoRingsScoresThenResultsAfter30Seconds() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the activity is built, so it is already present during setup.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        BalanceGame game = Robolectric.buildActivity(BalanceGame.class).setup().get();
        BalanceView view = (BalanceView) Games.view(game);
        Games.pressOk();
        Games.awaitFrames(2);

        // Tilt the phone towards each ring until three are hit (a screen pass is 480 px).
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // Bounded at 3000 steps of about 5 ms each so a ball that never reaches a ring fails the
        // assertion below instead of hanging; it stops as soon as the third ring counts.
        for (int i = 0; i < 3000 && count(view) < 3; i++) {
            // Both objects are re-read on every step because the ring moves after each hit.
            Target ring = (Target) get(view, "target"), ball = (Target) get(view, "projectile");
            float dx = ring.getX() - ball.getX(), dy = ring.getY() - ball.getY();
            // The game negates x; a step is 7 px per unit of tilt.
            float[] tilt = { -Math.max(-1, Math.min(1, dx / 7)), Math.max(-1, Math.min(1, dy / 7)), 9.8f };
            // Example: a ring 20 px right of and 3.5 px above the ball gives dx/7 = 2.86, clamped
            // to 1 and negated to -1, and dy/7 = -0.5.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(tilt).build());
            // Gives the loop thread time to apply the tilt before the positions are read again.
            Thread.sleep(5);
        }
        assertEquals(3, count(view));
        // Checks the vibrator's most recent duration.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // 31 s moves the main looper past the 30-second round; finish then joins the loop thread
        // and returns the newest dialog.
        Dialog results = Games.finish(view, 31);
        // 3 hits x 6 = 18 points: the 14..27 band.
        assertEquals("Tsk tsk, thought you would do better.", Games.text(results, R.id.result_message));
        int value = Integer.parseInt(Games.text(results, R.id.bac_display));
        // The shown value is drawn at random within the band, so only its range is checked.
        assertTrue(value >= 14 && value <= 27);
    }

    private static int count(BalanceView view) throws Exception {
        return (Integer) get(view, "count");
    }

    /**
     * Looks only at fields the object's own runtime class declares; a field inherited from a
     * superclass throws NoSuchFieldException here.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void scoreIsSixARingUpTo99() throws Exception {
        BalanceView view = (BalanceView) Games.view(Robolectric.buildActivity(BalanceGame.class).setup().get());
        // Pairs of { rings, score }: 16 rings give 16 x 6 = 96, while 17 would give 102 and is
        // capped at 99.
        int[][] cases = { { 0, 0 }, { 16, 96 }, { 17, 99 }, { 40, 99 } };
        for (int[] c : cases) {
            // One view serves every case; each case overwrites the counter before scoring.
            Games.set(view, BalanceView.class, "count", c[0]);
            assertEquals(c[0] + " rings", c[1], Games.score(view));
        }
    }

}
