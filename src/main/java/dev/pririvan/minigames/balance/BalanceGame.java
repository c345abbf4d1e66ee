/*
 * Hosts the balance minigame full-screen: it sets a BalanceView as the content, shows the
 * directions dialog over it and passes accelerometer readings to the view through static fields.
 * BalanceView pulls those readings with getRawX and getRawY, and calls vibrate when the ball
 * reaches a target. The listener is registered in onResume and removed in onPause, so the readings
 * only change while the activity is in the foreground.
 */
package dev.pririvan.minigames.balance;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameDirections;

public class BalanceGame extends Activity implements SensorEventListener {

	private BalanceView view;
	private SensorManager sensorManager;

	// Accelerometer
	private static float rawX;
	private static float rawY;
	private static float rawZ;
	private Sensor accelerometer;

	private GameDirections directions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keep the screen awake
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Inflate game screen
		view = new BalanceView(this);
		setContentView(view);
		view.setKeepScreenOn(true);

		// The directions text comes from a string resource, and setCancelable(false) is applied to
		// the dialog right after it is shown.
		directions = GameDirections
				.newInstance(view, getResources().getString(R.string.balance_directions));
		directions.show(getFragmentManager(), "dialog");
		directions.setCancelable(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.balance_game, menu);
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause, which unregisters the listener, so sensor updates stop while the
		// game is hidden.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Negate x due to the way accelerometer measures motion
		// Only updating x and y since we are only tracking motion within the x-y plane
		rawX = -event.values[0];
		rawY = event.values[1];
	}

	public static float getRawX() {
		return rawX;
	}

	public static float getRawY() {
		return rawY;
	}

	public static float getRawZ() {
		return rawZ;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Buzzes for 100 ms; BalanceView.update calls this each time the ball lands inside the ring.
	 */
	public void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}
}
