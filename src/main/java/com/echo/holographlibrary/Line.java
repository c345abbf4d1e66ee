package com.echo.holographlibrary;

import java.util.ArrayList;

/**
 * The points of one line of a LineGraph, in the order they were added.
 */
public class Line {
	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public LinePoint getPoint(int index) {
		return points.get(index);
	}

	public int getSize() {
		return points.size();
	}

	public void removeAllPoints() {
		points.clear();
	}
}
