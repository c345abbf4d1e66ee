package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws lines of time (x, epoch ms) against BAC (y). The timeline gets at least MIN_PER_DP
 * minutes a dp; when it is wider than the view the graph is scrolled with scrollBy, and the
 * width that does not fit is kept in Constants' scroll spaces.
 */
public class LineGraph extends View {
	private static final float PADDING_DP = 20;
	private static final float DP_PER_MINUTE = 2;
	private static final float TOUCH_DP = 24;

	private ArrayList<Line> lines = new ArrayList<Line>();
	private int lineToFill = -1;
	private float minY = 0, maxY = 1;
	private long minX, maxX;
	private float scaleX;
	private boolean firstTime = true;
	private OnPointClickedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addLine(Line line) {
		lines.add(line);
		postInvalidate();
	}

	public void removeAllLines() {
		lines.clear();
		postInvalidate();
	}

	public void setLineToFill(int index) {
		lineToFill = index;
		postInvalidate();
	}

	public void setRangeY(float min, float max) {
		minY = min;
		maxY = max;
		postInvalidate();
	}

	/**
	 * @param firstTime true while no drink has been added: the graph shows its axes only
	 */
	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
		postInvalidate();
	}

	public void setOnPointClickedListener(OnPointClickedListener listener) {
		this.listener = listener;
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	/** The time span of all points and the pixels a millisecond, read once a frame or a touch. */
	private void measureX() {
		minX = Long.MAX_VALUE;
		maxX = Long.MIN_VALUE;
		for (Line line : lines)
			for (int i = 0; i < line.getSize(); i++) {
				minX = Math.min(minX, line.getPoint(i).getX());
				maxX = Math.max(maxX, line.getPoint(i).getX());
			}
		// the points fill the view, or more when the session is long
		long span = Math.max(1, maxX - minX);
		float fit = (getWidth() - 2 * dp(PADDING_DP)) / span;
		scaleX = Math.max(fit, dp(DP_PER_MINUTE) / 60000f);
	}

	private float xOf(LinePoint p) {
		return dp(PADDING_DP) + (p.getX() - minX) * scaleX;
	}

	private float yOf(LinePoint p) {
		float bottom = getHeight() - dp(PADDING_DP);
		float top = dp(PADDING_DP);
		return bottom - (float) ((p.getY() - minY) / (maxY - minY)) * (bottom - top);
	}

	private boolean hasPoints() {
		for (Line line : lines)
			if (line.getSize() > 0)
				return true;
		return false;
	}

	/** Keeps left + right scroll space equal to the part of the timeline that does not fit. */
	private void updateScrollSpaces() {
		int overflow = 0;
		if (!firstTime && hasPoints())
			overflow = Math.max(0, (int) ((maxX - minX) * scaleX + 2 * dp(PADDING_DP)) - getWidth());
		int left = Math.min(Constants.getScrollLeftSpace(), overflow);
		if (left != Constants.getScrollLeftSpace())
			scrollBy(left - Constants.getScrollLeftSpace(), 0);
		Constants.setScrollLeftSpace(left);
		Constants.setScrollRightSpace(overflow - left);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		measureX();
		updateScrollSpaces();
		float pad = dp(PADDING_DP);
		float left = getScrollX();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(1));
		paint.setColor(Color.GRAY);
		canvas.drawLine(left + pad, getHeight() - pad, left + getWidth() - pad, getHeight() - pad, paint);
		canvas.drawLine(left + pad, pad, left + pad, getHeight() - pad, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dp(10));
		canvas.drawText(String.valueOf(maxY), left + 2, pad, paint);
		canvas.drawText(String.valueOf(minY), left + 2, getHeight() - pad, paint);
		if (firstTime)
			return;
		for (int l = 0; l < lines.size(); l++) {
			Line line = lines.get(l);
			if (line.getSize() == 0)
				continue;
			if (l == lineToFill) {
				Path fill = new Path();
				fill.moveTo(xOf(line.getPoint(0)), getHeight() - pad);
				for (int i = 0; i < line.getSize(); i++)
					fill.lineTo(xOf(line.getPoint(i)), yOf(line.getPoint(i)));
				fill.lineTo(xOf(line.getPoint(line.getSize() - 1)), getHeight() - pad);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(line.getColor());
				paint.setAlpha(60);
				canvas.drawPath(fill, paint);
			}
			paint.setColor(line.getColor());
			paint.setStrokeWidth(dp(2));
			for (int i = 1; i < line.getSize(); i++)
				canvas.drawLine(xOf(line.getPoint(i - 1)), yOf(line.getPoint(i - 1)),
						xOf(line.getPoint(i)), yOf(line.getPoint(i)), paint);
			for (int i = 0; i < line.getSize(); i++) {
				LinePoint p = line.getPoint(i);
				// drinks are large red dots, auto update points small ones in the line's colour
				paint.setColor(p.isDrink() ? Color.RED : line.getColor());
				canvas.drawCircle(xOf(p), yOf(p), dp(p.isDrink() ? 6 : 3), paint);
			}
		}
	}

	/** A tap selects the point nearest to it in time, within TOUCH_DP. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && !firstTime && listener != null) {
			measureX();
			float x = event.getX() + getScrollX();
			float best = dp(TOUCH_DP);
			int bestLine = -1, bestPoint = -1;
			for (int l = 0; l < lines.size(); l++)
				for (int i = 0; i < lines.get(l).getSize(); i++) {
					float d = Math.abs(xOf(lines.get(l).getPoint(i)) - x);
					if (d <= best) {
						best = d;
						bestLine = l;
						bestPoint = i;
					}
				}
			if (bestPoint != -1)
				listener.onClick(bestLine, bestPoint);
		}
		return true;
	}

	public interface OnPointClickedListener {
		void onClick(int lineIndex, int pointIndex);
	}
}
