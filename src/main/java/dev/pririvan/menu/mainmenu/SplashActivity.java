package dev.pririvan.menu.mainmenu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.menu.settings.Calibrate;

/**
 * The launcher: shows the warning and disclaimer. Agree goes on to calibration on a first run
 * and to the main screen after it; Disagree closes the app.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                Intent intent;
                // Calibrate writes firstTimeStart false when its back press opens the main screen.
                if (pref.getBoolean("firstTimeStart", true)) {
                    pref.edit().putBoolean("firstTimeOnMain", true).commit();
                    intent = new Intent(SplashActivity.this, Calibrate.class);
                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
