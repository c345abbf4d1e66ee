/*
 * Checks the app's entry point: the launcher intent resolves to SplashActivity, whose warning text
 * is shown. On a first run, Agree sets firstTimeOnMain and opens Calibrate, and leaving Calibrate
 * with back opens the main screen and clears firstTimeStart. On a later run, Agree goes straight
 * to the main screen, and Disagree finishes the splash screen without starting anything.
 */
package dev.pririvan.menu.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.menu.settings.Calibrate;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Activity launch() {
        // Resolves a MAIN/LAUNCHER intent limited to this package through the package manager, so
        // the test fails if the manifest names any other launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstRunAgreeGoesThroughCalibrateToMainScreen() {
        Activity splash = launch();
        assertEquals(splash.getString(R.string.warning),
                ((TextView) splash.findViewById(R.id.splashWarningLbl)).getText().toString());

        splash.findViewById(R.id.agree).performClick();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Calibrate.class.getName(), next.getComponent().getClassName());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(splash);
        // Agree has already set firstTimeOnMain to true before the main screen exists.
        assertTrue(pref.getBoolean("firstTimeOnMain", false));

        Calibrate calibrate = Robolectric.buildActivity(Calibrate.class, next).setup().get();
        calibrate.onBackPressed();
        Intent main = shadowOf(calibrate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Leaving Calibrate with back is what sets firstTimeStart to false.
        assertFalse(pref.getBoolean("firstTimeStart", true));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Your current BAC: 0.0%",
                ((TextView) activity.findViewById(R.id.mainBACLevelTxt)).getText().toString());
        assertNotNull(activity.findViewById(R.id.bacGraph));
    }

    @Test
    public void laterRunAgreeOpensMainAndDisagreeCloses() {
        // Storing firstTimeStart as false makes this launch count as a later run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstTimeStart", false).commit();
        Activity splash = launch();
        splash.findViewById(R.id.agree).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Activity other = launch();
        other.findViewById(R.id.disagree).performClick();
        assertTrue(other.isFinishing());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }
}
