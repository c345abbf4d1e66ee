package com.echo.holographlibrary;

/**
 * Shared index and unit constants, plus two static scroll spacing values that every caller sees.
 */
public class Constants {
	//Constants for graph index
	public static final int TIMEINDEX = 0;
	/**
	 * TIMEINDEX, BACINDEX and ISDRINKINDEX are the slots of the time, BAC and drink-flag lists in
	 * DrinkList's pointList.
	 */
	public static final int BACINDEX = 1;
	public static final int ISDRINKINDEX = 2;

	//Util measurements
	public static final double METRIC_WINE_STD_DRINK = 150.0;
	public static final double METRIC_BEER_STD_DRINK = 330.0;
	public static final double METRIC_SHOT_STD_DRINK = 45.0;
	
	public static final double US_WINE_STD_DRINK = 5.0;
	public static final double US_BEER_STD_DRINK = 12.0;
	public static final double US_SHOT_STD_DRINK = 1.5;
	
	//Unit types
	public static final int METRIC_UNITS = 0;
	/**
	 * Compared against the parsed "drink_unit" and "weight_unit" preference strings.
	 */
	public static final int US_UNITS = 1;
	
	//Male/Female
	public static final int MALE_SEX = 1;
	/**
	 * Any sex value other than MALE_SEX gets the female water constant.
	 */
	public static final int FEMALE_SEX = 0;
	
	private static int scrollLeftSpace = 0;
	private static int scrollRightSpace = 0;
	
	/**
	 * @return the scrollLeftSpace
	 */
	public static int getScrollLeftSpace() {
		return scrollLeftSpace;
	}
	/**
	 * @param scrollLeftSpace the scrollLeftSpace to set
	 */
	public static void setScrollLeftSpace(int scrollLeftSpace) {
		Constants.scrollLeftSpace = scrollLeftSpace;
	}
	/**
	 * @return the scrollRightSpace
	 */
	public static int getScrollRightSpace() {
		return scrollRightSpace;
	}
	/**
	 * @param scrollRightSpace the scrollRightSpace to set
	 */
	public static void setScrollRightSpace(int scrollRightSpace) {
		Constants.scrollRightSpace = scrollRightSpace;
	}
}
