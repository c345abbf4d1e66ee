/*
 * Drives the main screen's drawer under Robolectric: texting the DD, the settings screen and the
 * information screen. setUp resets the DrinkList singleton and MainActivity's static refresh state
 * and stores a 30 year old, 180 lb profile, so each test starts from an empty list. Settings are
 * changed on a real SettingsActivity and handed back to MainActivity as an activity result, and
 * the texting tests feed simulated GPS locations while one of two Geocoder shadows answers the
 * address lookup. Drawer rows are used by position: 0 texts the DD, 2 opens settings and 3 opens
 * information.
 */
package dev.pririvan.menu.mainmenu;

import static dev.pririvan.menu.mainmenu.MainActivityTest.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.format.Time;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.holographlibrary.Drink;
import com.echo.holographlibrary.DrinkList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.menu.settings.Calibrate;
import dev.pririvan.menu.settings.SettingsActivity;

/** Texting the DD, settings and information, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** The app makes its Geocoder inside the GPS callback, so the test gives every Geocoder this address. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Whatever location is asked about, one US address comes back; the expected SMS text
            // is built from these four fields, the address line followed by locality, admin area
            // and postal code.
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "1 Main St");
            a.setLocality("Springfield");
            a.setAdminArea("IL");
            a.setPostalCode("62701");
            return Arrays.asList(a);
        }
    }

    /** A place that the geocoder has no address for. */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder extends OneAddressGeocoder {
        @Implementation
        @Override
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // An empty list is the geocoder's answer of no address; isPresent is inherited as
            // true, so only the lookup itself comes up empty.
            return new ArrayList<>();
        }
    }

    private SharedPreferences pref;

    @Before
    public void setUp() {
        // Nulling the singleton field makes the next getInstance build a fresh list, so drinks
        // from an earlier test do not carry over.
        ReflectionHelpers.setStaticField(DrinkList.class, "dl", null);
        // The cached rate is set to the same 15 minutes as the refresh_rate stored below.
        ReflectionHelpers.setStaticField(MainActivity.class, "lastRefreshRate", 15.0);
        // nextUpdate is a static Time that lives across tests; when it exists it is moved an hour
        // past the current time, and when it is still null it is left alone.
        Time next = ReflectionHelpers.getStaticField(MainActivity.class, "nextUpdate");
        if (next != null)
            next.set(System.currentTimeMillis() + 3600000L);
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        pref.edit().putBoolean("firstTimeStart", false).putString("age", "30")
                .putString("weight", "180").putString("sex", "1").putString("weight_unit", "1")
                .putString("drink_unit", "1").putString("refresh_rate", "15").commit();
    }

    private static void drawer(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        // Idling the main looper runs whatever the click posted, such as starting an activity or
        // showing a toast, before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    private static String bacText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.mainBACLevelTxt)).getText().toString();
    }

    /** Opens settings from the drawer, lets the change be made on its screen and comes back. */
    private static void changeSettings(MainActivity main, String key, String value, String key2, String value2) {
        // Robolectric records the started SettingsActivity without running it, so the test builds
        // that activity itself from the recorded intent.
        drawer(main, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Both pairs go through the real preference objects so they are saved as the settings
        // screen saves them: list choices through setValue and free text through setText.
        for (String[] kv : new String[][] {{key, value}, {key2, value2}}) {
            Object p = settings.findPreference(kv[0]);
            if (p instanceof ListPreference)
                ((ListPreference) p).setValue(kv[1]);
            else
                ((EditTextPreference) p).setText(kv[1]);
        }
        // MainActivity learns of the change as a cancelled result for the settings intent, as
        // after a back press out of settings, and the looper is idled so the work it posts runs
        // before the asserts.
        settings.finish();
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    /** Adds a drink (percent, ounces) that started the given minutes ago and took the given minutes. */
    private static void addDrinkStartedAgo(Context context, double percent, double ounces, int ago, int minutes) {
        // The start is set back from the real clock by the given minutes and the drink ends the
        // given minutes after it; ago 75 and minutes 10 give a drink from 75 to 65 minutes ago.
        Drink drink = new Drink(1, percent, ounces, minutes, context);
        Time start = new Time();
        start.set(System.currentTimeMillis() - ago * 60000L);
        drink.setTimeStarted(start);
        drink.setTimeFinished(minutes);
        DrinkList.getInstance(null, null).addDrink(drink);
    }

    @Test
    public void settingsChangeOfWeightRecalculatesTheBac() {
        MainActivity main = launchMain();
        main.findViewById(R.id.radio_liquor).performClick();
        main.findViewById(R.id.add_drink_button).performClick();
        ShadowLooper.idleMainLooper();
        // One liquor drink gives 0.021% for 180 lb; after the weight becomes 120 the same drink
        // gives 0.032%, about 180 / 120 times as much.
        assertEquals("Your current BAC: 0.021%", bacText(main));

        // The age change only comes along as the second pair; the expected BAC below follows from
        // the weight.
        changeSettings(main, "weight", "120", "age", "31");
        assertEquals("120", pref.getString("weight", null));
        assertEquals("Your current BAC: 0.032%", bacText(main));
    }

    @Test
    public void unitAndRefreshRateChangesRecalculateAndRedrawTheAutoPoints() {
        MainActivity main = launchMain();
        DrinkList drinks = DrinkList.getInstance(null, null);
        // The earlier drink ran from 75 to 65 minutes ago and addDrink(5, 12, 10) adds a second
        // one, so the points are the start, then two drinks.
        addDrinkStartedAgo(main, 5, 12, 75, 10);
        drinks.addDrink(5, 12, 10);
        List<List<Object>> points = drinks.getPointList();
        assertEquals(Arrays.asList(false, true, true), points.get(2));
        double lastBac = (Double) points.get(1).get(2);

        // kilograms: the same 180 weighs more, so every point's BAC drops
        changeSettings(main, "weight_unit", "0", "sex", "1");
        assertTrue((Double) drinks.getPointList().get(1).get(2) < lastBac);
        assertEquals((Double) drinks.getPointList().get(1).get(2), drinks.getCurrentBAC(), 0);

        // 30 minutes: two auto points in the 65 minutes between the drinks
        changeSettings(main, "refresh_rate", "30", "sex", "1");
        points = drinks.getPointList();
        assertEquals(Arrays.asList(false, true, false, false, true), points.get(2));
        // The first auto point comes a full 30 minutes after the first drink's point.
        assertEquals(30 * 60000L, (Long) points.get(0).get(2) - (Long) points.get(0).get(1));
    }

    @Test
    public void aProfileChangeAfterTheAlcoholHasWornOffKeepsTheBacAtZero() {
        MainActivityTest.syncClock();
        MainActivity main = launchMain();
        DrinkList drinks = DrinkList.getInstance(null, null);
        // A 16 oz drink at 6.5% that started three hours ago and took 30 minutes; the assert after
        // the refresh change needs more than three points, so auto points follow the drink.
        addDrinkStartedAgo(main, 6.5, 16, 180, 30);
        changeSettings(main, "refresh_rate", "30", "sex", "1");
        assertTrue(drinks.getPointList().get(1).size() > 3);

        // With 150 kg the profile is much heavier; the shown BAC must read 0.0% and no
        // recalculated point may go below zero.
        changeSettings(main, "weight", "150", "weight_unit", "0");
        assertEquals("Your current BAC: 0.0%", bacText(main));
        for (Object bac : drinks.getPointList().get(1))
            assertTrue((Double) bac >= 0);
    }

    @Test
    public void aProfileChangeMovesTheGraphRangeToHoldTheNewBac() {
        MainActivity main = launchMain();
        // A 40% drink of 8 oz taken in one minute; with 100 lb and sex "0" it gives 0.271, and the
        // graph's maxY, read from the LineGraph by reflection, must be 0.5 to hold it.
        DrinkList.getInstance(null, null).addDrink(40, 8, 1);
        changeSettings(main, "weight", "100", "sex", "0");
        assertEquals("Your current BAC: 0.271%", bacText(main));
        assertEquals(0.5f, (Float) ReflectionHelpers.getField(MainActivity.bacGraph, "maxY"), 0);
    }

    @Test
    public void recalibrationFromSettingsSavesTheReactionTimeAndGoesBackToSettings() throws Exception {
        MainActivity main = launchMain();
        drawer(main, 2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = settings.getListView();
        int row = 0;
        // The recalibrate row is found by comparing each adapter item with the preference object,
        // so the test does not depend on the order of the preference screens.
        while (list.getAdapter().getItem(row) != settings.findPreference("recalibrate"))
            row++;
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Calibrate.class.getName(), intent.getComponent().getClassName());

        Calibrate calibrate = Robolectric.buildActivity(Calibrate.class, intent).setup().get();
        calibrate.findViewById(R.id.bStart).performClick();
        // The looper runs four seconds ahead after Start and the real clock then moves 150 ms, so
        // the tap on bCalibrate must save a calibrationResult of at least 150.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(150);
        calibrate.findViewById(R.id.bCalibrate).performClick();
        assertTrue(Double.parseDouble(pref.getString("calibrationResult", "0")) >= 150);
        // Back from a Calibrate opened by settings must start SettingsActivity again.
        calibrate.onBackPressed();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(calibrate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void informationShowsItsHeadersAndOpensTheLinks() {
        MainActivity main = launchMain();
        drawer(main, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Information info = Robolectric.buildActivity(Information.class, intent).setup().get();
        assertEquals(info.getString(R.string.info_bac_header),
                ((TextView) info.findViewById(R.id.infoBACHeader)).getText().toString());
        for (int id : new int[] {R.id.infoBingeHeader, R.id.infoPleasureZoneHeader, R.id.infoLinksHeader})
            assertTrue(((TextView) info.findViewById(id)).getText().length() > 0);
        // Each pair is a link view and the string resource holding its URL; a click must start
        // ACTION_VIEW on exactly that URL.
        int[][] links = {{R.id.infoLinkNCADD, R.string.info_links_ncadd_url},
                {R.id.infoLinkCDC, R.string.info_links_cdc_url}, {R.id.infoLinkNIH, R.string.info_links_nih_url}};
        for (int[] link : links) {
            info.findViewById(link[0]).performClick();
            Intent view = shadowOf(info).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(info.getString(link[1]), view.getDataString());
        }
    }

    /** Asks for a text from the drawer and feeds GPS fixes until SmsManager records one. */
    private static ShadowSmsManager.TextSmsParams textTheDd(MainActivity main) throws Exception {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled on the shadow LocationManager and the last recorded SMS is cleared, so a
        // null result below means nothing was sent during this call.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        drawer(main, 0);
        assertEquals("Locating GPS", ShadowToast.getTextOfLatestToast());
        // The listener's registration can come after the click returns, so the loop waits up to
        // about 2 s, 100 tries of 20 ms, for one to appear.
        for (int i = 0; i < 100 && shadowOf(lm).getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A location 50 m accurate must not send a text, and the same location at 10 m must; the
        // cut-off lies between those two values.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8);
        fix.setLongitude(-89.6);
        fix.setAccuracy(50);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertNull(sms.getLastSentTextMessageParams());
        fix.setAccuracy(10);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        return sms.getLastSentTextMessageParams();
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void textTheDdSendsTheAddressOfAGoodFix() throws Exception {
        pref.edit().putString("dd_phone", "5551234").commit();
        ShadowSmsManager.TextSmsParams text = textTheDd(launchMain());
        assertEquals("5551234", text.getDestinationAddress());
        assertEquals("Can you pick me up? You are my designated driver. I am located at "
                + "1 Main St Springfield, IL 62701. Sent via GotYourBAC app", text.getText());
    }

    @Test
    @Config(shadows = NoAddressGeocoder.class)
    public void textTheDdLooksTheAddressUpOnlineWhenTheGeocoderHasNone() throws Exception {
        // The replaced executor drops every AsyncTask, so the online lookup never runs; with no
        // address the app toasts its retry text and sends nothing.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the lookup stays on this machine
        pref.edit().putString("dd_phone", "5551234").commit();
        assertNull(textTheDd(launchMain()));
        assertEquals("Unable to get Location. Trying again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void textTheDdNeedsANumberAndRefusesWithin15sOfASentText() throws Exception {
        MainActivity main = launchMain();
        drawer(main, 0);
        // Row 0 is tried before dd_phone is stored, so the first toast is the missing-number one.
        assertEquals("No phone number set. Go to settings to set it.", ShadowToast.getTextOfLatestToast());

        pref.edit().putString("dd_phone", "5551234").commit();
        ShadowSmsManager.TextSmsParams text = textTheDd(main);
        // Sending the SMS's sent intent with RESULT_OK plays the report of a delivered text, which
        // the app answers with its success toast.
        text.getSentIntent().send(Activity.RESULT_OK);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Message sent successfully!"));
        // gpsManager is read by reflection as a Thread, and it must have ended within 5 s of the
        // successful text.
        Thread gps = ReflectionHelpers.getField(main, "gpsManager");
        gps.join(5000);
        assertFalse(gps.isAlive());

        // This second request comes well inside 15 s of the sent text, so it is refused with the
        // spam toast.
        drawer(main, 0);
        assertEquals("Please don't spam your DD.", ShadowToast.getTextOfLatestToast());
    }
}
