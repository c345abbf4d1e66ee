/*
 * An activity for the walk-the-line game that stacks an optional back-camera preview beneath an
 * OverlayView in a full-screen, portrait, always-on frame, then shows a directions dialog.
 * Accelerometer readings go into static fields, which OverlayView polls through the static
 * getters. The listener is registered only between onResume and onPause.
 */
package dev.pririvan.minigames.walktheline;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameDirections;

public class WalkTheLineGame extends Activity implements SensorEventListener {

	private OverlayView view;
	private CameraView cameraView;
	private FrameLayout frame;
	private GameDirections directions;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * Static so OverlayView can read them through the static getters without a reference to this
	 * activity.
	 */
	private static float rawX, rawY, rawZ;
	private boolean hasBackCamera = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the CameraView is created, since hasBackCamera decides whether it
		// exists.
		checkForCamera();
		view = new OverlayView(this);
		if(hasBackCamera) cameraView = new CameraView(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		frame = new FrameLayout(this);
		frame.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		// Added first so the camera preview sits beneath the transparent overlay.
		if(hasBackCamera) frame.addView(cameraView);
		frame.addView(view);
		
		frame.setKeepScreenOn(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    // Android requires window features to be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(frame);
		
		// The directions dialog gets the overlay view so it can act on the game.
		directions = GameDirections.newInstance(view, getResources().getString(R.string.walk_the_line_directions));
		directions.show(getFragmentManager(), "dialog");
		directions.setCancelable(false);
	}

	private void checkForCamera() {
		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		int numCams = Camera.getNumberOfCameras();
		// More than one camera is taken to include a back camera. With a single camera, its facing
		// direction is checked instead; with none, the game runs without the preview.
		if(numCams > 1) hasBackCamera = true;
		else if(numCams == 1) {
			Camera.getCameraInfo(0, camInfo);
			if(camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) hasBackCamera = true;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Paired with onPause, so readings stop while the activity is not in the foreground.
	    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    sensorManager.unregisterListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.walk_the_line_game, menu);
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// X is negated and Y kept as is; OverlayView takes absolute values, so the sign changes
		// neither the score nor the scroll speed.
		rawX = -event.values[0];
		rawY = event.values[1];
	}
	
	public static float getRawX() { return rawX; }
	public static float getRawY() { return rawY; }
	public static float getRawZ() { return rawZ; }
	
	public void onBackPressed() { super.onBackPressed(); }
}
