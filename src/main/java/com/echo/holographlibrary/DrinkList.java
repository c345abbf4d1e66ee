package com.echo.holographlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Single instance holding the drinks, kept sorted by finish time. pointList holds three parallel
 * lists (time in ms, BAC, drink flag). Slot 0 is a zero-BAC point at the first drink's start, and
 * every drink has a flagged point at its finish time.
 */
public class DrinkList {
	//Singleton pattern
	private static Context context;
	private static DrinkList dl;
	private static LineGraph graph;
	
	//CONSTANTS
	//Time conversions
	private final int MILLITOMIN = 60000;
	//Weight conversions
	private final double LBSTOKG = 0.453592;
	//Rate at which alcohol is metabolized per hr
	private final double ALCLOSTPERHOUR = 0.00015;
	//Constants for total water amounts
	private final double MANWATERCONST = 0.68;
	private final double WOMANWATERCONST = 0.59;
	//Convert lbs to oz
	private final double LBSTOOZ = 16.0;
	//Minutes per hr
	private final int MINPERHOUR = 60;
	
	
	//ArrayList of all of the drinks in the list
	private ArrayList<Drink> list = new ArrayList<Drink>();
	//First drink time and last drink time
	private Time firstDrink = new Time();
	private Time drinkFinish = new Time();
	//For setting start and finish times
	private boolean firstAdd = true;
	//Formatter for BAC values, with a point and no grouping whatever the locale, so parseDouble reads it back
	final DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Kept in descending order, so element 0 is the highest BAC; cleared before every full
	 * recalculation.
	 */
	private ArrayList<Double> maxBAC;
	private SharedPreferences pref;
	private double currentBAC;
	//List of points for the graph
	private List<List<Object>> pointList;
	
	/**
	 * Reads preferences from the static context, so getInstance must set context before
	 * constructing.
	 */
	private DrinkList(){
		this.df.setMinimumFractionDigits(3);
		this.df.setMaximumFractionDigits(3);
		this.maxBAC = new ArrayList<Double>();
		this.firstAdd = true;
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
		this.currentBAC = 0.0;
		//Initializes the POINTS for the graph
		this.pointList = new ArrayList<List<Object>>(3);
		//Time, BAC and drink flag lists
		List<Object> timeList = new ArrayList<Object>();
		pointList.add(timeList);
		List<Object> bacList = new ArrayList<Object>();
		pointList.add(bacList);
		List<Object> drinkFlagList = new ArrayList<Object>();
		pointList.add(drinkFlagList);
	}
	
	//Generates 4 fake drinks to populate drinkList with for testing purposes
	public void populateFakeData(){
		Time tempTime = new Time();
		ArrayList<Long> currentTime = new ArrayList<Long>();
		// Fixed finish times in epoch milliseconds; each drink below is backdated by its own
		// duration.
		currentTime.add(1391277600000L);
		currentTime.add(1391277960000L);
		currentTime.add(1391278380000L);
		currentTime.add(1391279400000L);
		
		// The start point is added by hand below, so the first-add path must not add it again.
		this.firstAdd = false;		
		list.clear();
		maxBAC.clear();
		pointList.get(Constants.TIMEINDEX).clear();
		pointList.get(Constants.BACINDEX).clear();
		pointList.get(Constants.ISDRINKINDEX).clear();
		Drink tempDrink;
		
		tempDrink = new Drink(1, 4.2, 12.0, 20, context);
		tempTime.set(currentTime.get(0) - (20*Drink.MINTOMILLI));
		tempDrink.setTimeStarted(tempTime);
		tempDrink.setTimeFinished(20);
		list.add(tempDrink);
		
		tempTime = new Time();
		tempDrink = new Drink(2, 4.2, 12.0, 5, context);
		tempTime.set(currentTime.get(1) - (5*Drink.MINTOMILLI));
		tempDrink.setTimeStarted(tempTime);
		tempDrink.setTimeFinished(5);
		list.add(tempDrink);
		
		tempTime = new Time();
		tempDrink = new Drink(3, 4.2, 12.0, 6, context);
		tempTime.set(currentTime.get(2) - (6*Drink.MINTOMILLI));
		tempDrink.setTimeStarted(tempTime);
		tempDrink.setTimeFinished(6);
		list.add(tempDrink);
		
		tempTime = new Time();
		tempDrink = new Drink(4, 4.2, 12.0, 12, context);
		tempTime.set(currentTime.get(3) - (12*Drink.MINTOMILLI));
		tempDrink.setTimeStarted(tempTime);
		tempDrink.setTimeFinished(12);
		list.add(tempDrink);
				
		firstDrink.set(list.get(0).getTimeStarted());
		drinkFinish.set(list.get(list.size()-1).getTimeFinished());
		
		pointList.get(Constants.TIMEINDEX).add(firstDrink.toMillis(false));
		pointList.get(Constants.BACINDEX).add(0.0);
		pointList.get(Constants.ISDRINKINDEX).add(false);
		
		for (int i = 0; i < currentTime.size(); i++){
			this.pointList.get(Constants.TIMEINDEX).add(list.get(i).getTimeFinished().toMillis(false));
			// Placeholder that updatePoints replaces with a Double straight away.
			this.pointList.get(Constants.BACINDEX).add(0);
			this.pointList.get(Constants.ISDRINKINDEX).add(true);
			// Point i+1 because slot 0 is the start point; drink i means drinks 0..i are summed.
			this.updatePoints(i+1, i);		
		}
		// The cast relies on updatePoints having replaced the placeholder.
		this.currentBAC = (Double) this.pointList.get(Constants.BACINDEX).get(this.pointList.get(Constants.BACINDEX).size()-1);		
	}
	
	 /**
	  * The arguments are used only on the first call; later calls ignore them and return the
	  * existing instance.
	  */
	 public static DrinkList getInstance(Context con, LineGraph l){
		 if (dl == null){
			 synchronized(DrinkList.class){
				 if (dl == null){
					 context = con;
					 graph = l;
					 dl = new DrinkList();
				 }
			 }
		 }
		 return dl;
	 }
		
	
	/****************************** CALCULATIONS ********************************/	
	
	/**
	 * Calculate the BAC based on whatever is in the list right now
	 * Only gathers the person's info from the preferences
	 * @return the calculated BAC
	 */
	public double calculateBAC(){
		int weight = Integer.parseInt(this.pref.getString("weight", "-1"));
		int sex = Integer.parseInt(this.pref.getString("sex", "1"));
		int units = Integer.parseInt(this.pref.getString("weight_unit","1"));
		if (units == Constants.METRIC_UNITS){
			// Metric weight is converted to pounds and truncated: 70 kg -> 154.
			weight = (int) (weight/LBSTOKG);
		}
		double bac;
		double totalWater;
		//Gets total amount of water via sex
		if (sex == Constants.MALE_SEX){
			totalWater = MANWATERCONST*weight;
		}
		else {
			totalWater = WOMANWATERCONST*weight;
		}
		//Rearranged to account for time difference
		bac = .8*this.getTotalAlcohol();
		//dividing by total water
		bac = bac / (totalWater*LBSTOOZ);
		// Total minutes are turned into hours before the hourly loss is applied.
		bac = bac - (ALCLOSTPERHOUR*(this.getTotalTime()/(double)MINPERHOUR));
		//convert to %
		bac = bac*100;	
		// Rounded to three decimals. The result can be negative; callers clamp it to 0.
		return Double.parseDouble(this.df.format(bac));
	}
	
	/**
	 * Caculate the BAC at the given time, could correspond with the time of a drink.
	 * Only gathers the person's info from the preferences
	 * @param time in minutes
	 * @param currentAlcohol: alcohol consumed up to this point
	 * @return the calculated BAC
	 */
	public double calculateBAC(long time, double currentAlcohol) {
		int weight = Integer.parseInt(this.pref.getString("weight", "-1"));
		int sex = Integer.parseInt(this.pref.getString("sex", "1"));
		int units = Integer.parseInt(this.pref.getString("weight_unit","1"));
		if (units == Constants.METRIC_UNITS){
			weight = (int) (weight/LBSTOKG);
		}
		double bac;
		double totalWater;
		//Gets total amount of water via sex
		if (sex == Constants.MALE_SEX){
			totalWater = MANWATERCONST*weight;
		}
		else {
			totalWater = WOMANWATERCONST*weight;
		}
		//Rearranged to account for time difference
		bac = .8*currentAlcohol;
		//dividing by total water
		bac = bac / (totalWater*LBSTOOZ);
		bac = bac - (ALCLOSTPERHOUR*(time/(double)MINPERHOUR));
		//convert to %
		bac = bac*100;	
		return Double.parseDouble(this.df.format(bac));
	}
	
	/**
	 * Returns null for an index outside the list.
	 */
	public Drink getDrink(int i){
		Drink d = null;
		try {
			d = this.list.get(i);
		}
		catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return d;
	}
	
	//Getter and Setter methods
	public double getTotalAlcohol(){
		double ret = 0;
		for (int i = 0; i < this.list.size(); i++){
			ret += this.list.get(i).getPercentAlcohol() * this.list.get(i).getAmountLiquid() ;
		}
		return ret;
	}
	
	public double getTotalLiquid(){
		double ret = 0;
		for (int i = 0; i < this.list.size(); i++){			
			ret += this.list.get(i).getAmountLiquid();
		}
		return ret;
	}
	
	/**
	 * Calculates time from initial drink to when last drink was finished
	 * @return the time in minutes
	 */
	public int getTotalTime(){
		return (int) ((drinkFinish.toMillis(false)-firstDrink.toMillis(false))/MILLITOMIN);
	}
	
	public int getTotalDrinks(){
		return this.list.size();
	}
	
	/**
	 * Obtain the maximum blood alcohol content projected based on the points in the list
	 * @return maximum BAC
	 */
	public double getMaxBAC(){
		// Returns 0.0 when nothing has been calculated yet.
		if (this.maxBAC.size() > 0)
			return this.maxBAC.get(0);
		return 0.0;
	}
	
	/**
	 * Obtain the blood alcohol content at the most recent time
	 * @return newest BAC
	 */
	public double getCurrentBAC(){
		return this.currentBAC;
	}
	
	public void setCurrentBAC(double newBAC){
		this.currentBAC = newBAC;
	}
	
	public Time getMostCurrentTime(){
		// Returns the live field, so changing the result moves the list's finish time.
		return drinkFinish;
	}
	
	/**
	 * add drink to the list based on given parameters
	 * @param alc percentage of drink that is alcohol
	 * @param liq ounces of fluid consumed
	 * @param time minutes of time over which drink was finished
	 */
	public void addDrink(double alc, double liq, int time){
		Drink temp;		
		//DrinkList adds the drink to a temporary variable before adding to list so we can get the most recent time
		temp = new Drink(this.list.size()+1, alc, liq, time, this.context);
		this.list.add(temp);
		// The first drink also creates the zero-BAC start point at slot 0.
		if (this.firstAdd == true){
			this.firstDrink.set(this.list.get(0).getTimeStarted());
			this.drinkFinish.set(this.list.get(0).getTimeFinished());
			this.pointList.get(Constants.TIMEINDEX).add(this.firstDrink.toMillis(false));
			this.pointList.get(Constants.BACINDEX).add(0.0);
			this.pointList.get(Constants.ISDRINKINDEX).add(false);
			firstAdd = false;
		}
		
		//DrinkList checks if the drink has a later time/earlier time than that of current drinkFinish/firstDrink
		this.setStartFinishTime(this.list.get(list.size()-1).getTimeStarted().toMillis(false), this.list.get(list.size()-1).getTimeFinished().toMillis(false));
		// addInitialPoint reads the last list element, so it must run before the sort moves the
		// new drink.
		this.addInitialPoint();
		// Sorting by finish time keeps drink order matching point order, which updatePoints and
		// findAssociatedDrink rely on.
		Collections.sort(list, new DrinkTimeComparator());
	}
	
	/**
	 * add drink to the list based on parameter
	 * @param d Drink to be added
	 */
	public void addDrink(Drink d){
		// Keeps the times set on d instead of timing the drink from now.
		this.list.add(d);
		if (this.firstAdd == true){
			this.firstDrink.set(this.list.get(0).getTimeStarted());
			this.drinkFinish.set(this.list.get(0).getTimeFinished());
			this.pointList.get(Constants.TIMEINDEX).add(this.firstDrink.toMillis(false));
			this.pointList.get(Constants.BACINDEX).add(0.0);
			this.pointList.get(Constants.ISDRINKINDEX).add(false);
			firstAdd = false;
		}
		this.setStartFinishTime(d.getTimeStarted().toMillis(false), d.getTimeFinished().toMillis(false));
		this.addInitialPoint();
		Collections.sort(list, new DrinkTimeComparator());
		// A drink that finished before other points adds to their BAC too, so every point is recalculated.
		this.maxBAC.clear();
		for (int i = 1; i < pointList.get(Constants.BACINDEX).size(); i++){
			this.updatePoints(i, findAssociatedDrink(i));
		}
	}
	
	/**
	 * Remove a drink from the list given it is valid
	 * Recalculates all BAC and time points after the removed drink
	 * @param index index of the drink in the list
	 */
	public void removeDrink(int index){
		//get the drink you want to delete
		Drink drinkToRemove = this.list.get(index);
		int secondTimeIndex = -1;
		int firstTimeIndex = -1;
		int deletionOfDrinkIndex = -1;
		maxBAC.clear();
		//removes drink
		this.list.remove(index);
		//if there is nothing left in the list, clear everything and return from method
		if (this.list.size() == 0){
			this.clearAllDrinks();
		}
		//otherwise there is something in the list and need to recalculate
		else{
			//cycle through the entire list and find the important values:
			//deletionOfDrinkIndex:	the deletion index for the POINT array for this particular time
			//secondTimeIndex:	the index of the time after the drink that is the next "is drink" flagged item. If -1, then need to delete the rest
			//firstTimeIndex:	the index of the time before the drink
			for (int i = 0; i < this.pointList.get(Constants.TIMEINDEX).size(); i++){
				// Once the drink's point is found, the next flagged point ends the span of refresh
				// points to rebuild. If there is none, secondTimeIndex stays -1, meaning
				// everything to the end.
				if (deletionOfDrinkIndex != -1 && (boolean)this.pointList.get(Constants.ISDRINKINDEX).get(i)){
					secondTimeIndex = i;
					break;
				}
				//we have identified the index of the drink who's "time finished" value is equal to the time of the drink index we are deleting
				if ((long)this.pointList.get(Constants.TIMEINDEX).get(i) == drinkToRemove.getTimeFinished().toMillis(false) ){
						deletionOfDrinkIndex = i;
						firstTimeIndex = i-1;	
				}
			}
			//End the for loop of the finding firstTimeIndex, deletionOfDrinkIndex, secondtTimeIndex
			//Renumber all drinks according to their current location
			for (int i = 0; i < this.list.size(); i++){
				// Drink numbers are 1-based list positions.
				if (this.list.get(i).getDrinkNum() != i+1){
					this.list.get(i).setDrinkNum(i+1);
				}
			}
			// true marks a deletion, so removing drink 0 inserts a new start point.
			this.addAutoRefreshAndUpdate(index, firstTimeIndex, secondTimeIndex, deletionOfDrinkIndex, true);
		}//End of else statement that encloses what is done if there is something left in the list
	}
	
	/**
	 * Given a pointList index, finds if drink within range belongs to the list and returns it.
	 * @param index in pointList, either time, bac, or drink flag
	 * @return index of the drink associated
	 */
	public int findAssociatedDrink(int indexOfPointList){
		boolean drinkTimeFinishedLessOrEqualToPoint = false;
		int index = indexOfPointList;
		long timeOfDrink=0;
		while (!drinkTimeFinishedLessOrEqualToPoint){
			if ((boolean)this.pointList.get(Constants.ISDRINKINDEX).get(index)){
				drinkTimeFinishedLessOrEqualToPoint = true;
				timeOfDrink = (long)this.pointList.get(Constants.TIMEINDEX).get(index);
			}
			else {
				index--;
			}
		}
		int indexOfDrinkInList = 0;
		for (int i = 0; i < this.list.size(); i++){
			Long time = this.list.get(i).getTimeFinished().toMillis(false);
			if (time.equals(timeOfDrink)){
				indexOfDrinkInList = i;
				break;
			}
		}
		return indexOfDrinkInList;
	}
	
	/**
	 * Resets firstAdd so the next add rebuilds the start point, and tells the graph to start over.
	 */
	public void clearAllDrinks(){
		this.maxBAC.clear();
		this.list.clear();
		this.pointList.get(Constants.TIMEINDEX).clear();
		this.pointList.get(Constants.BACINDEX).clear();
		this.pointList.get(Constants.ISDRINKINDEX).clear();
		this.currentBAC = 0.0;
		this.firstDrink = new Time();
		this.drinkFinish = new Time();
		this.firstAdd = true;
		this.graph.setFirstTime(true);
	}
	

	
	/**
	 * edit a drink in the list given it is valid and then recalculate all points
	 * @param index
	 * @param newAlcoholPercentage
	 * @param newAmountLiquid
	 * @param newTimeDrank
	 */
	public void editDrink (int index, double newAlcoholPercentage, double newAmountLiquid, int newTimeDrank){
		Drink drinkToEdit = this.list.get(index);
		// Starts true, so unless the time changed, every point is recomputed even when nothing
		// else differs.
		boolean alcoholOrSizeVariableHasBeenChanged = true;
		boolean timeHasBeenAdjustedSoFarForThisPoint = false;
		int drinkIndexInPointList = -1;
		int secondTimeIndex = -1;
		double oldAlcoholPercentage = drinkToEdit.getPercentAlcohol();
		double oldAmountOfLiquid = drinkToEdit.getAmountLiquid();
		int oldTimeDrank = drinkToEdit.getTimeDrank();
		//first identify the index where the drink is located in the array
		for (int i = 0; i < this.pointList.get(Constants.TIMEINDEX).size(); i++){
			if (drinkIndexInPointList != -1 && (boolean)this.pointList.get(Constants.ISDRINKINDEX).get(i)){
				secondTimeIndex = i;
				break;
			}
			//we have identified the index of the drink who's "time finished" value is equal to the time of the drink index we are changing
			if ((long)this.pointList.get(Constants.TIMEINDEX).get(i) == drinkToEdit.getTimeFinished().toMillis(false) ){
					drinkIndexInPointList = i;
			}
		}
		//now we need to check which variables have been changed
		//alcohol percentage has been changed. If percentage is input as a number of 1 or more then it will be divided by 100
		if (oldAlcoholPercentage != newAlcoholPercentage){
			drinkToEdit.setPercentAlcohol(newAlcoholPercentage);
			alcoholOrSizeVariableHasBeenChanged = true;
		}
		//amount of liquid has been changed, if the preferences are set to METRIC, then it is expected that the value given is in ML and needs to be changed to OZ
		if (oldAmountOfLiquid != newAmountLiquid){
			int metrics = Integer.parseInt(this.pref.getString("drink_unit", "-1"));
			if (metrics == Constants.METRIC_UNITS){
				drinkToEdit.setAmountLiquid(newAmountLiquid/Drink.OZTOMILLI);
			}
			else {
				drinkToEdit.setAmountLiquid(newAmountLiquid);
			}
			alcoholOrSizeVariableHasBeenChanged = true;
		}
		//the time has been modified. This is the most complicated so always goes last
		if (oldTimeDrank != newTimeDrank){
			Time newFinishTime = new Time();
			// Only the finish moves; the start time is kept.
			newFinishTime.set(drinkToEdit.getTimeStarted().toMillis(false)+newTimeDrank*Drink.MINTOMILLI);
			drinkToEdit.setTimeFinished(newFinishTime);
			this.pointList.get(Constants.TIMEINDEX).set(drinkIndexInPointList, newFinishTime.toMillis(false));
			timeHasBeenAdjustedSoFarForThisPoint = true;
		}
		
		if (alcoholOrSizeVariableHasBeenChanged && !(timeHasBeenAdjustedSoFarForThisPoint)){
			this.maxBAC.clear();
			// Starts at 1 so the start point keeps BAC 0.
			for (int i = 1; i < pointList.get(Constants.BACINDEX).size(); i++){
				int listIndex = findAssociatedDrink(i);
				this.updatePoints(i, listIndex);
			}
		}
		else if (timeHasBeenAdjustedSoFarForThisPoint){
			this.addAutoRefreshAndUpdate(index, drinkIndexInPointList, secondTimeIndex, drinkIndexInPointList + 1, false);
		}
	}
	
	/***************** End of CALCULATIONS *******************/
	
	/************* Setters and Getters **************/
	
	//getter and setter for firstDrink
	public Time getStartTime(){
		return this.firstDrink;
	}
	
	/**
	 * With one drink, the bounds are that drink's times. Otherwise they only widen, and slot 0's
	 * time follows firstDrink.
	 */
	public void setStartFinishTime(long tempStart, long tempFinish){
		if (list.size() == 1){
			this.firstDrink.set(this.list.get(0).getTimeStarted());
			this.drinkFinish.set(this.list.get(0).getTimeFinished());
			this.pointList.get(Constants.TIMEINDEX).set(0, this.firstDrink.toMillis(false));
		}
		else {
			if (tempStart < this.firstDrink.toMillis(false)){
				this.firstDrink.set(tempStart);
				this.pointList.get(Constants.TIMEINDEX).set(0, this.firstDrink.toMillis(false));
			}
			if (tempFinish > this.drinkFinish.toMillis(false)){
				this.drinkFinish.set(tempFinish);
			}
		}
	}
	
	//getter and setter for the points
	public List<List<Object>> getPointList(){
		return this.pointList;
	}
	
	public void setPointList(List<List<Object>> newBAC){
		this.pointList = newBAC;
		// The highest BAC follows the new values.
		this.maxBAC.clear();
		for (Object bac : newBAC.get(Constants.BACINDEX)){
			this.maxBAC.add((Double) bac);
		}
		Collections.sort(this.maxBAC, new bacComparator());
	}
	
	/**************** End Setters and Getters ****************/
	
	/********************* Internal Methods ************************/
	
	/**
	 * Adds a point to the graph after the drink is added
	 */
	private void addInitialPoint(){
		Date finishDate = new Date();
		finishDate.setTime(this.list.get(this.list.size()-1).getTimeFinished().toMillis(false));
		// Uses all drinks over the whole span, clamped at 0.
		double recentBAC = this.calculateBAC();
		if (recentBAC < 0)
			recentBAC = 0.0;
		this.currentBAC = recentBAC;
		this.maxBAC.add(recentBAC);
		Collections.sort(maxBAC, new bacComparator());
		// The point goes in time order, after every point that is not later than the drink's finish.
		int at = this.pointList.get(Constants.TIMEINDEX).size();
		while ((Long) this.pointList.get(Constants.TIMEINDEX).get(at-1) > finishDate.getTime())
			at--;
		this.pointList.get(Constants.TIMEINDEX).add(at, finishDate.getTime());
		this.pointList.get(Constants.BACINDEX).add(at, recentBAC);
		this.pointList.get(Constants.ISDRINKINDEX).add(at, true);
		return;
	}
	
	/**
	 * Starting with the index of the POINT to be set, update the BAC
	 */
	private void updatePoints(int indexOfBACList, int indexOfDrinkInPointList){
		// The time slot must hold a Long for this cast.
		long TimeFinished = (Long) this.pointList.get(Constants.TIMEINDEX).get(indexOfBACList);
		long startTime = this.firstDrink.toMillis(false);
		long timePassedMillis = TimeFinished - startTime ;
		long timePassedMin = timePassedMillis/Drink.MINTOMILLI;
		double totalAlcohol = 0;
		double recentBAC = 0.0;
		// Sums drinks 0..index inclusive, relying on the list being sorted by finish time.
		for (int i = 0; i <= indexOfDrinkInPointList; i++){
			totalAlcohol += this.list.get(i).getPercentAlcohol() * this.list.get(i).getAmountLiquid();
		}
		recentBAC = this.calculateBAC(timePassedMin, totalAlcohol);
		if (recentBAC < 0)
			recentBAC = 0.0;
		this.currentBAC = recentBAC;
		this.maxBAC.add(recentBAC);
		pointList.get(Constants.BACINDEX).set(indexOfBACList, recentBAC);
		Collections.sort(this.maxBAC, new bacComparator());
		return;
	}

	/**
	 * UpdatesBAC every time according to the refresh rate
	 * if it adds a point, it will be at the end of the list because this will be the most recent point
	 * Assumes the points are in order, with largest at the end
	 */
	public void autoUpdateBAC(){
		Time autoAddTime = new Time();
		// Moves drinkFinish to now, so the calculation covers time up to now. The point is
		// appended last on the assumption that now is the latest time.
		this.drinkFinish.setToNow();
		// A cleared list gets no point until its next drink.
		if (this.list.isEmpty())
			return;
		autoAddTime.set(this.drinkFinish.toMillis(false));
		this.currentBAC = this.calculateBAC();
		if (this.currentBAC < 0){
			this.currentBAC = 0.0;
		}
		this.pointList.get(Constants.TIMEINDEX).add(autoAddTime.toMillis(false));
		this.pointList.get(Constants.BACINDEX).add(this.currentBAC);
		this.pointList.get(Constants.ISDRINKINDEX).add(false);
		return;
	}
		
	/** 
	 * Add auto refresh to the points based on given parameters
	 * Recalculates all the points (BAC and times for the autorefresh)
	 */
	private void addAutoRefreshAndUpdate(int drinkListIndex, int indexOfPreviousPointList, int indexOfNextPointListFlaggedForDrink, int deletionIndexStart, boolean deletingADrink){
		// Refresh interval in minutes, 15 when unset.
		double autoRefreshRate = Double.parseDouble(this.pref.getString("refresh_rate", "15.0"));
		int numberOfRefreshTimesInBetweenIndices = 0;
		long firstTime = 0;
		long secondTime = 0;
		int listIndex = -1;
		int baseTime = 0;
		//whenever a point is added or removed, we want to clear the list of max BAC so we can recalculate it
		this.maxBAC.clear();
		//check first if this is the case where the first drink is being removed, but is not the only drink
		//in this case, need to add in a new time 0 point, delete the old drink point and refresh the graph from there
		if (drinkListIndex == 0 && deletingADrink){
			//add new first time and set first drink to be that time
			this.pointList.get(Constants.TIMEINDEX).add(baseTime, this.list.get(baseTime).getTimeStarted().toMillis(false));
			this.pointList.get(Constants.BACINDEX).add(baseTime,0.0);
			this.pointList.get(Constants.ISDRINKINDEX).add(baseTime,false);
			this.firstDrink.set(this.list.get(baseTime).getTimeStarted().toMillis(false));
			//shift the index of the next drink point past the newly inserted start point
			indexOfNextPointListFlaggedForDrink = indexOfNextPointListFlaggedForDrink + 1;
		}
		
		//Check for if this is the most recent drink
		if (indexOfNextPointListFlaggedForDrink == -1){
			// The last point's time is read before the deletion below removes it.
			indexOfNextPointListFlaggedForDrink = pointList.get(Constants.TIMEINDEX).size();
			secondTime = (Long) pointList.get(Constants.TIMEINDEX).get(indexOfNextPointListFlaggedForDrink-1);
		}
		//delete all points from the POINTlist that are between the two POINTS, but still have the data on the arrayList
		baseTime = deletionIndexStart;
		// Deletes backwards from just before the next drink point down to deletionIndexStart so
		// indices stay valid. The counter follows the shift.
		for (int i = indexOfNextPointListFlaggedForDrink-1; i >= baseTime; i--){
			this.pointList.get(Constants.TIMEINDEX).remove(i);
			this.pointList.get(Constants.BACINDEX).remove(i);
			this.pointList.get(Constants.ISDRINKINDEX).remove(i);
			indexOfNextPointListFlaggedForDrink--;
		}
		if (drinkListIndex > 0 || !deletingADrink){
			//Times are set for each of the two points. If secondTime is set (aka greater than 0) then it was taken from the last POINT
			firstTime = (Long) this.pointList.get(Constants.TIMEINDEX).get(indexOfPreviousPointList);
			if (secondTime == 0){
				secondTime = (Long) this.pointList.get(Constants.TIMEINDEX).get(indexOfNextPointListFlaggedForDrink);
			}
			// Refresh points fill the gap: 40 minutes at 15 gives 2 (at 15 and 30). Exactly 45
			// also gives 2, because a third would land on the end point.
			if ((secondTime-firstTime) > (autoRefreshRate*Drink.MINTOMILLI)){
				numberOfRefreshTimesInBetweenIndices = (int) ((secondTime-firstTime)/(autoRefreshRate*Drink.MINTOMILLI)); 
				if (( (secondTime-firstTime)%(autoRefreshRate*Drink.MINTOMILLI)) == 0){
					numberOfRefreshTimesInBetweenIndices= numberOfRefreshTimesInBetweenIndices -1;
				}
				for (int i = 0; i < this.list.size(); i++){
					if (this.list.get(i).getTimeFinished().toMillis(false) == secondTime){
						listIndex = i;
						break;
					}
				}
				//means that the second index is the index of the most recent origin POINT 
				if (listIndex == -1){
					listIndex = this.list.size()-1;
				}
				//adding new points between the two indices with the auto refresh rate
				for (int i = 0; i < numberOfRefreshTimesInBetweenIndices; i++){
					firstTime = (long) (firstTime + (Drink.MINTOMILLI*autoRefreshRate));
					// Inserting at an advancing baseTime keeps the points in ascending time.
					this.pointList.get(Constants.TIMEINDEX).add(baseTime, firstTime);
					this.pointList.get(Constants.BACINDEX).add(baseTime, 0.0);
					this.pointList.get(Constants.ISDRINKINDEX).add(baseTime, false);
					baseTime++;	
				}
			}
		}
		//Last step is to recalculate all points - Starting with t=0
		for (int i = 1; i < pointList.get(Constants.BACINDEX).size(); i++){
			int indexInList = findAssociatedDrink(i);
			this.updatePoints(i, indexInList);
		}
	}
	
	/****************** end of Internal Methods *******************/
	
	/****************** Comparators to help sort lists ****************************/
	//custom drinks comparator in order to sort drinks by finished time
	class DrinkTimeComparator implements Comparator<Drink>{

		@Override
		public int compare(Drink one, Drink two) {
			int ret = 0;
			// Ascending by finish time. Ties return 0, and the stable sort keeps their insertion
			// order.
			if (one.getTimeFinished().toMillis(false) < two.getTimeFinished().toMillis(false)){
				ret = -1;
			}
			else if (one.getTimeFinished().toMillis(false) > two.getTimeFinished().toMillis(false)){
				ret = 1;
			}
			return ret;
		}
	}
	
	//custom comparator in order to send the max BAC to the front
	class bacComparator implements Comparator<Double> {
		@Override
		public int compare(Double one, Double two) {
			int ret = 0;
			// Reversed on purpose, so sorting puts the largest BAC first.
			if (one < two){
				ret = 1;
			}
			else if (one > two){
				ret = -1;
			}
			return ret;
		}
	}
	
	/****** end of comparators to help sort lists ***********/
				
}
