/*
 * Drives the main screen end to end under Robolectric, from launch through the splash screen to
 * clicks, taps and swipes on its views, then checks the stored drinks, the BAC text, the graph
 * line and the dialogs that open. Before each test the static state that outlives an activity is
 * cleared, and settings are written as strings just as the settings screen stores them. Private
 * statics such as the graph's line and maxY are read by reflection. After each action the main
 * looper is idled so posted UI work has run before any assertion. The app's own threads run on
 * real time, so waitFor polls with real sleeps while moving Robolectric's clock forward, and the
 * @After hook interrupts those threads so no later test sees them.
 */
package dev.pririvan.menu.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.echo.holographlibrary.Constants;
import com.echo.holographlibrary.Drink;
import com.echo.holographlibrary.DrinkList;
import com.echo.holographlibrary.Line;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.menu.settings.Calibrate;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Default preferences of the Robolectric application, fetched again before each test;
     * settings() writes into it and the tutorial test reads "firstTimeOnMain" back from it.
     */
    private SharedPreferences pref;

    @Before
    public void reset() throws Exception {
        // These static fields outlive any one activity, so they are nulled by reflection to give
        // each test an empty drink list and fresh MainActivity state.
        setStatic(DrinkList.class, "dl", null);
        setStatic(MainActivity.class, "nextUpdate", null);
        setStatic(MainActivity.class, "buttonManager", null);
        // The scroll spaces are static on Constants and the swipe test asserts their exact values,
        // so both start at 0.
        Constants.setScrollLeftSpace(0);
        Constants.setScrollRightSpace(0);
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Without this, drink times read through Calendar and the shadow clock would disagree by
        // years.
        syncClock();
    }

    /**
     * Robolectric's clock starts years back and stands still, while Calendar (which Drink reads)
     * tells the real time: bring it to the real time, as a device's clock is.
     */
    static void syncClock() {
        // Gap in milliseconds between the wall clock and the shadow clock. The clock is only ever
        // moved forward: if the gap is 1500 ms it advances by 1500 ms, and if the gap is zero or
        // negative nothing changes.
        long behind = Instant.now().toEpochMilli() - ShadowSystem.currentTimeMillis();
        if (behind > 0)
            ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
    }

    /** Ends the app's waiting threads (update timer, tutorial watch) so no test sees another's. */
    @After
    public void stopThreads() {
        // Scans every live thread and interrupts any whose stack holds a frame from MainActivity
        // or one of its nested or anonymous classes, whose names share that prefix. The break
        // stops after the first matching frame, so each thread is interrupted at most once.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().startsWith(MainActivity.class.getName())) {
                    t.interrupt();
                    break;
                }
    }

    /**
     * getDeclaredField throws if the field is renamed, so a renamed static fails setup loudly
     * rather than being left uncleared.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reads MainActivity's static graph line so tests can compare its points and size with the
     * drink list.
     */
    private static Line line() throws Exception {
        Field f = MainActivity.class.getDeclaredField("line");
        f.setAccessible(true);
        return (Line) f.get(null);
    }

    private static float graphMaxY() throws Exception {
        // getDeclaredField looks only at the graph's own runtime class, not its superclasses, so
        // maxY has to be declared there.
        Field f = MainActivity.bacGraph.getClass().getDeclaredField("maxY");
        f.setAccessible(true);
        return f.getFloat(MainActivity.bacGraph);
    }

    /** The settings as the settings screen stores them: all strings. */
    private void settings(String sex, String weight, String weightUnit, String drinkUnit, String rate) {
        // Age is always "25". commit() writes synchronously, so the very next click already sees
        // these values.
        pref.edit().putString("age", "25").putString("weight", weight).putString("sex", sex)
                .putString("weight_unit", weightUnit).putString("drink_unit", drinkUnit)
                .putString("refresh_rate", rate).commit();
    }

    /** Launcher, Agree on a later run, main screen. */
    static MainActivity launchMain() {
        // With firstTimeStart stored as false, Agree opens MainActivity directly instead of going
        // through Calibrate.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstTimeStart", false).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.agree).performClick();
        // MainActivity is built from the intent the splash actually started, so it receives
        // whatever the splash passed along.
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs the work the new activity posted while starting, so the BAC text and graph are
        // already filled in.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String bacText(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.mainBACLevelTxt);
    }

    private static void click(View v) {
        v.performClick();
        // Idling after each click lets the dialogs, toasts and redraws it posted run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Fills in a drink dialog (add or edit) and presses Accept. */
    private static void fill(Dialog d, String alcohol, String liquid, String minutes) {
        ((TextView) d.findViewById(R.id.drinkAlcoholAnswer)).setText(alcohol);
        ((TextView) d.findViewById(R.id.drinkLiquidAnswer)).setText(liquid);
        ((TextView) d.findViewById(R.id.drinkTimeAnswer)).setText(minutes);
        // fill serves both the add and the edit dialog. On invalid input the dialog stays open, so
        // a test can call fill again on the same dialog.
        click(d.findViewById(R.id.drinkAcceptBtn));
    }

    private static void customDrink(Activity a, String alcohol, String liquid, String minutes) {
        click(a.findViewById(R.id.add_custom_button));
        // The latest dialog is the one that the click on the custom button just opened.
        fill(ShadowDialog.getLatestDialog(), alcohol, liquid, minutes);
    }

    private static MotionEvent event(long down, long t, int action, float x) {
        // The y coordinate is fixed at 50 and the meta state at 0, so only x decides where a touch
        // lands.
        return MotionEvent.obtain(down, t, action, x, 50, 0);
    }

    private static void tap(View v, float x) {
        // The down and up events share a down time and are only 50 ms apart, so they form a tap
        // rather than a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x));
        v.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, x));
        ShadowLooper.idleMainLooper();
    }

    private static void swipe(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, from));
        // Down, two moves and up, 20 ms apart. swipe(v, 250, 50) drags the content 200 px to the
        // left, which the swipe test expects as a scrollX gain of 200.
        v.dispatchTouchEvent(event(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2));
        v.dispatchTouchEvent(event(t, t + 40, MotionEvent.ACTION_MOVE, to));
        v.dispatchTouchEvent(event(t, t + 60, MotionEvent.ACTION_UP, to));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the drink at the graph's right end and returns the edit dialog that opens. */
    private static Dialog editLastDrink(Activity a) {
        View graph = a.findViewById(R.id.bacGraph);
        // Taps 20 px in from the right edge, matching the padding on each side of the graph
        // described in the swipe test.
        tap(graph, graph.getWidth() - 20);
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The deadline is 8 s of real time measured with nanoTime, not the shadow clock. Each
        // round sleeps 50 ms, syncs the shadow clock so app code sees time pass, and idles the
        // looper. On timeout it returns without failing, so callers assert on their own
        // afterwards.
        long end = System.nanoTime() + 8_000_000_000L;
        ShadowLooper.idleMainLooper();
        while (!done.call() && System.nanoTime() < end) {
            Thread.sleep(50);
            syncClock();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void quickDrinkNeedsSettingsAddsShotAtOnceAndTimesBeer() throws Exception {
        MainActivity a = launchMain();
        Button quick = (Button) a.findViewById(R.id.add_drink_button);
        assertEquals("Start beer (12 oz)", quick.getText().toString());
        // With no settings stored, the click only shows a toast and adds no drink.
        click(quick);
        assertEquals("Need to set all in settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.drinks.getTotalDrinks());

        // Settings are written after launch; the counts below show they are read at click time.
        settings("1", "180", "1", "1", "15");
        click(a.findViewById(R.id.radio_liquor));
        assertEquals("Start shot (1.5 oz)", quick.getText().toString());
        ((WheelView) a.findViewById(R.id.percentage_major)).setCurrentItem(4); // "4"
        ((WheelView) a.findViewById(R.id.percentage_minor)).setCurrentItem(0); // "0"
        click(quick);
        Drink shot = MainActivity.drinks.getDrink(0);
        assertEquals(0.40, shot.getPercentAlcohol(), 1e-9);
        assertEquals(1.5, shot.getAmountLiquid(), 1e-9);
        // The shot is added at once, with a time of 1 minute.
        assertEquals(1, shot.getTimeDrank());
        // 0.8 * 0.6 oz / (0.68 * 180 lb * 16) - 0.00015 for a minute, in %
        assertEquals("Your current BAC: 0.024%", bacText(a));

        click(a.findViewById(R.id.radio_wine));
        assertEquals("Start wine (5 oz)", quick.getText().toString());
        click(a.findViewById(R.id.radio_beer));
        // Unlike a shot, beer starts a timed drink; its button counts seconds until the next
        // click.
        click(quick);
        waitFor(() -> quick.getText().toString().contains("seconds"));
        assertTrue(quick.getText().toString().startsWith("Finish beer (12 oz)\n"));
        // While the beer is being timed, the other drink types are disabled.
        assertFalse(a.findViewById(R.id.radio_wine).isEnabled());
        // The second click finishes the beer, adds it as the second drink and enables the radios
        // again.
        click(quick);
        waitFor(() -> quick.getText().toString().startsWith("Start"));
        assertEquals(2, MainActivity.drinks.getTotalDrinks());
        Drink beer = MainActivity.drinks.getDrink(1);
        assertEquals(0.042, beer.getPercentAlcohol(), 1e-9);
        assertEquals(12, beer.getAmountLiquid(), 1e-9);
        assertEquals("Start beer (12 oz)", quick.getText().toString());
        assertTrue(a.findViewById(R.id.radio_wine).isEnabled());
        // The BAC text is "Your current BAC: " followed by getCurrentBAC() as plain string
        // concatenation, then "%".
        assertEquals("Your current BAC: " + MainActivity.drinks.getCurrentBAC() + "%", bacText(a));
    }

    @Test
    public void aTimedBeerCountsOnAfterAPauseAndInARecreatedScreenAndIsAddedOnce() throws Exception {
        settings("1", "180", "1", "1", "15");
        // Built without the splash screen, so this only needs settings to be stored beforehand.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get().findViewById(R.id.add_drink_button));
        // The timed beer has to survive a pause and resume and then a full recreate, and go on
        // counting in the new activity.
        c.pause().resume();
        c.recreate();
        Button quick = (Button) c.get().findViewById(R.id.add_drink_button);
        waitFor(() -> quick.getText().toString().startsWith("Finish beer (12 oz)\n"));
        assertTrue(quick.getText().toString().startsWith("Finish beer (12 oz)\n"));
        click(quick);
        waitFor(() -> quick.getText().toString().startsWith("Start"));
        Thread.sleep(1100); // every counting loop has woken and ended
        ShadowLooper.idleMainLooper();
        // However many counting loops the restarts left behind, the beer is added only once.
        assertEquals(1, MainActivity.drinks.getTotalDrinks());
    }

    @Test
    public void customDrinkChecksFieldsAndUsesMetricUnits() throws Exception {
        settings("0", "80", "0", "0", "15");
        MainActivity a = launchMain();
        click(a.findViewById(R.id.add_custom_button));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Liquid (milliliters)", text(d.getWindow().getDecorView(), R.id.drinkLiquidText));
        // Pressing Accept with all fields empty only shows a toast.
        click(d.findViewById(R.id.drinkAcceptBtn));
        assertEquals("Need to have values for all fields.", ShadowToast.getTextOfLatestToast());
        // A 101% alcohol value is rejected and the dialog stays open for a correction.
        fill(d, "101", "330", "30");
        assertEquals("Alcohol percentage needs to be between 1 and 100", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        fill(d, "5", "330", "30");
        assertFalse(d.isShowing());
        Drink drink = MainActivity.drinks.getDrink(0);
        // Liquid is stored in ounces: 330 ml is divided by Drink.OZTOMILLI.
        assertEquals(330 / Drink.OZTOMILLI, drink.getAmountLiquid(), 1e-9);
        assertEquals(30, drink.getTimeDrank());
        // female, 80 kg = 176 lb: 0.8 * 0.05 * 11.16 oz / (0.59 * 176 * 16) - 0.00015 / 2, in %
        assertEquals("Your current BAC: 0.019%", bacText(a));
        // The graph's top is 0.2 for this small BAC. After the next drink of 95% and 500 ml it
        // becomes 1.0.
        assertEquals(0.2f, graphMaxY(), 1e-6);

        customDrink(a, "95", "500", "1");
        assertEquals(1.0f, graphMaxY(), 1e-6);
    }

    @Test
    public void bacTextAndGraphFollowDrinksAndAutoUpdates() throws Exception {
        // A refresh rate this small makes an automatic update point arrive within waitFor's 8 s
        // deadline.
        settings("1", "180", "1", "1", "0.05");
        MainActivity a = launchMain();
        assertEquals("Your current BAC: 0.0%", bacText(a));
        customDrink(a, "40", "2", "1");
        Line line = line();
        // Point 0 is the start point and point 1 is the drink just added; its y is exactly the
        // current BAC.
        assertTrue(line.getPoint(1).isDrink());
        assertEquals(MainActivity.drinks.getCurrentBAC(), line.getPoint(1).getY(), 0);
        assertEquals("Your current BAC: 0.032%", bacText(a));

        // A third point in the first point list means the update thread has run at least once.
        waitFor(() -> MainActivity.drinks.getPointList().get(0).size() > 2);
        // Stopping the update thread first keeps the line and the text from changing between the
        // assertions below.
        stopThreads();
        ShadowLooper.idleMainLooper();
        assertTrue(line.getSize() > 2);
        assertFalse(line.getPoint(2).isDrink());
        assertEquals("Your current BAC: " + MainActivity.drinks.getCurrentBAC() + "%", bacText(a));
    }

    @Test
    public void tappingAPointEditsItsDrink() throws Exception {
        settings("1", "180", "1", "1", "15");
        MainActivity a = launchMain();
        customDrink(a, "5", "12", "30");
        View graph = a.findViewById(R.id.bacGraph);

        // x = 20 lands on the start point, which only shows a toast and opens no dialog.
        tap(graph, 20); // the start point
        assertEquals("This is not an added drink, but an auto update point.", ShadowToast.getTextOfLatestToast());

        Dialog d = editLastDrink(a);
        View v = d.getWindow().getDecorView();
        assertNotNull(d.findViewById(R.id.drinkRemoveBtn));
        assertEquals("BAC level with this drink: 0.017%", text(v, R.id.bacLevelTxt));
        assertEquals("5.0", text(v, R.id.drinkAlcoholAnswer));
        assertEquals("12.0", text(v, R.id.drinkLiquidAnswer));
        assertEquals("30", text(v, R.id.drinkTimeAnswer));
        // Imperial settings label the liquid field in ounces and show the stored amount unchanged,
        // as "12.0".
        assertEquals("Liquid (ounces)", text(v, R.id.drinkLiquidText));

        // Editing changes the same drink in place: there is still one drink, and the line keeps
        // only the start point and that drink.
        fill(d, "10", "12", "20");
        assertFalse(d.isShowing());
        Drink drink = MainActivity.drinks.getDrink(0);
        assertEquals(0.10, drink.getPercentAlcohol(), 1e-9);
        assertEquals(20, drink.getTimeDrank());
        assertEquals("Your current BAC: 0.044%", bacText(a));
        assertEquals(2, line().getSize());
    }

    @Test
    public void editDialogShowsAMetricDrinkInMillilitersAndKeepsItOnAccept() throws Exception {
        settings("0", "60", "0", "0", "15");
        MainActivity a = launchMain();
        customDrink(a, "12", "150", "30");
        Drink drink = MainActivity.drinks.getDrink(0);
        double ounces = drink.getAmountLiquid();
        Dialog d = editLastDrink(a);
        View v = d.getWindow().getDecorView();
        assertEquals("Liquid (milliliters)", text(v, R.id.drinkLiquidText));
        // The stored ounces are shown converted back to milliliters, as "150.0".
        assertEquals("150.0", text(v, R.id.drinkLiquidAnswer));
        click(d.findViewById(R.id.drinkAcceptBtn));
        // Accepting unchanged fields must leave the stored ounce amount exactly as it was, with a
        // delta of 0, so a round trip through milliliters adds no drift.
        assertEquals(ounces, drink.getAmountLiquid(), 0);
    }

    @Test
    public void removingTheLastDrinkAfterConfirmEmptiesTheGraph() throws Exception {
        settings("1", "180", "1", "1", "15");
        MainActivity a = launchMain();
        customDrink(a, "5", "12", "30");
        Dialog edit = editLastDrink(a);

        click(edit.findViewById(R.id.drinkRemoveBtn));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE)); // "No"
        assertEquals(1, MainActivity.drinks.getTotalDrinks());

        click(edit.findViewById(R.id.drinkRemoveBtn));
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button is the one that removes the drink.
        assertEquals("Yes", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(edit.isShowing());
        assertEquals(0, MainActivity.drinks.getTotalDrinks());
        // With no drinks left the line is fully empty; not even the start point remains.
        assertEquals(0, line().getSize());
        assertEquals("Your current BAC: 0.0%", bacText(a));
    }

    @Test
    public void swipingScrollsALongGraphWithinItsWidth() throws Exception {
        settings("1", "180", "1", "1", "15");
        MainActivity a = launchMain();
        customDrink(a, "5", "12", "300");
        View graph = a.findViewById(R.id.bacGraph);
        // The graph is drawn once into a bitmap so it works out its scroll space before any swipe.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        // 300 minutes at 2 dp a minute plus 20 dp padding each side, minus the view's width
        int overflow = 640 - graph.getWidth();
        assertEquals(overflow, Constants.getScrollRightSpace());

        swipe(graph, 250, 50);
        assertEquals(200, graph.getScrollX());
        assertEquals(200, Constants.getScrollLeftSpace());
        // A second 200 px swipe would pass the overflow, so the scroll stops at the overflow and
        // no space is left on the right.
        swipe(graph, 250, 50);
        assertEquals(overflow, graph.getScrollX());
        assertEquals(0, Constants.getScrollRightSpace());
        // Swiping back by 200 px moves the scroll back by 200, and the right space grows to 200
        // again.
        swipe(graph, 50, 250);
        assertEquals(overflow - 200, graph.getScrollX());
        assertEquals(200, Constants.getScrollRightSpace());
    }

    private String[] helpTexts(Activity a) {
        // The twelve help prompts, in the order the popup steps through them.
        int[] ids = {R.string.help_menu_drawer_text, R.string.help_menu_drawer_dd_text,
                R.string.help_menu_drawer_minigames_text, R.string.help_menu_drawer_settings_text,
                R.string.help_menu_drawer_info_text, R.string.help_menu_drawer_clear_drinks_text,
                R.string.help_menu_alc_percent_text, R.string.help_menu_drink_type_text,
                R.string.help_menu_add_drink_text, R.string.help_menu_custom_drink_text,
                R.string.help_menu_edit_drink_text, R.string.help_menu_graph_text};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            texts[i] = a.getString(ids[i]);
        return texts;
    }

    @Test
    public void helpItemStepsThroughTwelvePromptsAndExits() {
        MainActivity a = launchMain();
        click(a.findViewById(R.id.action_help));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup.getContentView();
        assertTrue(popup.isShowing());
        String[] texts = helpTexts(a);
        // The loop runs one step past the end: the 13th check expects texts[0], because Next after
        // the last prompt wraps round to the first.
        for (int i = 0; i <= texts.length; i++) {
            assertEquals(texts[i % texts.length], text(v, R.id.help_menu_text));
            click(v.findViewById(R.id.help_menu_next_btn));
        }
        click(v.findViewById(R.id.help_menu_exit_btn));
        assertFalse(popup.isShowing());
    }

    @Test
    public void firstRunTutorialLocksTheScreenUntilItsLastStep() throws Exception {
        // No firstTimeStart is stored, so Agree leads to Calibrate, and leaving Calibrate with
        // back starts MainActivity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.agree).performClick();
        Calibrate calibrate = Robolectric.buildActivity(Calibrate.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        calibrate.onBackPressed();
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                shadowOf(calibrate).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The tutorial locks the add button asynchronously, so the test waits for it before
        // asserting.
        waitFor(() -> !a.findViewById(R.id.add_drink_button).isEnabled());
        assertFalse(a.findViewById(R.id.add_drink_button).isEnabled());

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup.getContentView();
        // While the tutorial is running, Exit is refused with a toast and the popup stays open.
        click(v.findViewById(R.id.help_menu_exit_btn));
        assertEquals("Finish the tutorial.", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        String[] texts = helpTexts(a);
        // Stepping through all twelve prompts ends the tutorial and closes the popup.
        for (String t : texts) {
            assertEquals(t, text(v, R.id.help_menu_text));
            click(v.findViewById(R.id.help_menu_next_btn));
        }
        assertEquals("Tutorial done!", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        // The flag is cleared and the button enabled again off the main thread, so each is waited
        // for in turn.
        waitFor(() -> !pref.getBoolean("firstTimeOnMain", true));
        waitFor(() -> a.findViewById(R.id.add_drink_button).isEnabled());
        assertTrue(a.findViewById(R.id.add_drink_button).isEnabled());
        assertFalse(pref.getBoolean("firstTimeOnMain", true));
    }

    @Test
    public void backMovesTheAppToTheBackground() {
        MainActivity a = launchMain();
        // Back sends the task to the background instead of finishing the activity.
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }

    private static void drawerItem(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        // Clicks a drawer entry by position, passing the child view at that position; the tests
        // here use 4 to clear drinks and 5 to exit.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clearDrinksEmptiesListGraphAndTextAndTheUpdatesGoOnWithTheNextDrink() throws Exception {
        settings("1", "180", "1", "1", "0.05");
        MainActivity a = launchMain();
        customDrink(a, "5", "12", "30");
        assertFalse("Your current BAC: 0.0%".equals(bacText(a)));
        // Clearing empties the drink list, the graph line and the BAC text together.
        drawerItem(a, 4);
        assertEquals(0, MainActivity.drinks.getTotalDrinks());
        assertEquals(0, line().getSize());
        assertEquals("Your current BAC: 0.0%", bacText(a));

        // the update thread comes round over the empty list
        waitFor(() -> MainActivity.drinks.getMostCurrentTime().year > 1970);
        // An update that runs over the empty list adds no point to it.
        assertEquals(0, MainActivity.drinks.getPointList().get(0).size());
        assertEquals("Your current BAC: 0.0%", bacText(a));
        customDrink(a, "5", "12", "30");
        waitFor(() -> MainActivity.drinks.getPointList().get(0).size() > 2);
        // The third list marks, for each point, whether it is a drink: the start point, the new
        // drink, then an update point.
        assertEquals(Arrays.asList(false, true, false), MainActivity.drinks.getPointList().get(2));
    }

    @Test
    public void exitAsksAndOnYesGoesHomeAndEndsTheProcess() {
        MainActivity a = launchMain();
        drawerItem(a, 5);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // "No" leaves the app running: no activity is started and the process is not killed.
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE)); // "No"
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        drawerItem(a, 5);
        // The negative button ("Yes") starts the home screen and kills this process.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
