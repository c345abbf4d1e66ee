package com.echo.holographlibrary;

/**
 * One point of a Line: x is a time in epoch milliseconds, y a BAC value.
 */
public class LinePoint {
	private long x;
	private double y;
	private boolean isDrink;

	public LinePoint(long x, double y, boolean isDrink){
		this.x = x;
		this.y = y;
		this.isDrink = isDrink;
	}

	public long getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * @return true for an added drink, false for an auto update point
	 */
	public boolean isDrink() {
		return isDrink;
	}
}
