package dev.pririvan.minigames.objects;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import dev.pririvan.gotyourbac.R;

/** What the game tests share: pressing the directions' OK, moving the clock, waiting for the loop. */
public class Games {
    /** Presses OK on the directions dialog that the game opened. */
    public static void pressOk() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog directions = ShadowDialog.getLatestDialog();
        directions.findViewById(R.id.gameDirectionsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the game loop has asked the screen for n more frames (so it has run initRun). */
    public static void awaitFrames(int n) throws InterruptedException {
        int until = ShadowBitmapSurfaceView.frames + n;
        for (int i = 0; i < 500 && ShadowBitmapSurfaceView.frames < until; i++)
            Thread.sleep(10);
    }

    /** Moves the clock by the given seconds, waits for the loop thread to end, and returns the results dialog. */
    public static Dialog finish(GameView view, int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        view.gameLoop.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog results = ShadowDialog.getLatestDialog();
        assertNotNull(results.findViewById(R.id.result_message));
        return results;
    }

    /** The game's view, which its activity keeps in the field "view". */
    public static GameView view(Object activity) throws ReflectiveOperationException {
        Field field = activity.getClass().getDeclaredField("view");
        field.setAccessible(true);
        return (GameView) field.get(activity);
    }

    /** Sets a field that the class owner declares (static when target is null). */
    public static void set(Object target, Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Sets the game's clock: it started at 1 s and ended the given seconds later. */
    public static void played(int seconds) {
        GameView.gameStartTime = 1000;
        GameView.gameEndTime = 1000 + seconds * 1000L;
    }

    /** The score the view's own calculateScore gives. */
    public static int score(GameView view) throws ReflectiveOperationException {
        Method method = view.getClass().getDeclaredMethod("calculateScore");
        method.setAccessible(true);
        return (Integer) method.invoke(view);
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
