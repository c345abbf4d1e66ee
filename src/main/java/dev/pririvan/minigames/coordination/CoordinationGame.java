/*
 * Hosts the coordination minigame: it shows a CoordinationView full-screen with no title bar and
 * the screen kept on, then puts the directions dialog over it. The view calls vibrate when a touch
 * lands on a target.
 */
package dev.pririvan.minigames.coordination;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameDirections;

public class CoordinationGame extends Activity {
	private CoordinationView view;
	private final static String TAG = CoordinationGame.class.getSimpleName();
	private GameDirections directions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Inflate game view
		view = new CoordinationView(this);
		setContentView(view);

		// The dialog gets the view and the directions text from a string resource, and
		// setCancelable(false) is applied once it is shown.
		directions = GameDirections
				.newInstance(view, getResources().getString(R.string.coordination_directions));
		directions.show(getFragmentManager(), "dialog");
		directions.setCancelable(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.coordination_game, menu);
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Buzzes for 100 ms on each hit reported by CoordinationView.onTouchEvent.
	 */
	public void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
