/*
 * Draws a dashed vertical line down the middle of a transparent surface and scrolls its dashes at
 * a speed set by the accelerometer tilt. initRun starts a ten-second round; update keeps the
 * largest absolute x and y readings and averages tilt samples into a scroll step; draw shows the
 * time left and the line. When the time runs out, draw stops the loop and shows a score that drops
 * seven points per unit of the largest reading.
 */
package dev.pririvan.minigames.walktheline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import dev.pririvan.minigames.objects.GameView;
import dev.pririvan.minigames.objects.MinigameResultsDialog;

public class OverlayView extends GameView implements SurfaceHolder.Callback {
	
	private Paint paint = new Paint();
	/**
	 * maxX and maxY are the largest absolute readings seen this round; rawX and rawY hold the
	 * latest reading.
	 */
	private float maxX, maxY, rawX, rawY;
	private final Boolean showFps = false;
	private long gameEndTime;
	private final long gameTimeMillis = 1000 * 10;
	private Path path = new Path();
	/**
	 * increment is how far the dash phase moves per step; incrementVals collects ten samples that
	 * are averaged into it.
	 */
	private int lineOffset = 0, increment = 30, incrementVals[] = new int[10], incrementValIndex = 0;
	/**
	 * redraw is the least number of milliseconds between phase steps; redrawTime is when the next
	 * step is allowed.
	 */
	private long redraw = 10, redrawTime = 0;
	private SurfaceHolder surfaceHolder;
	
	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public OverlayView(WalkTheLineGame context) {
		super(context);
		this.context = context;
		surfaceHolder = getHolder();
		// A transparent format lets the camera preview beneath show through.
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		
		setFont();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (gameLoop != null) {
			gameLoop.stopGame();
			
			boolean retry = true;
			while (retry) {
				try {
					gameLoop.join();
					retry = false;
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
	}
	
	@Override
	public void startGame(SurfaceHolder holder) {
		super.startGame(holder);
	}
	
	/**
	 * Called on each frame to render the game
	 * @param canvas	Canvas on which the game is drawn
	 */
	@Override
	public void draw(Canvas canvas) {
		if (isGameOver()) {
			gameLoop.stopGame();
			showScore(canvas);
		}
		else {
			// CLEAR mode wipes the pixels instead of painting over them, so last frame's line and
			// text do not pile up.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (showFps)  super.showFps(canvas, fps);
			
			// Whole seconds left, truncated toward zero.
			long timeRemaining = (gameEndTime - System.currentTimeMillis()) / 1000;
			super.showTime(canvas, timeRemaining);
			
			path.reset();
			path.moveTo(canvas.getWidth()/2, canvas.getHeight());
			path.lineTo(canvas.getWidth()/2, 0);
			canvas.drawPath(path, paint);
		}
	}
	
	public void showScore(Canvas canvas) {
		try { Thread.sleep(500); } 	catch (InterruptedException e) { e.printStackTrace(); }
		
		// create alert dialog and show the score to the user
		int score = calculateScore();
		MinigameResultsDialog results = MinigameResultsDialog.newInstance(this, surfaceHolder, score);
		
		results.show(((WalkTheLineGame) getContext()).getFragmentManager(), "dialog");
		results.setCancelable(false);
	}
	
	private int calculateScore() {
		int ret = 99;
		// Example: a largest reading of 4.3 deducts 30.1, truncated to 30, for a score of 69; 14.2
		// or more gives 0, so only the lower bound needs a clamp.
		float deduction = 7 * Math.max(maxX, maxY);
		
		ret -= (int) deduction;
		if(ret < 0) ret = 0; // minimum score
		return ret;
	}

	/**
	 * Called on each frame to update the game
	 */
	@Override
	public void update() {
		// Readings are only taken while the round runs; after that, the last values keep feeding
		// the scroll speed.
		if (!isGameOver()) {
			rawX = Math.abs(WalkTheLineGame.getRawX());
			rawY = Math.abs(WalkTheLineGame.getRawY());
			if(maxX < rawX) maxX = rawX;
			if(maxY < rawY) maxY = rawY;
		}
		
		// Each sample is 3 raised to one plus the tilt magnitude: a flat phone gives 3, magnitude
		// 1 gives 9, magnitude 3 gives 81. Every ten samples the average, capped at 100, becomes
		// the new step.
		incrementVals[incrementValIndex++] = (int) (Math.pow(3.0, (1.0 + Math.sqrt(Math.pow(rawX, 2.0) + Math.pow(rawY, 2.0)))));
		if(incrementValIndex == incrementVals.length) {
			increment = incrementVals[0];
			for(int i = 1; i < incrementVals.length; i++) { increment += incrementVals[i]; }
			increment /= incrementVals.length;
			if(increment > 100) increment = 100;
			incrementValIndex = 0;
		}
	    // Limits phase steps to one per redraw interval, whatever the frame rate.
	    if (System.currentTimeMillis() > redrawTime) {
	        lineOffset -= increment;
	        redrawTime = (System.currentTimeMillis() + redraw);
	    }
		paint.setPathEffect(new DashPathEffect(new float[]{100, 30}, lineOffset));
	}
	
	private void setFont() {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);
		paint.setPathEffect(new DashPathEffect(new float[]{100, 40}, 0));
		paint.setShadowLayer(8, 2, 2, Color.BLACK);
	}

	/**
	 * gameEndTime is 0 until initRun runs, so this reports true before a round starts.
	 */
	public boolean isGameOver() { return (System.currentTimeMillis() > gameEndTime); }

	@Override
	public void initRun() { syncInitRun(); }
	
	private synchronized void syncInitRun() {
		gameStartTime = System.currentTimeMillis();
		gameEndTime = gameStartTime + gameTimeMillis;
	}
	
	/**
	 * Clears readings and scroll state only; the round's times come from initRun.
	 */
	public void resetVariables() {
		maxX = maxY = rawX = rawY = 0;
		lineOffset = 0;
		redrawTime = 0;
		increment = 30;
		incrementValIndex = 0;
		incrementVals = new int[10];
	}
}
