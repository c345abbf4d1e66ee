package dev.pririvan.menu.mainmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.holographlibrary.Constants;
import com.echo.holographlibrary.Drink;
import com.echo.holographlibrary.DrinkList;
import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.menu.minigame.MinigameMenu;
import dev.pririvan.menu.settings.SettingsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Represents 60,000 milliseconds, or one minute.
     */
    public static final int MINUTEINMILLI = 60000;

    /**
     * The graph that displays the user's BAC level on a timeline.
     */
    static LineGraph bacGraph;

    /**
     * The TextView for the user's current BAC level.
     */
    private static TextView bacLevelTxt;

    /**
     * A collection of Drinks.
     */
    static DrinkList drinks;

    /**
     * True if the user has done or skipped the tutorial, false otherwise.
     */
    private static boolean doneTutorial;

    /**
     * The last amount of time given by preRate to get how often the BAC level should be updated.
     */
    private static double lastRefreshRate;

    /**
     * The points of the graph.
     */
    private static Line line;

    /**
     * The drawer for the main menu.
     */
    private static DrawerLayout mDrawerLayout;

    /**
     * A Time object representing prediction of the next updating of the BAC level.
     */
    private static Time nextUpdate;

    /**
     * The amount of time given by the existing preference as to how often the BAC level should be updated.
     */
    private static double preRate;

    /**
     * The access to the preferences given to the user in settings.
     */
    private static SharedPreferences pref;

    /**
     * The String resources of the class MainActivity.
     */
    private static Resources res;

    /**
     * The index of the selected drink.
     */
    static int selectedItem;

    /**
     * The minimum time in milliseconds between two text messages, so the DD
     * isn't spammed.
     */
    // dd text spam period, 15 seconds
    private static final long textSpamPeriod = 15000;

    /**
     * The tag for the class MainActivity.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * The Handler that is used to update the UI based on new BAC value and time.
     */
    final static Handler timeHandler = new Handler();

    /**
     * The updater that runs when the timeHandler needs to update the UI.
     */
    final static Runnable updateResults = new Runnable() {
        @Override
        public void run() {
            updateUI();
        }
    };

    /**
     * This Handler is used to enable/disable the UI for the user based on the tutorial.
     */
    final static Handler uiEnabler = new Handler();

    /**
     * The ButtonUpdateManager used to update the "Quick button",
     * add a drink button, with the drinking time.
     */
    private static ButtonUpdateManager buttonManager = null;

    /*
     * The types of drinks that can be quickly added.
     */
    private enum DrinkType {
        BEER,
        WINE,
        LIQUOR
    }

    /**
     * The background Context of the MainActivity.
     */
    private final Context context = this;

    /**
     * The titles of the items in the slide-out menu.
     */
    private String[] drawerTitles;

    /**
     * The RadioGroup that is used to to determine which drink is chosen.
     */
    private RadioGroup drinkTypeGroup;

    /**
     * The button that opens the dialog to add a custom drink.
     */

    private Button customDrinkButton;

    /**
     * True if the tutorial still has to be shown once the layout is drawn.
     */
    private boolean displayRepeatHelp;

    /**
     * Locates the user's GPS coordinates.
     */
    private GPSManager gpsManager;

    /**
     * The help item of the action bar menu.
     */
    private MenuItem helpItem;

    /**
     * The list of items in the slide-out menu.
     */
    private ListView mDrawerList;

    /**
     * The title of the actionbar in the drawer when it is open.
     */
    private CharSequence mDrawerTitle;

    /**
     * Ties the drawer to the app icon of the action bar.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Desired to be default title of the actionbar, which is the app's name. Status is variable, changes to drawer_title when drawer open.
     */
    private CharSequence mTitle;

    /**
     * A knob to choose the first part of the alcohol percentage.
     */
    private WheelView percentageMajorWheel;

    /**
     * A knob to choose the second part of the alcohol percentage.
     */
    private WheelView percentageMinorWheel;

    /**
     * The adapter for filling in the first part of the percentage given
     * different drink types.
     */
    private ArrayWheelAdapter<String> percentageMajors;

    /**
     * The adapter for filling in the second part of the percentage given
     * different drink types.
     */
    private ArrayWheelAdapter<String> percentageMinors;

    /**
     * The amount of time given to update BAC level after preference is updated.
     */
    private double postRate;

    /**
     * Used to check if the age is changed in settings.
     */
    private int preAge;

    /**
     * The currently selected drink type.
     */
    private static DrinkType drinkType;

    /**
     * Used to check if the drink units are changed in settings.
     */
    private int preDrinkUnit;

    /**
     * Used to check if the sex is changed in settings.
     */
    private int preSex;

    /**
     * Used to check if the weight is changed in settings.
     */
    private int preWeight;

    /**
     * Used to check if the weight units are changed in settings.
     */
    private int preWeightUnit;

    /**
     * The Manager that is used to send text message exactly as wanted.
     */
    private SmsManager smsManager;

    /**
     * The button that starts and finishes a quick drink.
     */
    private Button quickDrinkButton;

    /**
     * Is true is user allowed to send a text.
     */
    private boolean sendMessage;

    /**
     * The request code for the settings activity.
     */
    private final int CHECK_SETTINGS = 2;

    /**
     * The number of items visible on each percentage wheel.
     */
    private final int percentageViewable = 1;

    /**
     * All possible whole numbers that can be on the left side of the decimal point
     * for beer.
     */
    private final String[] beerMajors = new String[] { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "10", "11", "12"};

    /**
     * All possible numbers that can be on the right side of
     * the decimal point for beer.
     */
    private final String[] beerMinors = new String[] { ".0", ".1", ".2",
            ".3", ".4", ".5", ".6", ".7", ".8", ".9"};

    /**
     * All possible numbers that can be on the left side of the decimal
     * point for wine.
     */
    private final String[] wineMajors = new String[] { "6", "7", "8", "9",
            "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
            "21", "22", "23" };

    /**
     * All possible numbers that can be on the right side of the decimal
     * point for wine.
     */
    private final String[] wineMinors = new String[] { ".1", ".3", ".5", ".7",
            ".9" };

    /**
     * All possible first digits of the percentage for liquor.
     */
    private final String[] liquorMajors = new String[] { "0", "1", "2", "3",
            "4", "5", "6", "7", "8", "9" };

    /**
     * All possible second digits of the percentage for liquor.
     */
    private final String[] liquorMinors = new String[] { "0", "5" };

    /**
     * The time in milliseconds that the last text message was successfully
     * sent to the DD.
     */
    private long lastText = 0;

    /**
     * This is used to send ints to the handler to let it know
     * which version of the button is wanted--with:
     * seconds, minutes, or a status.
     */
    // keys for the handler so it knows which version of the button it needs
    private int UPDATE_BUTTON_SECONDS = 1;
    private int UPDATE_BUTTON_MINUTES = 2;
    private int UPDATE_BUTTON_FINISHED = 3;

    /**
     * Used to update the status of the drink, whether it be
     * by seconds, minutes, or just the wording at startup/reset/finish.
     */
    final Handler handler = new Handler() {
        // This Handler is made with the activity, so it runs on the main thread. Worker threads
        // send the codes above to it instead of touching quickDrinkButton themselves.
        @Override
        public void handleMessage(Message msg) {
            String buttonText;

            // update button text based on drink length
            if (msg.what == UPDATE_BUTTON_SECONDS) {
                // handle singular or plural
                if (msg.arg1 == 1) {
                    // finishButtonStartText is set by the quick button click before counting
                    // starts.
                    buttonText = finishButtonStartText + "\n 1 second";
                } else {
                    buttonText = finishButtonStartText + "\n" + msg.arg1
                            + " seconds";
                }
                quickDrinkButton.setText(buttonText);
            }
            // update button text based on drink length
            else if (msg.what == UPDATE_BUTTON_MINUTES) {
                // handle singular or plural
                if (msg.arg1 == 1) {
                    buttonText = finishButtonStartText + "\n 1 minute";
                } else {
                    buttonText = finishButtonStartText + "\n" + msg.arg1
                            + " minutes";
                }
                quickDrinkButton.setText(buttonText);
            }
            // update button text for reset terms
            else if (msg.what == UPDATE_BUTTON_FINISHED) {
                // Restores the "start" text for the current drink type and unit.
                setStartDrinkButtonText();
            }
        }
    };

    /**
     * The String representing the "quick button" status, because the whole
     * status isn't exactly known (e.g. minutes, seconds wording added).
     */
    private static String finishButtonStartText = "";

    /**
     * Sets up the screen at start.
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // get the title that will be used to title the actionbar when the
        // drawer is revealed
        mDrawerTitle = getResources().getString(R.string.drawer_title);
        // the title of the app, used when the drawer is closed
        mTitle = getResources().getString(com.echo.holographlibrary.R.string.app_name);
        // set up the drawer's list view with items and click listener
        drawerTitles = getResources().getStringArray(R.array.drawer_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The refresh rate is stored as a string of minutes. A value that doesn't parse as a
        // number throws here.
        preRate = Double.parseDouble(pref.getString(
                getString(R.string.settings_refresh_rate_key), "15.0"));
        res = getResources();

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item,
                drawerTitles));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable._ic_navigation_drawer,
                R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             *
             * @param view
             *            the drawer layout
             */
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                // this is needed to reset the item to not be in persistent
                // selected state after drawer has closed
                mDrawerList.setItemChecked(-1, true);

                // goes through all menu items, checks if they should or should
                // not be available
                invalidateOptionsMenu();

                // While the tutorial is still running, closing the drawer locks the rest of the UI
                // again.
                if (!doneTutorial && pref.getBoolean("firstTimeOnMain", false))
                    MainActivity.uiEnabler.post(createRunnable(false));

            }

            /**
             * Called when a drawer has settled in a completely open state.
             *
             * @param drawerView
             *            the drawer layout
             */
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);

                // goes through all menu items, checks if they should or should
                // not be available
                invalidateOptionsMenu();

            }
        };

        // this allows us to access the actionbar
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // need to set up the text views
        bacLevelTxt = (TextView) findViewById(R.id.mainBACLevelTxt);
        // set up the wheel that is used to show the percentage alcohol
        percentageMajorWheel = (WheelView) findViewById(R.id.percentage_major);
        percentageMajorWheel.setVisibleItems(percentageViewable);
        percentageMinorWheel = (WheelView) findViewById(R.id.percentage_minor);
        percentageMinorWheel.setVisibleItems(percentageViewable);

        drinkTypeGroup = (RadioGroup) findViewById(R.id.radio_group_drink);
        quickDrinkButton = (Button) findViewById(R.id.add_drink_button);
        // event handler for drink button
        // user can "quick start" drink
        quickDrinkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // hasn't set preferences for application, ask them to
                if (!preferencesSet()) {
                    Toast.makeText(context, "Need to set all in settings.",
                            Toast.LENGTH_LONG).show();
                }

                // if it's a shot, complete quickly
                else if (drinkType == DrinkType.LIQUOR) {
                    // A shot is recorded at once as a 1 minute drink; no timer runs.
                    addDrink(1);
                }

                // otherwise, handle as a normal drink
                else {
                    // The button's current "start" text becomes the "finish" text, and the handler
                    // adds the elapsed time to it.
                    finishButtonStartText = quickDrinkButton.getText()
                            .toString();
                    finishButtonStartText = finishButtonStartText.replace(
                            getString(R.string.start),
                            getString(R.string.finish));

                    drinkStartOrFinish();
                }
            }
        });

        customDrinkButton = (Button) findViewById(R.id.add_custom_button);
        // event handler for drink button, launches the fragment
        customDrinkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAddDrinkDialog();
            }
        });

        // create line object
        // bacGraph --> nodes, dots, chart
        bacGraph = (LineGraph) findViewById(R.id.bacGraph);

        // add functionality to clicked point
        // this allows user to edit previous drinks
        bacGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
            // pointIndex is a count of points on the Line
            public void onClick(int lineIndex, int pointIndex) {
                System.out.println("" + lineIndex + " |  " + pointIndex);
                LinePoint point;
                // An index with no point throws, and the click is ignored.
                try {
                    // get the data from the point
                    point = line.getPoint(pointIndex);
                    Time xval = new Time();
                    // The point's x is the epoch millisecond time used to find the matching drink
                    // in the edit dialog.
                    xval.set(point.getX());

                    // if it's a drink, it can be edited
                    // otherwise, it's a periodic point and can't be edited
                    if (isDrink(pointIndex))
                        showEditDrinkDialog(xval, point.getY());
                    else
                        Toast.makeText(context,
                                "This is not an added drink, but an auto update point.",
                                Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    // nothing to do here, point cannot be edited
                    e.printStackTrace();
                }
            }
        });

        bacGraph.setOnTouchListener(new OnSwipeTouchListener());

        // the line that holds the BAC points
        line = new Line();
        line.setColor(Color.BLACK);

        bacGraph.addLine(line);
        bacGraph.setLineToFill(0);
        bacGraph.setRangeY(0, .50f);

        // create a drink object
        drinks = DrinkList.getInstance(this, bacGraph);

        // no drink selected yet
        selectedItem = -1;
        // selectedItem -1 (above) means no drink is picked. The delete confirmation checks for it.
        RadioButton selectedRadio = (RadioButton) findViewById(R.id.radio_beer);
        selectedRadio.setSelected(true);

        // adapters for the percentage wheels, starting with beer values
        percentageMajors = new ArrayWheelAdapter<String>(this, beerMajors);
        percentageMinors = new ArrayWheelAdapter<String>(this, beerMinors);

        // drinkType must be set before updateViewInput, which branches on it and also sets the
        // button text.
        drinkType = DrinkType.BEER;

        // check if prefs are set to redraw display inputs/measurements
        updateViewInput();

        // The posted update runs after onCreate returns, once the views are in place.
        timeHandler.post(updateResults);

        checkSavedBAC();

        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The global layout callback fires on every layout pass. This flag keeps the tutorial to
        // one showing per creation.
        displayRepeatHelp = true;

        /*
         * if first time in the application, start the tutorial which uses
         * GUI elements to highlight features
         */
        ViewTreeObserver vto = mDrawerLayout.getViewTreeObserver();
        // The listener is never removed; displayRepeatHelp alone keeps the tutorial from
        // repeating.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // firstTimeOnMain defaults to false, if setting changes to
                // true, this is first time on application
                if (pref.getBoolean("firstTimeOnMain", false)
                        && displayRepeatHelp) {
                    displayRepeatHelp = false;
                    // might not have finished last time, false at start of each
                    // launch
                    doneTutorial = false;

                    // The UI is locked before the help shows, so the tutorial can't be skipped by
                    // touching the screen.
                    uiEnabler.post(createRunnable(false));

                    showHelpMenu(true);
                }
            }
        });
    }

    /**
     * Creates the menu (in particular the help screen which instructs the user initially and the
     * reset option) when the app is started.
     *
     * @param menu
     * @return true
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Creates button manager and creates thread with draw method if already drinking.
     */

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume makes a manager of this activity, which takes an ongoing drink over from the
        // last one, so the drink outlives a recreated activity. The last manager's loop stays
        // stopped.
        buttonManager = new ButtonUpdateManager(buttonManager);

        // onPause only clears running and leaves finished false, so a drink started before pausing
        // is still ongoing here. A new counting thread picks it up from the same drinkStartTime.
        // start() must run before t.start(), or the new loop would see running false and exit at
        // once.
        if (buttonManager.isDrinkOngoing()) {
            Thread t = new Thread(buttonManager);
            buttonManager.start();
            t.start();
        } else {
            setStartDrinkButtonText();
        }
    }

    /**
     * Stops button manager if the app is closed.
     */

    @Override
    protected void onPause() {
        super.onPause();

        // This ends the counting loop, but finished stays false, so that thread exits without
        // recording the drink. The drink carries on counting after onResume.
        if (buttonManager != null)
            buttonManager.stop();
    }

    /**
     * If the user is drinking, finish the drink and reset the button settings. If not,
     * create a thread so can finish it later.
     */

    private synchronized void drinkStartOrFinish() {
        if (buttonManager.isDrinkOngoing()) {
            // Finishing only flips the flags. The running thread notices within one sleep (about 1
            // s) and then adds the drink itself.
            buttonManager.finishDrinking();
            quickDrinkButton
                    .setBackgroundResource(R.drawable._btn_default_holo_dark);
            // A background drawable can replace the view's padding with its own, so the padding is
            // set again. With a 160 dpi xdpi, 15 and 38 dp become 15 and 38 px.
            quickDrinkButton.setPadding(dpToPx(15), dpToPx(38), dpToPx(15),
                    dpToPx(38));
        } else {
            quickDrinkButton.setBackgroundColor(getResources().getColor(
                    R.color.holo_blue_dark));
            // startDrinking sets running to true before the thread starts, so the loop's first
            // check passes.
            buttonManager.startDrinking();
            Thread t = new Thread(buttonManager);
            t.start();
        }

    }

    /**
     * Adds the drink to the drinks list which qualifies the kind/amount of alcohol.
     *
     * @param duration
     *            how long the drink took
     */

    private void addDrink(int duration) {
        // The wheel texts are joined as they stand. Beer and wine minors carry their own ".", so
        // "4" + ".2" gives 4.2. Liquor minors have no dot, so "3" + "5" gives 35: liquor runs from
        // 0 to 95 percent in steps of 5.
        String percentStr = "" + //
                percentageMajors.getItemText(percentageMajorWheel
                        .getCurrentItem()) + // "." included in minors
                percentageMinors.getItemText(percentageMinorWheel
                        .getCurrentItem());
        double percent = Double.parseDouble(percentStr);

        double amount;
        // The drink unit setting is 1 for ounces and anything else for millilitres; unset counts
        // as 1.
        int unit = Integer.parseInt(pref.getString(
                getString(R.string.settings_drink_unit_key), "1"));

        // bottled beer size (12 oz; 330 mL)
        if (drinkType == DrinkType.BEER) {
            // Fixed serving sizes: beer 12 oz or 330 mL, wine 5 oz or 150 mL, liquor 1.5 oz or 45
            // mL.
            if (unit == 1)
                amount = 12;
            else
                amount = 330;
        }
        // normal glass wine
        else if (drinkType == DrinkType.WINE) {
            if (unit == 1)
                amount = 5;
            else
                amount = 150;
        } else {
            if (unit == 1)
                amount = 1.5;
            else
                amount = 45;
        }

        // Duration is in minutes. This is called on the main thread, from the quick button and
        // through handler when a timed drink ends.
        drinks.addDrink(percent, amount, duration);

        // since drinking has started, graph is does not start from blank slate
        bacGraph.setFirstTime(false);

        // Starts the periodic BAC update thread if it isn't running yet.
        initializeTimeThread();

        timeHandler.post(updateResults);
    }

    /**
     * This determines the text that is displayed before a user starts/finishes a drink,
     * before drinking the textView description is resets.
     */

    private void setStartDrinkButtonText() {
        String text = getString(R.string.start) + " ";
        int unitType = Integer.parseInt(pref.getString(
                getString(R.string.settings_drink_unit_key), "1"));

        if (drinkType == DrinkType.BEER) {
            if (unitType == 1)
                text += getString(R.string.quick_beer_title);
            else
                text += getString(R.string.quick_beer_metric_title);
        } else if (drinkType == DrinkType.WINE) {
            if (unitType == 1)
                text += getString(R.string.quick_wine_title);
            else
                text += getString(R.string.quick_wine_metric_title);
        } else {
            if (unitType == 1)
                text += getString(R.string.quick_shot_title);
            else
                text += getString(R.string.quick_shot_metric_title);
        }
        quickDrinkButton.setText(text);
    }

    /**
     * Menu options that can be changed based on drawer and lock opened/closed.
     *
     * @param menu
     * @return boolean
     */

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // If the nav drawer is open, hide action items related to the content
        // view
        menu.findItem(R.id.action_help).setVisible(
                !mDrawerLayout.isDrawerOpen(mDrawerList));

        // need to post on a new handler because it needs draw to be finished
        // to access MenuItem
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                helpItem = menu.findItem(R.id.action_help);
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        boolean toReturn = true;

        // pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.action_help) {
                showHelpMenu(false);
            } else
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    /**
     * Sets the title of the action bar.
     *
     * @param title
     */

    @Override
    public void setTitle(CharSequence title) {
        getActionBar().setTitle(title);
    }

    /**
     * Used for the ActionBarDrawerToggle, simply syncs toggle after
     * onRestoreInstanceState has occurred.
     *
     * @param savedInstanceState
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Used to check for configuration changes.
     *
     * @param newConfig
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // pass any configuration change to the drawer toggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Moves the app to the background when the hardware back button is pressed.
     */

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so the static drink state
        // and threads stay.
        moveTaskToBack(true);
    }

    /*
     * Refreshes the graph when the settings have been changed.
     */
    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode,
                                    Intent aData) {
        // changes have been made, application must be refreshed
        switch (aRequestCode) {
            // Settings are compared with the values captured when settings were opened from the
            // drawer (position 2). The result code is ignored. Other request codes (0) fall
            // through.
            case CHECK_SETTINGS:
                // postX variables are what's collected
                int postAge = Integer.parseInt(pref.getString(
                        getString(R.string.settings_age_key), "-1"));
                int postWeight = Integer.parseInt(pref.getString(
                        getString(R.string.settings_weight_key), "-1"));
                int postSex = Integer.parseInt(pref.getString(
                        getString(R.string.settings_sex_key), "-1"));
                int postWeightUnit = Integer.parseInt(pref.getString(
                        getString(R.string.settings_weight_unit_key), "-1"));
                int postDrinkUnit = Integer.parseInt(pref.getString(
                        getString(R.string.settings_drink_unit_key), "-1"));
                postRate = Double.parseDouble(pref.getString(
                        getString(R.string.settings_refresh_rate_key), "-1"));

                // pre and post values don't match, need to refresh
                if (preAge != postAge || preWeight != postWeight
                        || preSex != postSex || preWeightUnit != postWeightUnit
                        || preDrinkUnit != postDrinkUnit) {
                    // A profile or unit change keeps every point's time and only recomputes BAC
                    // values.
                    recalculateGraphValues();
                    updateViewInput();
                }

                // refresh rate was set, need to redraw graph
                if (preRate != postRate) {
                    // lastRefreshRate must be updated before redrawGraph, which uses it as the
                    // auto-point period in minutes.
                    lastRefreshRate = postRate;
                    redrawGraph();
                }

                break;
        }
        getActionBar().setTitle(mTitle);

        super.onActivityResult(aRequestCode, aResultCode, aData);
    }

    /**
     * Shows the help menu. This handles all situations:
     * 		first time in class, just needs instructions
     * 		user is in middle of the tutorial, needs next screen
     *
     * @param bFirstTime
     * 		true if there is a inner relation between help prompts (needed for tutorial)
     */

    private void showHelpMenu(boolean bFirstTime) {
        // create anchor views
        List<View> helpViews = new ArrayList<View>();

        // this is the hamburger menu
        View menu = findViewById(android.R.id.home);

        // helpViews and helpStrings pair up by index and must stay the same length and order:
        // home, five drawer rows, wheel, drink type, quick button, custom button, and the graph
        // twice (edit and graph texts).
        helpViews.add(menu);

        // drawer items
        for (int i = 0; i < 5; i++) {
            // Only the first five drawer rows get a prompt. getChildAt returns null for a row that
            // isn't laid out.
            helpViews.add(mDrawerList.getChildAt(i));
        }

        // add the main screen views
        helpViews.add(percentageMinorWheel);
        helpViews.add(drinkTypeGroup);
        helpViews.add(quickDrinkButton);
        helpViews.add(customDrinkButton);
        helpViews.add(bacGraph);
        helpViews.add(bacGraph);

        // create help strings
        List<String> helpStrings = new ArrayList<String>();
        helpStrings.add(getString(R.string.help_menu_drawer_text));
        helpStrings.add(getString(R.string.help_menu_drawer_dd_text));
        helpStrings.add(getString(R.string.help_menu_drawer_minigames_text));
        helpStrings.add(getString(R.string.help_menu_drawer_settings_text));
        helpStrings.add(getString(R.string.help_menu_drawer_info_text));
        helpStrings.add(getString(R.string.help_menu_drawer_clear_drinks_text));
        helpStrings.add(getString(R.string.help_menu_alc_percent_text));
        helpStrings.add(getString(R.string.help_menu_drink_type_text));
        helpStrings.add(getString(R.string.help_menu_add_drink_text));
        helpStrings.add(getString(R.string.help_menu_custom_drink_text));
        helpStrings.add(getString(R.string.help_menu_edit_drink_text));
        helpStrings.add(getString(R.string.help_menu_graph_text));

        // create the help menu
        HelpMenu help = new HelpMenu(this, helpViews, helpStrings, bFirstTime);

        help.show();

        // displays the tutorial
        if (pref.getBoolean("firstTimeOnMain", false)) {
            // Waits on a worker thread, checking once a second, until setDoneTutorial(true). It
            // then clears the first-time flag so the tutorial won't start again, and posts the
            // unlock.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // help menu is the basis for the tutorial
                        while (!doneTutorial)
                            Thread.sleep(1000);

                        SharedPreferences.Editor edit = pref.edit();
                        edit.putBoolean("firstTimeOnMain", false);
                        edit.commit();

                        // Views are changed only through the uiEnabler post, not from this worker
                        // thread.
                        uiEnabler.post(createRunnable(true));

                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        }

    }

    /**
     * Set whether the tutorial aspect of the app is complete or not.
     *
     * @param val
     */

    public static void setDoneTutorial(boolean val) {
        doneTutorial = val;
    }

    /**
     * Quick runnable creation--used to handle tutorial enable/disable.
     *
     * @return Runnable determines what user's state should be on the UI
     */
    private Runnable createRunnable(final boolean uiEnabled) {
        return new Runnable() {
            @Override
            public void run() {
                enableUI(uiEnabled);
            }

        };
    }

    /**
     * Enables or disables the UI, waiting until the help item is available.
     *
     * @param uiEnabled
     */

    private void enableUI(final boolean uiEnabled) {
        // drawing has not finished, so we need to check later
        if (helpItem == null) {
            // helpItem is set by a runnable posted from onPrepareOptionsMenu. Until it exists, a
            // worker checks once a second and then posts again through uiEnabler.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // drawing hasn't finished
                        while (helpItem == null)
                            Thread.sleep(1000);

                        // reuse of runnable
                        uiEnabler.post(createRunnable(uiEnabled));
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } else {
            int lockMode;

            // enable
            if (uiEnabled)
                lockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
            // disable
            else
                lockMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;

            // LOCKED_CLOSED keeps the drawer shut and not openable by swipe during the tutorial.
            mDrawerLayout.setDrawerLockMode(lockMode);

            helpItem.setEnabled(uiEnabled);
            getActionBar().setHomeButtonEnabled(uiEnabled);

            // get the input
            percentageMajorWheel.setEnabled(uiEnabled);
            percentageMinorWheel.setEnabled(uiEnabled);
            RadioButton beerRadio = (RadioButton) findViewById(R.id.radio_beer);
            beerRadio.setEnabled(uiEnabled);
            RadioButton wineRadio = (RadioButton) findViewById(R.id.radio_wine);
            wineRadio.setEnabled(uiEnabled);
            RadioButton liquorRadio = (RadioButton) findViewById(R.id.radio_liquor);
            liquorRadio.setEnabled(uiEnabled);
            quickDrinkButton.setEnabled(uiEnabled);
            customDrinkButton.setEnabled(uiEnabled);
            bacGraph.setEnabled(uiEnabled);

            // disable drawer
            mDrawerList.setEnabled(uiEnabled);
        }
    }

    /**
     * Currently does nothing.
     */

    private void checkSavedBAC() {
    }

    /**
     * If the settings data is not set by the user, then we know that that value is setting to be -1.
     * Checks that all settings are set: age, weight, sex, weight unit, drink unit,
     * and refresh rate.
     *
     * @return true if all the settings are set that it is not the default -1, false otherwise.
     */

    private boolean preferencesSet() {
        // Age and weight count as unset at -1; the other settings count as unset when empty. A
        // stored value that isn't a whole number throws here.
        int age = Integer.parseInt(pref.getString(
                getString(R.string.settings_age_key), "-1"));
        int weight = Integer.parseInt(pref.getString(
                getString(R.string.settings_weight_key), "-1"));
        String sex = pref.getString(getString(R.string.settings_sex_key), "");
        String weightUnits = pref.getString(
                getString(R.string.settings_weight_unit_key), "");
        String drinkUnits = pref.getString(
                getString(R.string.settings_drink_unit_key), "");
        String refresh = pref.getString(
                getString(R.string.settings_refresh_rate_key), "");

        return age != -1 && weight != -1 && !sex.equals("")
                && !weightUnits.equals("") && !drinkUnits.equals("")
                && !refresh.equals("");
    }

    /**
     * Shows dialog to add drink if drinking preferences are set. Otherwise, instructs the user
     * to go to settings menu and set all settings.
     */

    private void showAddDrinkDialog() {
        if (!preferencesSet()) {
            Toast.makeText(context,
                    "Please set all of settings. Click top left corner to access menu.",
                    Toast.LENGTH_LONG).show();
        } else {
            // Create and show the dialog.
            DialogFragment frag = AddDrinkFragment.newInstance();
            frag.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Checks whether the point at the given index is an added drink.
     *
     * @param point
     * 		the index of the point
     * @return true if the point is a drink, false if it is an auto update point
     *
     */

    private boolean isDrink(int point) {
        // Reads the is-drink flag (list 2) of the point at that index.
        return (Boolean) drinks.getPointList().get(Constants.ISDRINKINDEX).get(point);
    }

    /**
     * Used to edit the information about the drink.
     *
     * @param selected
     * 		the point to be edited
     * @param bac
     * 		the BAC value of the point
     */

    private void showEditDrinkDialog(Time selected, double bac) {
        DialogFragment frag = EditDrinkFragment.newInstance(selected, bac);
        frag.show(getFragmentManager(), "dialog");
    }

    /**
     * Get the value of the radio button and updates the UI dealing
     * with drink type seperately.
     *
     * @param view
     */

    public void onDrinkRadioClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        if (checked) {
            switch (view.getId()) {
                case R.id.radio_beer:
                    drinkType = DrinkType.BEER;
                    updateViewInput();
                    break;
                case R.id.radio_wine:
                    drinkType = DrinkType.WINE;
                    updateViewInput();
                    break;
                case R.id.radio_liquor:
                    drinkType = DrinkType.LIQUOR;
                    updateViewInput();
                    break;
            }
        }
    }

    /**
     * Update the percentage alcohol majors/minors with correct values
     * based on the selected drink type.
     */

    private void updateViewInput() {
        if (drinkType == DrinkType.BEER) {
            percentageMajors.setItems(beerMajors);
            percentageMinors.setItems(beerMinors);

            percentageMajorWheel.setViewAdapter(percentageMajors);
            percentageMinorWheel.setViewAdapter(percentageMinors);

            // Default beer is index 4 of the majors and 2 of the minors, "4" + ".2" = 4.2 percent.
            percentageMajorWheel.setCurrentItem(4);
            percentageMinorWheel.setCurrentItem(2);
        } else if (drinkType == DrinkType.WINE) {
            percentageMajors.setItems(wineMajors);
            percentageMinors.setItems(wineMinors);

            percentageMajorWheel.setViewAdapter(percentageMajors);
            percentageMinorWheel.setViewAdapter(percentageMinors);

            // Default wine is "13" + ".3" = 13.3 percent.
            percentageMajorWheel.setCurrentItem(7);
            percentageMinorWheel.setCurrentItem(1);
        } else if (drinkType == DrinkType.LIQUOR) {
            percentageMajors.setItems(liquorMajors);
            percentageMinors.setItems(liquorMinors);

            percentageMajorWheel.setViewAdapter(percentageMajors);
            percentageMinorWheel.setViewAdapter(percentageMinors);

            // Default liquor is "3" + "5" = 35 percent.
            percentageMajorWheel.setCurrentItem(3);
            percentageMinorWheel.setCurrentItem(1);
        }

        // The button text also depends on drinkType, so it is refreshed here.
        setStartDrinkButtonText();
    }

    /**
     * Update the overall UI at any point to get the most recent data.
     */

    public static void updateUI() {
        // The line is rebuilt from the parallel point lists on every call, and
        // removeAllLines/addLine put it back on the graph. An empty list puts the graph back into
        // its first-time state.
        List<List<Object>> chartPoints = drinks.getPointList();
        line.removeAllPoints();
        bacGraph.removeAllLines();

        // The loop is bounded by the size of list 0, so lists 1 and 2 must be at least that long.
        if (chartPoints.size() > 0) {
            for (int i = 0; i < chartPoints.get(Constants.TIMEINDEX).size(); i++) {
                long x = (Long) chartPoints.get(Constants.TIMEINDEX).get(i);
                double y = (Double) chartPoints.get(Constants.BACINDEX).get(i);
                boolean isDrink = (Boolean) chartPoints.get(Constants.ISDRINKINDEX).get(i);
                LinePoint point = new LinePoint(x, y, isDrink);

                line.addPoint(point);
            }
        } else {
            bacGraph.setFirstTime(true);
        }
        bacGraph.addLine(line);

        if (drinks.getTotalDrinks() == 0) {
            bacLevelTxt.setText("Your current BAC: "
                    + drinks.getCurrentBAC() + "%");
        }
        else {
            // The y-axis top is the smallest of 0.20, 0.50 or 1.00 that holds the session's
            // highest BAC. A maximum of 0.12 shows 0–0.20; 0.31 shows 0–0.50; 0.6 shows 0–1.00.
            double maxBAC = drinks.getMaxBAC();

            // pick the y axis range that fits the highest BAC
            if (maxBAC <= 0.2) {
                bacGraph.setRangeY(0, 0.20f);
            } else if (maxBAC <= 0.5) {
                bacGraph.setRangeY(0, 0.50f);
            } else {
                bacGraph.setRangeY(0, 1.00f);
            }

            bacLevelTxt.setText("Your current BAC: "
                    + drinks.getCurrentBAC() + "%");
        }
    }

    /**
     * Clears all drinks from the graph and scrolls it back to the start.
     */

    private void clearGraph() {
        drinks.clearAllDrinks();
        line.removeAllPoints();
        bacGraph.setFirstTime(true);

        // The two scroll spaces together stay equal to the whole scrollable width. With left 300
        // and right 100, the graph scrolls back by 300, giving left 0 and right 400.
        int lSpace = Constants.getScrollLeftSpace();
        int rSpace = Constants.getScrollRightSpace();

        bacGraph.scrollBy(-lSpace, 0);
        Constants.setScrollLeftSpace(0);
        Constants.setScrollRightSpace(rSpace + lSpace);

        timeHandler.post(updateResults);
    }

    /**
     * Redraws the graph with auto update points at the newly set refresh rate.
     */

    private void redrawGraph() {
        // first point will always count to be added -- have to clear it all
        // first
        int index = 2;

        // After pruning, the point list is taken to be [start, drink 1, drink 2, ...]. index is
        // the slot just after the current drink: 2 follows drink 1. Each inserted auto point and
        // each drink passed moves it on by one.
        Time t = new Time();
        // The point list is three parallel lists: 0 holds x in epoch millis (Long), 1 holds BAC
        // (Double), 2 holds the is-drink flag (Boolean). Any change must touch all three at the
        // same index. The loop walks backwards so removals don't shift indexes still to be
        // visited, and it stops above 0, so the first point always stays.
        List<List<Object>> chartPoints = drinks.getPointList();
        // remove all auto update points
        for (int i = chartPoints.get(Constants.TIMEINDEX).size() - 1; i > 0; i--) {
            if (!(Boolean) chartPoints.get(Constants.ISDRINKINDEX).get(i)) {
                chartPoints.get(Constants.TIMEINDEX).remove(i);
                chartPoints.get(Constants.BACINDEX).remove(i);
                chartPoints.get(Constants.ISDRINKINDEX).remove(i);
            }
        }

        // need to recalculate based on drinks
        for (int i = 1; i <= drinks.getTotalDrinks(); i++) {
            // For drink i-1 the gap is measured up to the next drink's finish time. For the last
            // drink it runs up to now.
            long firstDrink = drinks.getDrink(i - 1).getTimeFinished()
                    .toMillis(false);
            long secondDrink;

            if (i != drinks.getTotalDrinks())
                secondDrink = drinks.getDrink(i).getTimeFinished()
                        .toMillis(false);
            else {
                t.setToNow();
                secondDrink = t.toMillis(false);
            }

            // Auto points fall every lastRefreshRate minutes inside the gap. With a rate of 15 and
            // a 40 minute gap, numUpdates = 2 (at +15 and +30).
            if ((secondDrink - firstDrink) > (lastRefreshRate * MINUTEINMILLI)) {
                int numUpdates = (int) ((secondDrink - firstDrink) / (lastRefreshRate * MINUTEINMILLI));
                // When the gap is an exact multiple of the period and a next drink exists, the
                // last auto point would land on that drink's time, so it is dropped. A 45 minute
                // gap at rate 15 gives 2, not 3.
                if (((secondDrink - firstDrink) % (lastRefreshRate * MINUTEINMILLI) == 0)
                        && (i < drinks.getTotalDrinks()))
                    numUpdates--;
                for (int j = 0; j < numUpdates; j++) {
                    // move on by one refresh period
                    firstDrink += lastRefreshRate * MINUTEINMILLI;

                    // Only the drinks finished before this point (0 .. i-1) count toward its BAC.
                    // Each adds percent times amount.
                    double percentAlc = 0;
                    for (int k = 0; k < i; k++) {
                        percentAlc += (drinks.getDrink(k).getPercentAlcohol()
                                * drinks.getDrink(k).getAmountLiquid());
                    }
                    // Elapsed time in whole minutes since the session start; the integer division
                    // drops the remainder.
                    long totalTime = (firstDrink - drinks.getStartTime()
                            .toMillis(false)) / MINUTEINMILLI;
                    double currentBAC = drinks.calculateBAC(totalTime,
                            percentAlc);
                    // A BAC below zero is stored as 0.
                    if(currentBAC< 0) currentBAC = 0;
                    drinks.setCurrentBAC(currentBAC);
                    // update graph
                    chartPoints.get(Constants.TIMEINDEX).add(index, firstDrink);
                    chartPoints.get(Constants.BACINDEX).add(index, currentBAC);
                    chartPoints.get(Constants.ISDRINKINDEX).add(index, false);

                    index++;
                }

                index++;
            } else
                index++;
        }
        timeHandler.post(updateResults);
    }

    /**
     * Do not need to recalculate everything graphically, just the Y values.
     */

    private void recalculateGraphValues() {
        double bacValue = 0; // start the Y value at 0
        List<List<Object>> chartPoints = drinks.getPointList();
        int size = chartPoints.get(Constants.TIMEINDEX).size();

        // initial bac level is 0; start at index 1
        for (int i = 1; i < size; i++) {
            // Point 0 is skipped and keeps its value. Every other point keeps its x and gets a new
            // y from the current profile settings.
            double percentAlc = 0;
            // sum the alcohol of all drinks up to the one connected to this point
            int associatedDrink = drinks.findAssociatedDrink(i);
            // The sum includes the associated drink itself (k <= associatedDrink).
            for (int k = 0; k <= associatedDrink; k++) {
                percentAlc += (drinks.getDrink(k).getPercentAlcohol() * drinks
                        .getDrink(k).getAmountLiquid());
            }
            long totalTime = ((Long) chartPoints.get(Constants.TIMEINDEX).get(i) - drinks
                    .getStartTime().toMillis(false)) / MINUTEINMILLI;
            bacValue = drinks.calculateBAC(totalTime, percentAlc);
            if(bacValue< 0) bacValue = 0;
            chartPoints.get(Constants.BACINDEX).set(i, bacValue);
        }

        // manually set the current BAC
        drinks.setCurrentBAC(bacValue);
        // bacValue is the last point's new BAC, which setCurrentBAC above took as the current
        // level. With only one point it stays 0.
        drinks.setPointList(chartPoints);
        timeHandler.post(updateResults);
    }

    /**
     * Using Android system calls, determine how large the screen is.
     *
     * @param context
     * 		contains the application-specific resources in assets/ and res
     * @return true if the screen layout size is large or bigger.
     */

    public static boolean isTablet(Context context) {
        // Large and extra-large screens count as tablets; normal and small don't.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Locates the user and texts the DD, unless a text was sent too recently.
     */

    private synchronized void quickText() {
        // A second request is refused while the last GPS search is still running, or within
        // textSpamPeriod (15 s) of the last text that was confirmed sent.
        if (gpsManager != null
                && (gpsManager.isAlive() || lastText + textSpamPeriod > System
                .currentTimeMillis()))
            Toast.makeText(getBaseContext(), "Please don't spam your DD.",
                    Toast.LENGTH_SHORT).show();
        else {
            String number = pref.getString(
                    getString(R.string.settings_dd_phone_key), "");
            // This arms a single send. sendText clears it, so if both the geocoder path and the
            // online lookup reach sendText, only the first sends.
            sendMessage = true;

            if (isTablet(getBaseContext())) {
                Toast.makeText(context, "Tablets can not use the text feature.",
                        Toast.LENGTH_SHORT).show();
            } else if (number.equals("")) {
                Toast.makeText(context,
                        "No phone number set. Go to settings to set it.",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), "Locating GPS",
                        Toast.LENGTH_LONG).show();

                gpsManager = new GPSManager(this);
                gpsManager.start();
            }
        }
    }

    /**
     * Sends the message to the DD's phone number if sending is allowed.
     *
     * @param message
     * 		the message with the user's location
     */

    private void sendText(String message) {
        if (sendMessage) {
            String number = pref.getString(
                    getString(R.string.settings_dd_phone_key), "");
            smsManager = SmsManager.getDefault();
            // The flag is cleared before sending, so a second caller in the same search does
            // nothing.
            sendMessage = false;

            String SENT_SMS_FLAG = "SENT_SMS";

            Intent sentIn = new Intent(SENT_SMS_FLAG);
            PendingIntent sentPIn = PendingIntent.getBroadcast(this, 0, sentIn,
                    0);

            BroadcastReceiver sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent rec) {
                    // Each text has its own receiver, which its one result ends.
                    unregisterReceiver(this);
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(context,
                                    "Message sent successfully!",
                                    Toast.LENGTH_SHORT).show();
                            // lastText changes only on a confirmed send, so a failed send doesn't
                            // start the 15 s wait.
                            lastText = System.currentTimeMillis();
                            break;
                        default:
                            Toast.makeText(context, "Message not sent",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            };

            // The sent result comes back as a broadcast with the SENT_SMS action through sentPIn.
            // The receiver must be registered before sending so the result isn't missed.
            registerReceiver(sentReceiver, new IntentFilter(SENT_SMS_FLAG));
            smsManager.sendTextMessage(number, null, message, sentPIn, null);
            Toast.makeText(getBaseContext(), "Sending Message",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Threads used to update graph at consistent time interval based on
     * user's preferred settings.
     */

    static void initializeTimeThread() {
        // The timer thread starts once per process: nextUpdate stays non-null afterwards, and
        // later calls do nothing. The rate is in minutes, 10 if unset.
        if (nextUpdate == null) {
            nextUpdate = new Time();
            lastRefreshRate = Double.parseDouble(pref.getString(res.getString(
                    R.string.settings_refresh_rate_key, ""), "10"));
            // The first auto update is due one period after the newest point. With a rate of 10
            // and a newest point at 12:00, it is due at 12:10.
            nextUpdate
                    .set((long) (drinks.getMostCurrentTime().toMillis(false) + lastRefreshRate
                            * MINUTEINMILLI));

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        for (;;) {
                            // While preRate and lastRefreshRate differ, the deadline is worked out
                            // again on every pass from lastRefreshRate.
                            if (preRate != lastRefreshRate)
                                nextUpdate
                                        .set((long) (drinks.getMostCurrentTime()
                                        .toMillis(false) + lastRefreshRate
                                        * MINUTEINMILLI));

                            // after every refresh period, autoupdate UI
                            if (Calendar.getInstance().getTimeInMillis() >= nextUpdate
                                    .toMillis(false)) {
                                // autoUpdateBAC changes the point lists, so it runs on the main
                                // thread, where they are read, before the graph and text are redrawn.
                                timeHandler.post(new Runnable() {
                                    public void run() {
                                        drinks.autoUpdateBAC();
                                    }
                                });

                                // need to post to update data on main activity
                                timeHandler.post(updateResults);

                                // reset flag: autoUpdateBAC moves the newest time to now
                                nextUpdate
                                        .set((long) (Calendar.getInstance()
                                                .getTimeInMillis() + Double
                                                .parseDouble(pref
                                                        .getString(
                                                                res.getString(
                                                                        R.string.settings_refresh_rate_key,
                                                                        ""),
                                                                "10"))
                                                * MINUTEINMILLI));

                            }

                            // Due times are checked every 5 s, so an update can arrive up to 5 s
                            // late.
                            Thread.sleep(5000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

    }

    /**
     * Converts density independent pixels to pixels.
     * @param dp
     * 		density independent pixel, scale factor for adjustment of calculations
     * @return actual Pixel size
     */
    public int dpToPx(int dp) {

        // get pixels
        DisplayMetrics displayMetrics = getBaseContext().getResources()
                .getDisplayMetrics();

        // check density (display resolution on device)
        // The scale is xdpi / 160. At xdpi 320, 15 dp gives 30 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the drawer of the main menu.
     *
     * @return the drawer layout
     */
    public static DrawerLayout getDrawer() {
        return mDrawerLayout;
    }

    /**
     * This class moves the graph based on the user's swipe.
     *
     */

    public class OnSwipeTouchListener implements View.OnTouchListener {

        // detects the scroll gestures on the graph
        private final GestureDetector gestureDetector = new GestureDetector(
                getBaseContext(), new GestureListener());

        class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {

                // The distance is cut to whole pixels, so moves under one pixel scroll nothing.
                int dis = (int) distanceX;
                int lSpace = Constants.getScrollLeftSpace();
                int rSpace = Constants.getScrollRightSpace();

                // distanceX > 0 moves the view toward later times and uses up right space. The
                // move is clipped at the end: with right space 20 and dis 50, it scrolls 20 and
                // right space becomes 0.
                if (distanceX > 0) {
                    if (Constants.getScrollRightSpace() - dis > 0) {
                        bacGraph.scrollBy(dis, 0);

                        Constants.setScrollLeftSpace(lSpace + dis);
                        Constants.setScrollRightSpace(rSpace - dis);
                    } else if (rSpace > 0) {
                        bacGraph.scrollBy(rSpace, 0);
                        Constants.setScrollLeftSpace(lSpace + rSpace);
                        Constants.setScrollRightSpace(0);
                    }
                } else if (distanceX < 0) {
                    // dis is negative here. With left space 30 and dis -50, it scrolls back only
                    // 30 and left space becomes 0.
                    if (lSpace + dis > 0) {
                        bacGraph.scrollBy(dis, 0);

                        Constants.setScrollLeftSpace(lSpace + dis);
                        Constants.setScrollRightSpace(rSpace - dis);
                    } else if (lSpace > 0) {
                        bacGraph.scrollBy(-lSpace, 0);
                        Constants.setScrollRightSpace(rSpace + lSpace);
                        Constants.setScrollLeftSpace(0);
                    }
                }

                return true;
            }

            public boolean onTouchEvent(MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        }

        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Updates the "quick button" with the drinking time while a drink is ongoing
     * and adds the drink once it is finished.
     */
    private class ButtonUpdateManager implements Runnable {
        /**
         * running keeps the counting loop alive. finished tells a user finish (true) from a pause
         * (false) when the loop ends. The first manager starts with no drink ongoing.
         */
        private boolean running = false;
        private boolean finished = true;
        private long sleepTime = 1000;

        private long drinkStartTime = 0;
        private int minutesDrinking = 0;

        /**
         * Takes an ongoing drink over from the last manager. Its minutes are counted again, so the
         * first pass shows them.
         */
        public ButtonUpdateManager(ButtonUpdateManager last) {
            if (last != null) {
                finished = last.finished;
                drinkStartTime = last.drinkStartTime;
            }
        }

        /**
         * This runs on its own thread. All button text changes go through handler so they happen
         * on the activity's main thread.
         */
        public void run() {

            // set to zero seconds
            Message msg = handler.obtainMessage();
            msg.what = UPDATE_BUTTON_SECONDS;
            msg.arg1 = 0;
            handler.sendMessage(msg);

            while (running) {
                long timeDrinking = System.currentTimeMillis() - drinkStartTime;

                // A minute message is sent only when the whole-minute count goes up. Seconds are
                // shown only during the first minute; after that the text changes once a minute.
                if (timeDrinking / MINUTEINMILLI > minutesDrinking) {
                    minutesDrinking = (int) timeDrinking / MINUTEINMILLI;
                    msg = handler.obtainMessage();
                    msg.what = UPDATE_BUTTON_MINUTES;
                    msg.arg1 = minutesDrinking;
                    handler.sendMessage(msg);
                } else if (minutesDrinking < 1) {
                    msg = handler.obtainMessage();
                    msg.what = UPDATE_BUTTON_SECONDS;
                    msg.arg1 = (int) timeDrinking / 1000;
                    handler.sendMessage(msg);
                }

                // wait before updating again
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Only a user finish (finishDrinking) reaches addDrink. A pause also ends the loop but
            // leaves finished false. The duration is whole minutes, at least 1: 40 s records 1 and
            // 2 min 50 s records 2.
            if (finished) {
                if (minutesDrinking < 1)
                    minutesDrinking = 1;

                // The drink is added on the main thread, where the list and the graph are read.
                final int minutes = minutesDrinking;
                handler.post(new Runnable() {
                    public void run() {
                        addDrink(minutes);
                    }
                });
                minutesDrinking = 0;
                drinkStartTime = 0;

                msg = handler.obtainMessage();
                msg.what = UPDATE_BUTTON_FINISHED;
                handler.sendMessage(msg);
            }
        }

        /**
         * Starts a drink; don't let the user touch these inputs meanwhile.
         */

        private synchronized void startDrinking() {
            // The type radios, the wheels and the custom button stay locked while drinking because
            // addDrink reads the wheels and drinkType only when the drink is finished. A change in
            // between would be recorded as the drink's content.
            finished = false;
            running = true;
            minutesDrinking = 0;
            drinkStartTime = System.currentTimeMillis();

            ((RadioButton) findViewById(R.id.radio_beer)).setEnabled(false);
            ((RadioButton) findViewById(R.id.radio_wine)).setEnabled(false);
            ((RadioButton) findViewById(R.id.radio_liquor)).setEnabled(false);

            percentageMajorWheel.setEnabled(false);
            percentageMinorWheel.setEnabled(false);

            customDrinkButton.setEnabled(false);

        }

        private synchronized void finishDrinking() {
            finished = true;
            running = false;

            ((RadioButton) findViewById(R.id.radio_beer)).setEnabled(true);
            ((RadioButton) findViewById(R.id.radio_wine)).setEnabled(true);
            ((RadioButton) findViewById(R.id.radio_liquor)).setEnabled(true);

            percentageMajorWheel.setEnabled(true);
            percentageMinorWheel.setEnabled(true);

            customDrinkButton.setEnabled(true);
        }

        private void start() {
            running = true;
        }

        private void stop() {
            running = false;
        }

        /**
         * Checks whether the user is drinking.
         *
         * @return true if a drink is ongoing.
         */

        private boolean isDrinkOngoing() {
            return !finished;
        }

    }

    /**
     * DrawerItemClickListener class.
     */

    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // this is needed to reset the item to not be in persistent
            // selected state after drawer has closed
            mDrawerList.setItemChecked(-1, true);

            Intent intent;

            // Positions follow drawer_array: 0 text the DD, 1 minigames, 2 settings, 3
            // information, 4 clear drinks, 5 exit.
            switch (position) {
                case 0:
                    quickText();
                    break;
                case 1:
                    intent = new Intent(context, MinigameMenu.class);

                    startActivityForResult(intent, 0);
                    break;
                // The current settings are captured so onActivityResult can tell what changed.
                case 2:
                    preAge = Integer.parseInt(pref.getString(
                            getString(R.string.settings_age_key), "-1"));
                    preWeight = Integer.parseInt(pref.getString(
                            getString(R.string.settings_weight_key), "-1"));
                    preSex = Integer.parseInt(pref.getString(
                            getString(R.string.settings_sex_key), "-1"));
                    preRate = Double.parseDouble(pref.getString(
                            getString(R.string.settings_refresh_rate_key), "-1"));
                    preWeightUnit = Integer.parseInt(pref.getString(
                            getString(R.string.settings_weight_unit_key), "-1"));
                    preDrinkUnit = Integer.parseInt(pref.getString(
                            getString(R.string.settings_drink_unit_key), "-1"));
                    // launch
                    intent = new Intent(context, SettingsActivity.class);
                    startActivityForResult(intent, CHECK_SETTINGS);
                    break;
                case 3:
                    intent = new Intent(context, Information.class);
                    startActivityForResult(intent, 0);
                    break;
                case 4:
                    clearGraph();
                    break;
                case 5:
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            new ContextThemeWrapper(view.getContext(),
                                    android.R.style.Theme_Dialog));

                    alert.setTitle(R.string.exit_app_title);
                    alert.setMessage(R.string.exit_app_prompt);
                    // "Yes" is on the negative button and "no" on the positive one. The colours
                    // below make yes green and no red.
                    alert.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int pid = android.os.Process.myPid(); // get process id
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.HOME");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // The home screen is opened first, then this process is killed, which
                            // drops all static state and threads.
                            android.os.Process.killProcess(pid); // kills
                        }
                    });
                    alert.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();

                    Button negBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (negBtn != null) {
                        negBtn.setBackgroundColor(Color.RED);
                    }

                    Button posBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (posBtn != null) {
                        posBtn.setBackgroundColor(Color.GREEN);
                    }
                    break;
            }

            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerList);
        }

    }

    /**
     * Dialog fragment to add the user's drink along with the details such as
     * amount of liquid consumed.
     */

    public static class AddDrinkFragment extends DialogFragment {

        /**
         * Shows as a dialog by default. onCreateView calls getDialog(), which is only non-null
         * when shown as a dialog.
         */
        private static final String ARG_SHOW_AS_DIALOG = "DialogFragment.ARG_SHOW_AS_DIALOG";
        private Button acceptBtn;
        // these need to be accessible externally
        EditText alcoholText;
        private Button cancelBtn;
        EditText liquidText;
        // need item to manipulate
        private TextView liquidTextView;
        EditText time;

        public static AddDrinkFragment newInstance() {
            AddDrinkFragment frag = new AddDrinkFragment();

            Bundle args = new Bundle();
            args.putBoolean(ARG_SHOW_AS_DIALOG, true);
            frag.setArguments(args);

            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // show as dialog unless the argument says otherwise
            Bundle args = getArguments();
            if (args != null) {
                setShowsDialog(args.getBoolean(ARG_SHOW_AS_DIALOG, true));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            getDialog().setTitle("Drink Stats");

            View v = inflater.inflate(R.layout.add_drink, container, false);
            alcoholText = (EditText) v.findViewById(R.id.drinkAlcoholAnswer);
            liquidText = (EditText) v.findViewById(R.id.drinkLiquidAnswer);
            liquidTextView = (TextView) v.findViewById(R.id.drinkLiquidText);
            String liquidTextString = liquidTextView.getText().toString();

            // The word "units" in the liquid label becomes ounces or millilitres, following the
            // drink unit setting.
            if (Integer.parseInt(pref.getString(res
                    .getString(R.string.settings_drink_unit_key), "1")) == 1)
                liquidTextString = liquidTextString.replace("units",
                        getString(R.string.ounces));
            else
                liquidTextString = liquidTextString.replace("units",
                        getString(R.string.milliliters));
            liquidTextView.setText(liquidTextString);

            time = (EditText) v.findViewById(R.id.drinkTimeAnswer);

            cancelBtn = (Button) v.findViewById(R.id.drinkCancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            acceptBtn = (Button) v.findViewById(R.id.drinkAcceptBtn);
            acceptBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty or non-numeric field throws NumberFormatException and shows the
                    // toast below. Alcohol is a percentage from 1 to 100 (5 for 5%), and time is
                    // in minutes.
                    try {
                        DrinkList dl = DrinkList.getInstance(null, null);
                        Double alc = Double.parseDouble(alcoholText.getText()
                                .toString());
                        Double liq = Double.parseDouble(liquidText.getText()
                                .toString());
                        int timeToDrink = Integer.parseInt(time.getText()
                                .toString());

                        // Alcohol percentage must be between 1 and 100.
                        if (alc < 1 || alc > 100)
                            Toast.makeText(v.getContext(),
                                    "Alcohol percentage needs to be between 1 and 100", Toast.LENGTH_SHORT)
                                    .show();
                        else {
                            // The update thread is started on the first added drink, as in
                            // addDrink.
                            dl.addDrink(alc, liq, timeToDrink);
                            // initialize here
                            initializeTimeThread();
                            bacGraph.setFirstTime(false);
                            dismiss();
                            // update the UI, in particular the graph
                            timeHandler.post(updateResults);
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(v.getContext(),
                                "Need to have values for all fields.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            alcoholText.requestFocus();

            return v;
        }
    }

    /**
     * Dialog fragment to edit the user's drink along with the details such as
     * amount of liquid consumed.
     */

    public static class EditDrinkFragment extends DialogFragment {
        private static final String ARG_SHOW_AS_DIALOG = "DialogFragment.ARG_SHOW_AS_DIALOG";

        /**
         * newInstance stores the point's time and BAC in static fields, so only the latest
         * dialog's values are held.
         */
        private static double bacDisplay;
        private static Time xvalOfItem;
        private Button acceptBtn;
        // these need to be accessible externally
        EditText alcoholText;
        private TextView bacLevel;
        private Button cancelBtn;
        private Button deleteBtn;
        // properly format the bac value
        private DecimalFormat df;
        private Drink drink;
        EditText liquidText;
        // need item to manipulate
        private TextView liquidTextView;
        DrinkList list;
        EditText timeText;

        public static EditDrinkFragment newInstance(Time xVal, double bac) {
            EditDrinkFragment frag = new EditDrinkFragment();

            Bundle args = new Bundle();
            args.putBoolean(ARG_SHOW_AS_DIALOG, true);
            frag.setArguments(args);

            xvalOfItem = xVal;
            bacDisplay = bac;

            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // show as dialog unless the argument says otherwise
            Bundle args = getArguments();
            if (args != null) {
                setShowsDialog(args.getBoolean(ARG_SHOW_AS_DIALOG, true));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            getDialog().setTitle("Drink Stats");

            View v = inflater.inflate(R.layout.edit_drink, container, false);
            list = DrinkList.getInstance(null, null);

            // find the drink that belongs to the selected point
            for (int i = 0; i < list.getTotalDrinks(); i++) {
                // The drink is matched by exact finish time in millis against the tapped point's
                // x.
                Time t = list.getDrink(i).getTimeFinished();
                if (xvalOfItem.toMillis(false) == t.toMillis(false)) {
                    drink = list.getDrink(i);

                    // The match index goes into the activity-wide selectedItem, which accept and
                    // delete use.
                    selectedItem = i;
                    break;
                }
            }

            // BAC is shown with exactly three decimals: 0.08 shows as "0.080".
            df = new DecimalFormat();
            df.setMinimumFractionDigits(3);
            df.setMaximumFractionDigits(3);

            bacLevel = (TextView) v.findViewById(R.id.bacLevelTxt);
            bacLevel.setText("BAC level with this drink: "
                    + df.format(bacDisplay) + "%");

            alcoholText = (EditText) v.findViewById(R.id.drinkAlcoholAnswer);
            liquidText = (EditText) v.findViewById(R.id.drinkLiquidAnswer);
            liquidTextView = (TextView) v.findViewById(R.id.drinkLiquidText);
            String liquidTextString = liquidTextView.getText().toString();

            boolean ounces = Integer.parseInt(pref.getString(res
                    .getString(R.string.settings_drink_unit_key), "1")) == 1;
            if (ounces)
                liquidTextString = liquidTextString.replace("units",
                        getString(R.string.ounces));
            else
                liquidTextString = liquidTextString.replace("units",
                        getString(R.string.milliliters));
            liquidTextView.setText(liquidTextString);

            timeText = (EditText) v.findViewById(R.id.drinkTimeAnswer);

            if (drink != null) {
                // The stored percentage is shown times 100, so 0.05 appears as 5.0, in line with
                // the 1–100 entry range.
                alcoholText.setText(drink.getPercentAlcohol() * 100 + "");
                // The amount is shown in the unit that the label names.
                if (ounces)
                    liquidText.setText(drink.getAmountLiquid() + "");
                else
                    liquidText.setText(drink.getAmountLiquid() * Drink.OZTOMILLI + "");
                timeText.setText(drink.getTimeDrank() + "");
            }

            cancelBtn = (Button) v.findViewById(R.id.drinkCancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            acceptBtn = (Button) v.findViewById(R.id.drinkAcceptBtn);
            acceptBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Double alc = Double.parseDouble(alcoholText.getText()
                                .toString());
                        Double liq = Double.parseDouble(liquidText.getText()
                                .toString());
                        int time = Integer.parseInt(timeText.getText()
                                .toString());
                        if (alc < 1 || alc > 100)
                            Toast.makeText(v.getContext(),
                                    "Alcohol percentage needs to be between 1 and 100", Toast.LENGTH_SHORT)
                                    .show();
                        else {
                            list.editDrink(selectedItem, alc, liq, time);
                            dismiss();
                            // update UI
                            timeHandler.post(updateResults);
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(v.getContext(),
                                "Need to have values for all fields.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            deleteBtn = (Button) v.findViewById(R.id.drinkRemoveBtn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            new ContextThemeWrapper(v.getContext(),
                                    android.R.style.Theme_Dialog));
                    alert.setTitle(R.string.delete_drink_title);

                    alert.setMessage(R.string.delete_drink_mess);

                    // "Yes" is on the negative button. Nothing is removed while selectedItem is
                    // -1.
                    alert.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (selectedItem != -1) {
                                drinks.removeDrink(selectedItem);
                                timeHandler.post(updateResults);

                                dismiss();
                            }
                        }
                    });

                    alert.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    // make ok --> green, cancel --> red
                    AlertDialog dialog = alert.create();
                    dialog.show();

                    Button negBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (negBtn != null) {
                        negBtn.setBackgroundColor(Color.RED);
                    }

                    Button posBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (posBtn != null) {
                        posBtn.setBackgroundColor(Color.GREEN);
                    }

                }
            });

            alcoholText.requestFocus();

            return v;
        }
    }

    /**
     * User's location will be retrieved with the GPS hardware.
     */

    private class GPSManager extends Thread {
        /**
         * Worker thread that waits up to GPS_TIMEOUT (60 s) for a fix accurate enough to text the
         * address. quickText uses isAlive() to refuse overlapping requests.
         */
        private Activity activity;
        private boolean finished = false;

        private final int GPS_TIMEOUT = 60000;

        private LocationListener locListener;
        private LocationManager locManager;

        // long indicating milliseconds
        private long timeout;

        public GPSManager(Activity host) {
            this.activity = host;
        }

        @Override
        public void run() {
            // Gives this thread a Looper, which Toast needs for the messages shown from it.
            Looper.prepare();

            initGPS();

            // ending due to completion or timeout
            while (!finished && (System.currentTimeMillis() < timeout)) {
                // Checks once a second until a text was sent (finished) or the 60 s run out. The
                // updates are then removed.
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Toast.makeText(context, "GPS terminated", Toast.LENGTH_SHORT).show();
            locManager.removeUpdates(locListener);

        }

        private void initGPS() {
            // Acquire a reference to the system Location Manager
            locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // if GPS is disabled, allow user to enable it in the settings
            if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 0 is ignored by onActivityResult. The search goes on whether or not
                // GPS gets enabled.
                MainActivity.this.startActivityForResult(intent, 0);
            }

            // Define a listener that responds to location updates
            locListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location l) {
                    double lat = l.getLatitude();
                    double log = l.getLongitude();

                    float acc = l.getAccuracy();

                    // too long ago
                    if (System.currentTimeMillis() >= timeout) {
                        // A fix arriving after the deadline only ends the search.
                        finished = true;
                        Toast.makeText(getBaseContext(), "GPS timed out",
                                Toast.LENGTH_SHORT).show();
                    }
                    // if accuracy isn't enough, don't accept result
                    else if (acc > 32) {
                    }

                    else if (Geocoder.isPresent()) {
                        // Fixes with accuracy worse than 32 m were passed over above, and the
                        // search goes on waiting.
                        Geocoder geocoder = new Geocoder(getBaseContext());
                        try {
                            List<Address> address = geocoder.getFromLocation(
                                    lat, log, 1);
                            // No match is a failed lookup too.
                            if (address == null || address.isEmpty())
                                throw new IOException("No address found");
                            // The geocoder's first match is used. Its address parts are joined
                            // into the text for the designated driver.
                            String message = "Can you pick me up? You are my designated driver. I am located at "
                                    + address.get(0).getAddressLine(0)
                                    + " "
                                    + address.get(0).getLocality()
                                    + ", "
                                    + address.get(0).getAdminArea()
                                    + " "
                                    + address.get(0).getPostalCode()
                                    + ". Sent via GotYourBAC app";
                            sendText(message);

                            finished = true;
                        } catch (IOException e) {
                            // geocoder failed, look the address up online
                            RSSLocationFinder rss = new RSSLocationFinder();
                            // If the geocoder fails, the address is looked up online instead.
                            // finished stays false, so the thread keeps waiting and later fixes
                            // may try again until the timeout.
                            rss.execute(lat, log);
                            Toast.makeText(getApplicationContext(),
                                    "Unable to get Location. Trying again",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onProviderDisabled(String val) {
                }

                @Override
                public void onProviderEnabled(String val) {
                }

                @Override
                public void onStatusChanged(String val, int s, Bundle b) {
                }
            };

            // restart timer; 60 seconds total
            timeout = System.currentTimeMillis() + GPS_TIMEOUT;

            // Register the listener with the Location Manager to receive
            // location updates on the UI thread
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Updates are registered on the main thread, so the listener callbacks run
                    // there. The timeout is set before this so the wait loop never sees 0.
                    locManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0, locListener);
                }
            });
        }

        /**
         * Looks up the address of the coordinates with the Google geocoding service
         * and texts it to the DD.
         */

        private class RSSLocationFinder extends AsyncTask<Double, Void, Void> {
            @Override
            protected Void doInBackground(Double... loc) {
                // set up parameters to get address from google
                String query = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                        + loc[0] + "," + loc[1] + "&sensor=true";
                // Reverse geocoding over HTTPS. Only a 200 response is read; anything else sends
                // nothing.
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(query);
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    // get response from server
                    HttpResponse response = client.execute(httpGet);

                    int b;
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream stream = entity.getContent();

                        // read in response
                        while ((b = stream.read()) != -1)
                            stringBuilder.append((char) b);
                        stream.close();

                        // parse the JSON
                        JSONObject jsonObject = new JSONObject(
                                stringBuilder.toString());
                        // The first result's formatted address is used.
                        JSONArray results = (JSONArray) jsonObject
                                .get("results");
                        String address = results.getJSONObject(0).getString(
                                "formatted_address");

                        String message = "Can you pick me up? You are my designated driver. I am located at "
                                + address + ". Sent via Got Your BAC app";

                        // send message on the main thread, which shows its toasts, and stop the GPS
                        // thread
                        runOnUiThread(new Runnable() {
                            public void run() {
                                sendText(message);
                            }
                        });
                        // Setting finished ends the GPS wait loop early.
                        finished = true;
                    }

                } catch (Exception e) {
                    // On any failure no text is sent, and the GPS thread keeps waiting until its
                    // timeout.
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return null;
            }
        }
    }
}
