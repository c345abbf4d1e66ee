/*
 * Checks that a reaction faster than 100 ms on Calibrate is treated as cheating. It shows a toast,
 * keeps the earlier stored result and enables Start again.
 */
package dev.pririvan.menu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dev.pririvan.gotyourbac.R;

@RunWith(RobolectricTestRunner.class)
public class CalibrateTest {

    @Test
    public void aReactionUnder100msIsACheatAndKeepsTheEarlierResult() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A previous result of 250.0 is stored so the test can show it is not overwritten.
        pref.edit().putString("calibrationResult", "250.0").commit();
        Calibrate calibrate = Robolectric.buildActivity(Calibrate.class).setup().get();
        assertFalse(calibrate.findViewById(R.id.bCalibrate).isEnabled());

        calibrate.findViewById(R.id.bStart).performClick();
        // the screen waits for the cue without blocking, and a tap meanwhile finds Calibrate off
        assertFalse(calibrate.findViewById(R.id.bCalibrate).isEnabled());
        // Advancing the looper's clock by 4 s runs the posted delay that shows the cue and enables
        // Calibrate, without blocking the test thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(calibrate.findViewById(R.id.bCalibrate).isEnabled());
        // The click comes straight after the cue with no shadow time passing, so the measured
        // reaction is under 100 ms.
        calibrate.findViewById(R.id.bCalibrate).performClick();
        assertTrue(ShadowToast.showedToast("You'll never get anywhere in life if you cheat."));
        assertEquals("250.0", pref.getString("calibrationResult", null));
        assertTrue(calibrate.findViewById(R.id.bStart).isEnabled());
    }
}
