/*
 * Hosts the alphabet minigame screen. It shows the layout full-screen with no title bar and keeps
 * the screen on. It publishes the grid and the two labels through static getters. It then builds
 * the game view and shows the directions dialog for it, with cancelling turned off.
 */
package dev.pririvan.minigames.alphabet;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameDirections;

public class AlphabetGame extends Activity {
		
	private GameDirections directions;
	private static TextView alphabetTimerLbl;
	private static GridView gridView;
	private static TextView lettersFoundLbl;	
	private static final String TAG = AlphabetGame.class.getSimpleName();
	private AlphabetView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_alphabet_game);	
		// These three widgets must be stored before the AlphabetView is constructed, because its
		// constructor reads them back through the static getters below.
		AlphabetGame.gridView = (GridView) findViewById(R.id.alhpabetGrid);
		AlphabetGame.lettersFoundLbl = (TextView) findViewById(R.id.alphabetLettersLbl);
		AlphabetGame.alphabetTimerLbl = (TextView) findViewById(R.id.alphabetTimerLbl);		
		
		view = new AlphabetView(this);
		directions = GameDirections.newInstance(view, getResources().getString(R.string.alphabet_directions));
		directions.show(getFragmentManager(), "dialog");
		directions.setCancelable(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alphabet_game, menu);
		return true;
	}

	@Override
	public void onStop(){

		super.onStop();
	}
	
	public void onResume(){

		super.onResume();		
	}
	
	/**
	 * The activity finishes first. Then the timer thread's loop is told to end, and the game loop
	 * is stopped and joined through the view's surface callback.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		view.setEndThread(true);
		view.surfaceDestroyed(view.getHolder());
	}
	
	public static GridView getGridView(){
		return gridView;
	}
	
	public static TextView getLetterLabel(){
		return lettersFoundLbl;
	}
	public static TextView getTimerLabel(){
		return alphabetTimerLbl;
	}
}
