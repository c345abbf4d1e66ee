/*
 * Checks DrinkList's BAC arithmetic and its list of graph points under Robolectric. Each test
 * starts from a new singleton made against a new LineGraph, with a 180 lb profile and a 15 minute
 * refresh rate stored as the settings screen would store them. Drinks are placed at fixed minutes
 * after T0, and the resulting points are compared as compact text, so each expected string reads
 * as a timeline.
 */
package com.echo.holographlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DrinkListTest {
    private static final long T0 = 1391277600000L;
    private static final int MIN = 60000;
    private Application app;
    private SharedPreferences pref;
    private DrinkList list;

    @Before
    public void newList() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        // The last two values select pounds and ounces; "0" switches to kilograms and to
        // millilitres, as the tests below use them.
        settings("1", "180", "1", "1");
        // DrinkList keeps its instance in the static field dl; clearing it by reflection makes
        // getInstance build a new list, so no drinks carry over from an earlier test.
        Field dl = DrinkList.class.getDeclaredField("dl");
        dl.setAccessible(true);
        dl.set(null, null);
        list = DrinkList.getInstance(app, new LineGraph(app, null));
    }

    /** As the settings screen stores them; the refresh rate is 15 minutes. */
    private void settings(String sex, String weight, String weightUnit, String drinkUnit) {
        pref.edit().putString("sex", sex).putString("weight", weight).putString("weight_unit", weightUnit)
                .putString("drink_unit", drinkUnit).putString("refresh_rate", "15").commit();
    }

    /** A 5%, 12 oz drink started at T0 + start minutes, taking the given minutes. */
    private void drink(int start, int minutes) {
        // The drink number is one past the current count, so it is numbered as the next drink in
        // the list.
        Drink d = new Drink(list.getTotalDrinks() + 1, 5, 12, minutes, app);
        Time t = new Time();
        t.set(T0 + start * MIN);
        d.setTimeStarted(t);
        d.setTimeFinished(minutes);
        list.addDrink(d);
    }

    /** Each point as minutes after T0, d (drink) or a (start or auto update), and its BAC. */
    private String points() {
        // The point list holds three parallel lists, times in ms, BAC values and whether each
        // point is a drink, walked together by the index of the first; a drink point at T0 + 10
        // minutes with BAC 0.022 prints as 10d=0.022.
        List<List<Object>> p = list.getPointList();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < p.get(0).size(); i++)
            s.append(((Long) p.get(0).get(i) - T0) / MIN).append((Boolean) p.get(2).get(i) ? "d=" : "a=")
                    .append(p.get(1).get(i)).append(' ');
        return s.toString().trim();
    }

    @Test
    public void bacFollowsSexWeightUnitsAndTime() {
        // 0.8 * oz of alcohol / (water share * lb * 16) - 0.00015 an hour, in %
        assertEquals(0.245, list.calculateBAC(0, 6.0), 0);
        // Sixty minutes later the same six ounces give 0.015 less: 0.245 becomes 0.230.
        assertEquals(0.230, list.calculateBAC(60, 6.0), 0);
        settings("0", "180", "1", "1");
        // Sex "0" gives the higher result for the same drink and weight, 0.282 against 0.245.
        assertEquals(0.282, list.calculateBAC(0, 6.0), 0);
        settings("1", "80", "0", "1"); // 80 kg counts as 176 lb
        assertEquals(0.251, list.calculateBAC(0, 6.0), 0);

        settings("1", "180", "1", "0"); // 354.882 mL = 12 oz
        list.addDrink(5, 354.882, 60);
        assertEquals(12, list.getDrink(0).getAmountLiquid(), 1e-6);
        assertEquals(0.010, list.getCurrentBAC(), 0);
    }

    @Test
    public void bacIsCalculatedWhereTheLocaleWritesADecimalComma() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // newList runs again so that the settings and the list are made under the German
            // locale, not only the calculation.
            newList();
            assertEquals(0.245, list.calculateBAC(0, 6.0), 0);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aDrinkThatFinishedBeforeTheLastPointTakesItsPlaceInTime() {
        drink(20, 5);
        drink(0, 10);
        // The later drink is added first; the one started at 0 and done at 10 is put before it,
        // and the second's point lands at 25, its start of 20 plus 5 minutes.
        assertEquals("0a=0.0 10d=0.022 25d=0.043", points());
        assertEquals(0.043, list.getCurrentBAC(), 0);
    }

    @Test
    public void removingAMiddleDrinkFillsItsGapWithRefreshPoints() {
        drink(0, 10);
        drink(20, 5);
        drink(40, 15);
        assertEquals("0a=0.0 10d=0.022 25d=0.043 55d=0.06", points());
        list.removeDrink(1);
        // 45 minutes at 15: the third refresh point would fall on the drink, so two
        assertEquals("0a=0.0 10d=0.022 25a=0.018 40a=0.015 55d=0.035", points());
        // Drink numbers close up after a removal: the former third drink now sits at index 1 with
        // number 2.
        assertEquals(2, list.getDrink(1).getDrinkNum());
        // The maximum follows the recalculated points, 0.035, no longer the 0.06 of the
        // three-drink list.
        assertEquals(0.035, list.getMaxBAC(), 0);
    }

    @Test
    public void editingATimeMovesTheDrinkAndRemovingTheFirstRestartsTheGraph() {
        drink(0, 10);
        drink(20, 35);
        list.editDrink(0, 5, 12, 5);
        // The last argument of editDrink is the minutes taken, so the first drink now ends at 5.
        assertEquals(5, list.getDrink(0).getTimeDrank());
        // Between the first drink's end at 5 and the second's at 55, the 15 minute refresh puts
        // auto points at 20, 35 and 50.
        assertEquals("0a=0.0 5d=0.023 20a=0.02 35a=0.016 50a=0.012 55d=0.035", points());

        list.removeDrink(0);
        // With the first drink gone, the graph starts at the remaining drink's start, minute 20,
        // with a BAC of 0, and the list's start time moves there too.
        assertEquals("20a=0.0 55d=0.016", points());
        assertEquals(T0 + 20 * MIN, list.getStartTime().toMillis(false));
        assertEquals(1, list.getDrink(0).getDrinkNum());
    }

    @Test
    public void editingTheAlcoholToOnePercentReadsItAsAPercentage() {
        drink(0, 10);
        list.editDrink(0, 1, 12, 10);
        // An alcohol value of 1 is stored as 0.01, and the drink's point falls from 0.022 to
        // 0.002.
        assertEquals(0.01, list.getDrink(0).getPercentAlcohol(), 1e-9);
        assertEquals("0a=0.0 10d=0.002", points());
    }
}
