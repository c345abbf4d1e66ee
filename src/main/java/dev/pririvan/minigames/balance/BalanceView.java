/*
 * Runs the balance minigame, where the player tilts the device to roll a white ball into a ring.
 * update moves the ball by the tilt values last copied in drawProjectile, clamps it to the canvas,
 * and on a hit sets up a new ring and ball for the next update, vibrates and counts the hit. draw
 * paints the running game until the time in gameEndTime passes, then calls gameLoop.stopGame() and
 * shows the results dialog. draw needs the target and projectile that update creates while
 * makeNewTarget is set.
 */
package dev.pririvan.minigames.balance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameLoopThread;
import dev.pririvan.minigames.objects.GameView;
import dev.pririvan.minigames.objects.MinigameResultsDialog;
import dev.pririvan.minigames.objects.Target;

public class BalanceView extends GameView implements
				SurfaceHolder.Callback {
	private Target target;
	private Target projectile;
	private Paint paint = new Paint();
	/**
	 * Radii in pixels before scaling; the BalanceGame constructor multiplies both by getScale().
	 */
	private int targetRadius = 20;
	private int projectileRadius = 13;

	private final int TARGET_STROKE_WIDTH = 5;
	private final Boolean SHOW_FPS = false;
	private boolean makeNewTarget = true;

	private SurfaceHolder surfaceHolder;

	private int count;
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private float rawX;
	private float rawY;

	/**
	 * Pixels moved per update for each unit of tilt reading: a reading of 2.0 moves the ball 14
	 * pixels.
	 */
	private final int X_SENSITIVITY = 7;
	private final int Y_SENSITIVITY = 7;

	// game variables
	private final long GAME_TIME_MILLIS = 30 * 1000;

	// app variables
	private double fps = 0.0;

	public BalanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BalanceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor keeps the activity in context, scales the radii and registers the
	 * surface callback, which update and showScore rely on.
	 */
	public BalanceView(BalanceGame context) {
		super(context);
		this.context = context;
		targetRadius *= getScale();
		projectileRadius *= getScale();

		// Initialize the SurfaceHolder and register the callback
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);

		setFocusable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	/**
	 * Stops the loop and joins it, retrying after each interrupt, so this method returns only
	 * after the loop thread has finished.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		if (gameLoop != null) {
			gameLoop.stopGame();
			while (retry) {
				try {
					gameLoop.join();
					retry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void startGame(SurfaceHolder holder) {
		super.startGame(holder);
	}

	@SuppressLint("WrongCall")
	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(getResources().getColor(R.color.background_holo_dark));

		if (SHOW_FPS)
			showFps(canvas, fps);

		if (isGameOver()) {
			gameLoop.stopGame();

			// wait a bit to see game pieces out of motion
			showScore(canvas);
		} else {
			// Whole seconds left, truncated: 12,999 ms shows as 12.
			long timeRemaining = (gameEndTime - System.currentTimeMillis()) / 1000;

			drawRandomTarget(canvas);
			drawProjectile(canvas);
			showScore(canvas, "Targets hit: " + count);
			showTime(canvas, timeRemaining);
		}
	}

	/**
	 * Called from draw once time is up; the results dialog receives this view, its surface holder
	 * and the score.
	 */
	public void showScore(Canvas canvas) {
		// Stutter on final screen for a moment since this is an easy game. Enables player to see game pieces without motion
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		final int score = calculateScore();

		MinigameResultsDialog dialog = MinigameResultsDialog.newInstance(this, surfaceHolder, score);
		dialog.show(((BalanceGame) getContext()).getFragmentManager(), "dialog");
		dialog.setCancelable(false);
	}

	private int calculateScore() {
		// Six points per target, capped at 99: 16 targets give 96, and 17 give 102, which becomes
		// 99.
		int ret = count * 6;

		if (ret > 99)
			ret = 99;

		return ret;
	}

	private void drawRandomTarget(Canvas canvas) {
		paint.setColor(getResources().getColor(R.color.holo_blue_bright));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(TARGET_STROKE_WIDTH);
		canvas.drawCircle(target.getX(), target.getY(), targetRadius, paint);
	}

	private void drawProjectile(Canvas canvas) {
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStyle(Paint.Style.FILL);
		// Refreshes the tilt values that the next update applies to the ball.
		rawX = BalanceGame.getRawX();
		rawY = BalanceGame.getRawY();

		canvas.drawCircle(projectile.getX(), projectile.getY(), projectileRadius, paint);
	}

	public void update() {
		if (makeNewTarget) {
			// Both pieces are recreated together, so each hit also drops the ball at a new random
			// spot.
			target = new Target(GameLoopThread.getCanvasWidth(), GameLoopThread.getCanvasHeight(), targetRadius);
			projectile = new Target(GameLoopThread.getCanvasWidth(), GameLoopThread.getCanvasHeight(), projectileRadius);

			// prevent location from being right up against the side of the screen or touching the top bar
			minX = targetRadius;
			maxX = GameLoopThread.getCanvasWidth() - targetRadius;

			minY = targetRadius;
			maxY = GameLoopThread.getCanvasHeight() - targetRadius;

			// nextInt(max - min + 1) + min picks from min to max inclusive; on a 480 pixel wide
			// canvas with radius 20 that is 20 to 460. The canvas must be at least twice the
			// radius in width and height, or the bound is not positive and nextInt throws.
			target.setX(random.nextInt(maxX - minX + 1) + minX);
			target.setY(random.nextInt(maxY - minY + 1) + minY);

			// prevent location from being right up against the side of the screen or touching the top bar
			minX = projectileRadius;
			maxX = GameLoopThread.getCanvasWidth() - projectileRadius;

			minY = projectileRadius;
			maxY = GameLoopThread.getCanvasHeight() - projectileRadius;

			projectile.setX(random.nextInt(maxX - minX + 1) + minX);
			projectile.setY(random.nextInt(maxY - minY + 1) + minY);

			// Cleared so later updates only move the ball until the next hit.
			makeNewTarget = false;
		}

		// move the projectile by the latest accelerometer readings
		projectile.setX(projectile.getX() + rawX * X_SENSITIVITY);
		projectile.setY(projectile.getY() + rawY * Y_SENSITIVITY);

		// keep the projectile within the boundaries
		if (projectile.getX() < projectileRadius)
			projectile.setX(projectileRadius);
		else if (projectile.getX() > GameLoopThread.getCanvasWidth() - projectileRadius)
			projectile.setX(GameLoopThread.getCanvasWidth() - projectileRadius);

		if (projectile.getY() < projectileRadius)
			projectile.setY(projectileRadius);
		else if (projectile.getY() > GameLoopThread.getCanvasHeight() - projectileRadius)
			projectile.setY(GameLoopThread.getCanvasHeight() - projectileRadius);

		// A hit only flags a new pair for the next update, then buzzes the device and adds one to
		// the count.
		if (projectile.isInside(target)) {
			makeNewTarget = true;
			((BalanceGame) context).vibrate();
			count++;
		}
	}

	public void setAvgFps(double fps) {
		this.fps = fps;
	}

	public boolean isGameOver() {
		return System.currentTimeMillis() > gameEndTime;
	}

	public void initRun() {
		syncInitRun();
	}

	private synchronized void syncInitRun() {
		// Synchronized so the end time is set under the view's lock; the game ends 30 s after this
		// call.
		gameEndTime = System.currentTimeMillis() + GAME_TIME_MILLIS;
	}

	/**
	 * Zeroes the hit count and sets makeNewTarget so the next update spawns a fresh ring and ball.
	 */
	public void resetVariables() {
		count = 0;
		minX = 0;
		minY = 0;
		maxX = 0;
		maxY = 0;
		makeNewTarget = true;
	}
}
