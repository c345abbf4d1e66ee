/*
 * Tests the walk-the-line game. With a back camera registered, the layout stacks a CameraView
 * under an OverlayView; the test starts the surface by running its callbacks by hand, then checks
 * that the camera preview runs. It sends one tilt, reads the results after the 10-second round,
 * and checks that Exit, pause, stop and surface destruction stop the preview and release the
 * camera. A second test runs the game with no camera and a single child view. The last test sets
 * the overlay's largest-tilt fields and checks calculateScore.
 */
package dev.pririvan.minigames.walktheline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.Games;
import dev.pririvan.minigames.objects.ShadowBitmapSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "dev.pririvan.minigames", shadows = ShadowBitmapSurfaceView.class)
public class WalkTheLineGameTest {

    @Test
    public void cameraPreviewUnderLineAndTiltScoredAfter10Seconds() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing before the activity is built.
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<WalkTheLineGame> controller = Robolectric.buildActivity(WalkTheLineGame.class).setup();
        WalkTheLineGame game = controller.get();

        // The camera view lies under the overlay; its surface comes up as the screen shows it.
        ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        CameraView cameraView = (CameraView) frame.getChildAt(0);
        assertTrue(frame.getChildAt(1) instanceof OverlayView);
        // The shadow hands out the same holder on every call, so the callbacks the camera view
        // added are found on it.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(cameraView)).getFakeSurfaceHolder();
        // The holder's callbacks are run by hand here to bring the surface up.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        Field field = CameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(cameraView);
        // The camera is read from the view's private field to check that the preview is running.
        assertTrue(shadowOf(camera).isPreviewing());

        Games.pressOk();
        Games.awaitFrames(2);
        // The largest tilt, 2, costs 14 points: 85.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 2, 1, 9.8f }).build());
        // Waits for the loop to run with the tilt before the clock jumps.
        Games.awaitFrames(3);
        // 11 s passes the 10-second round.
        Dialog results = Games.finish(Games.view(game), 11);
        assertEquals("You have mastered this game with ease.", Games.text(results, R.id.result_message));
        int value = Integer.parseInt(Games.text(results, R.id.bac_display));
        // The shown value is random within the top band, 84..100.
        assertTrue(value >= 84 && value <= 100);

        results.findViewById(R.id.btn_exit).performClick();
        assertTrue(game.isFinishing());
        // The activity is taken through pause and stop before the surface is destroyed, the order
        // in which a screen goes away.
        controller.pause().stop();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceDestroyed(holder);
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withNoCameraTheLineRunsWithoutThePreview() throws Exception {
        WalkTheLineGame game = Robolectric.buildActivity(WalkTheLineGame.class).setup().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // With no camera registered the frame holds a single child, and the game below still runs
        // through to its results.
        assertEquals(1, frame.getChildCount());
        Games.pressOk();
        Games.awaitFrames(2);
        Games.finish(Games.view(game), 11);
    }

    @Test
    public void scoreLoses7AUnitOfTheLargestTiltDownToZero() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A camera is registered here too, with default info.
        ShadowCamera.addCameraInfo(0, back);
        OverlayView view = (OverlayView) Games.view(Robolectric.buildActivity(WalkTheLineGame.class).setup().get());
        // { largest sideways tilt, largest forward tilt, score }
        float[][] cases = { { 0, 0, 99 }, { 5, 1, 64 }, { 0.5f, 2.9f, 79 }, { 15, 0, 0 } };
        for (float[] c : cases) {
            Games.set(view, OverlayView.class, "maxX", c[0]);
            Games.set(view, OverlayView.class, "maxY", c[1]);
            // The expected score is kept as a float in the table and cast to int for the
            // comparison.
            assertEquals(c[0] + ", " + c[1], (int) c[2], Games.score(view));
        }
    }

}
