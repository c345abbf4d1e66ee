package dev.pririvan.menu.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.menu.mainmenu.MainActivity;

import java.util.Random;

public class Calibrate extends Activity implements OnClickListener {

	private boolean isCheater;
	private Button calibrate, start;
	private TextView trigger;
	private Random random;
	private int randomTime;
	
	SharedPreferences prefs;
	Drawable defaultButtonColor;
	/** Calibration Example 
	 *  If a user's reaction time is better than 100 ms (0.1 seconds), they are cheating.
	 */
	private double cheatTime;
	private double startTime;
	private double reactionTime;
	
	public Calibrate(){
		this.random = new Random();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibrate);
		initialize();
		start.setOnClickListener(this);
		calibrate.setOnClickListener(this);		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this); // Returns shared preferences file
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		
		  case R.id.bStart: // Instructs user to begin their reaction time test
			  start.setEnabled(false);
			  // nextInt(3000) yields 0 to 2999, so the wait before the cue is 1000 to 3999 ms.
			  randomTime = random.nextInt(3000) + 1000;
			  // The cue is posted to appear after the random delay, so the screen keeps working
			  // meanwhile and a tap in the wait finds the Calibrate button still disabled.
			  calibrate.postDelayed(new Runnable() {
				  public void run() {
					  defaultButtonColor = calibrate.getBackground(); // Remember the default button background
					  calibrate.setOnClickListener(Calibrate.this); // Set onClick listener for calibrate button
					  calibrate.setEnabled(true);
					  calibrate.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark)); // Change color to indicate the user should click calibrate
					  // Timing starts only after the button is highlighted, so the measurement runs from
					  // the visible cue.
					  startTime = System.currentTimeMillis();
				  }
			  }, randomTime); // delay of 1-4 seconds
			  break;
			  
		  case R.id.bCalibrate: // Determines if the user cheated the calibration
			  // Reaction time is in milliseconds. For example, a cue at 5000 and a click at 5250
			  // give 250.0.
			  reactionTime = System.currentTimeMillis() - startTime;
			  calibrate.setOnClickListener(null); // Remove onClick listener from calibrate button
			  calibrate.setEnabled(false);
			  start.setEnabled(true);
			  calibrate.setBackgroundDrawable(defaultButtonColor); // Restore button to default, cannot set color						  
			  // Anything under 100 ms counts as cheating. Nothing is written in that case, so any
			  // earlier calibrationResult stays as it was.
			  if (reactionTime < 100){
				  Toast.makeText(getBaseContext(), "You'll never get anywhere in life if you cheat.", Toast.LENGTH_LONG).show();
				  Toast.makeText(getBaseContext(), "Results not saved.", Toast.LENGTH_SHORT).show();
				  isCheater = true;				  
			  }else{
				  Toast.makeText(getBaseContext(), "Reaction Time: " + reactionTime + " ms. Result saved", Toast.LENGTH_LONG).show();
				  SharedPreferences.Editor edit = prefs.edit(); // Make changes to SharedPreferences
				  // The result is stored as text, for example "250.0", not as a number.
				  edit.putString("calibrationResult", Double.toString(reactionTime)); // Saves user reaction time (milliseconds)
				  edit.commit();
				  isCheater = false;
			  }
		}
	}
	
	public void onBackPressed(){
		// The default applies only when firstTimeStart is absent. A first run that ended in
		// cheating then goes to settings. Once the key is written false, every later back press
		// goes to settings.
		if (prefs.getBoolean("firstTimeStart", !isCheater)){
			// The following lines permanently change the firstTimeStart option
			SharedPreferences.Editor edit = prefs.edit(); 
			edit.putBoolean("firstTimeStart", false);
			edit.commit();  
			
			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			startActivity(mainActivityIntent);
			finish();
		}else{
			// Otherwise return to the settings screen
			Intent SettingsActivityIntent = new Intent(this, SettingsActivity.class);
			startActivity(SettingsActivityIntent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recalibrate, menu);
		return true;
	}
	
	private void initialize(){
		start 		= (Button) findViewById(R.id.bStart);
		calibrate 	= (Button) findViewById(R.id.bCalibrate);
		// Calibrate stays disabled until Start is pressed, so a reaction is never measured without
		// a fresh startTime.
		calibrate.setEnabled(false);
		trigger		= (TextView) findViewById(R.id.tvInitiate);
	}
}
