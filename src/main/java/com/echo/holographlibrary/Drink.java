/*
 * Records one drink: its alcohol fraction, its liquid volume in ounces, and its start and finish
 * instants. The constructor sets the finish to the current moment and the start the given number
 * of minutes earlier. It converts millilitres to ounces when the "drink_unit" preference reads as
 * metric. Duration and formatted clock times come from the two Time fields.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class Drink {
	private double percentAlcohol;
	private double amountLiquid;
	private Time timeFinished;
	private Time timeStarted;
	private int drinkNum;
		
	//Constructor - liquid is given in ml when metric units are set and stored in oz
	public Drink(int num, double pAlc, double liquid, int timeSubtract, Context context){
		long millis = Calendar.getInstance().getTimeInMillis();
		this.drinkNum = num;
		// Unlike setPercentAlcohol, this always divides by 100, so 4.2 becomes 0.042 but 0.5
		// becomes 0.005.
		this.percentAlcohol = pAlc/100;
		this.amountLiquid = liquid;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing preference parses as -1, which leaves the volume unconverted; a non-numeric
		// value throws NumberFormatException.
		int units = Integer.parseInt(pref.getString("drink_unit","-1"));
		if (units == Constants.METRIC_UNITS){
			this.amountLiquid = (liquid/OZTOMILLI);
		}
		this.timeFinished = new Time();
		timeFinished.set(millis);
		this.timeStarted = new Time();
		// Example: a timeSubtract of 20 puts the start 1,200,000 ms before the finish.
		timeStarted.set(millis-timeSubtract*MINTOMILLI);
	}
	
	public static final int MINTOMILLI = 60000;
	public static final double OZTOMILLI = 29.5735;
	
	public int getDrinkNum() {
		return drinkNum;
	}

	public void setDrinkNum(int drinkNum) {
		this.drinkNum = drinkNum;
	}
	
	public double getPercentAlcohol() {
		return percentAlcohol;
	}
	
	public void setPercentAlcohol(double percentAlcohol) {
		// Values from 1 up are read as percentages (5 -> 0.05, 1 -> 0.01).
		if (percentAlcohol >= 1){
			this.percentAlcohol = percentAlcohol/100;
		}
		else {
			this.percentAlcohol = percentAlcohol;
		}
	}
	
	public double getAmountLiquid() {
		return amountLiquid;
	}
	
	public void setAmountLiquid(double amountLiquid) {
		this.amountLiquid = amountLiquid;
	}
	
	public Time getTimeStarted() {
		return timeStarted;
	}
	
	public String getTimeStartedString(){
		return getTimeString(this.timeStarted);
	}
	
	public void setTimeStarted(Time startTime) {
		this.timeStarted = startTime;
	}
	
	public Time getTimeFinished() {
		return timeFinished;
	}
	
	public String getTimeFinishedString(){
		return getTimeString(this.timeFinished);
	}
	
	public void setTimeFinished(Time timeFinished) {
		this.timeFinished = timeFinished;
	}
	
	public void setTimeFinished(int timePassed){
		// Moves only the finish and keeps the start: 5 minutes gives the start plus 300,000 ms.
		this.timeFinished.set(this.timeStarted.toMillis(false) + MINTOMILLI*timePassed);
	}
	
	public int getTimeDrank(){
		// Counts whole minutes, truncated, so a 90-second gap yields 1.
		return (int) ((this.timeFinished.toMillis(false)-this.timeStarted.toMillis(false))/MINTOMILLI);
	}
	
	private String getTimeString(Time t){
		Date tempDate = new Date(t.toMillis(false));
		// Formats with the default locale and time zone.
		DateFormat timeFormat = DateFormat.getTimeInstance();
		return timeFormat.format(tempDate);
	}

}
