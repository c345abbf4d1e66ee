/*
 * Runs the coordination minigame, where targets appear at random spots and the player taps them
 * before the clock runs out. update adds a target that overlaps no live one whenever fewer than
 * ten are on screen and spawnTime has passed, then schedules the next spawn. onTouchEvent moves a
 * tapped target into deadTargets or counts a miss. draw renders the rings, the time and the hit
 * count until the 15 second run ends, then stops the loop and shows the score dialog. The targets
 * list is synchronized, and every loop over it holds its lock, because touch handling and update
 * both change it.
 */
package dev.pririvan.minigames.coordination;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameLoopThread;
import dev.pririvan.minigames.objects.GameView;
import dev.pririvan.minigames.objects.MinigameResultsDialog;
import dev.pririvan.minigames.objects.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoordinationView extends GameView implements
		SurfaceHolder.Callback {

	private static final String TAG = CoordinationView.class.getSimpleName();
	private final Paint paint;
	private List<Target> targets;
	/**
	 * Targets that have been hit; their count is the displayed score and feeds calculateScore.
	 */
	private List<Target> deadTargets = new ArrayList<Target>();
	private SurfaceHolder surfaceHolder;
	private static MediaPlayer spawnSound;
	private static MediaPlayer killSound;
	private static MediaPlayer dudSound;

	private static final int maxTargets = 10;
	private final int START_SPAWN_DELAY_INIT = 2000;
	private final int SPAWN_DELAY_RANGE_INIT = 1750;
	private long startSpawnDelay = START_SPAWN_DELAY_INIT;
	private long minSpawnDelay = 100;
	/**
	 * Width of the random part of each spawn delay, starting at 1500 ms and shrinking with
	 * touches.
	 */
	private long spawnDelayRange = SPAWN_DELAY_RANGE_INIT - 250;
	private long runTime = 15000;

	private int targetRadius = 25;
	private long spawnTime;

	private int misses = 0;

	// app variables
	private double fps;

	public CoordinationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public CoordinationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public CoordinationView(CoordinationGame context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		targetRadius *= getScale();

		targets = Collections.synchronizedList(new ArrayList<Target>());

		// Initialize the SurfaceHolder and register the callback
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);

		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);

		this.context = context;

		setFocusable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Stop the game loop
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

	/**
	 * Every motion event delivered here is tested as a tap, and each one trims 100 ms from
	 * spawnDelayRange until it reaches 100, so targets come faster the more the player touches;
	 * from 1500 that takes 14 events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (didHitTarget(event.getX(), event.getY()))
			((CoordinationGame) context).vibrate();

		if (spawnDelayRange > 100)
			spawnDelayRange -= 100;

		return super.onTouchEvent(event);
	}

	@Override
	public void startGame(SurfaceHolder holder) {
		super.startGame(holder);
	}

	@SuppressLint("WrongCall")
	@Override
	public void draw(Canvas canvas) {
		if (isGameOver()) {
			gameLoop.stopGame();

			// wait a bit to see game pieces out of motion
			showScore(canvas);
		} else {
			drawTargets(canvas);

			long timeRemaining = (gameEndTime - System.currentTimeMillis()) / 1000;

			showTime(canvas, timeRemaining);
			showScore(canvas, "Targets hit: " + deadTargets.size());
		}
	}

	public void showScore(Canvas canvas) {
		// Stutter on final screen for a moment since this is an easy game. Enables player to see game pieces without motion
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		final int score = calculateScore();
		final MinigameResultsDialog dialog = MinigameResultsDialog.newInstance(this, surfaceHolder, score);
		dialog.show(((CoordinationGame) getContext()).getFragmentManager(), "dialog");
		dialog.setCancelable(false);
	}

	private int calculateScore() {
		// Starts at 50, adds 2 per hit, subtracts 2 per miss and 1 per target still on screen,
		// then clamps to 0..99: 30 hits, 5 misses and 3 targets left give 50 + 60 - 10 - 3 = 97.
		int ret = 50;

		int targetsLeftOnScreen = targets.size();
		int targetsHit = deadTargets.size();
		int hitMissBonus = 2;

		ret += targetsHit * hitMissBonus;
		ret -= (misses * hitMissBonus) + targetsLeftOnScreen;

		if (ret > 99)
			ret = 99;
		if (ret < 0)
			ret = 0;

		return ret;
	}

	public void drawTargets(Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		// Locked while drawing because didHitTarget removes targets during touch handling.
		synchronized (targets) {
			for (Target target : targets) {
				paint.setColor(getResources().getColor(R.color.white));
				canvas.drawCircle(target.getX(), target.getY(), target.getRadius(), paint);
				paint.setColor(getResources().getColor(R.color.holo_blue_dark));
				// Rings are drawn largest first at the full, three-quarter, half and quarter
				// radius, each smaller disc painted over the one before.
				canvas.drawCircle(target.getX(), target.getY(), (3 * target.getRadius()) / 4, paint);
				paint.setColor(getResources().getColor(R.color.white));
				canvas.drawCircle(target.getX(), target.getY(), target.getRadius() / 2, paint);
				paint.setColor(getResources().getColor(R.color.holo_blue_bright));
				canvas.drawCircle(target.getX(), target.getY(), target.getRadius() / 4, paint);
			}
		}
	}

	public void update() {
		if (targets.size() < maxTargets && System.currentTimeMillis() > spawnTime) {
			// keep generating targets until one does not overlap a live target
			Target newTarget = new Target(GameLoopThread.getCanvasWidth(), GameLoopThread.getCanvasHeight(), targetRadius);
			// Retries with a new random target until it overlaps no live one; each check locks the
			// list.
			while (isCollision(newTarget)) {
				newTarget = new Target(GameLoopThread.getCanvasWidth(), GameLoopThread.getCanvasHeight(), targetRadius);
			}

			targets.add(newTarget);

			// The next delay is 100 ms plus a random share of spawnDelayRange that grows as the
			// screen fills: half below five targets, three quarters below ten, all of it at ten.
			// With a range of 1500 and three targets, the wait is from 100 ms to just under 850
			// ms.
			if (targets.size() < maxTargets / 2)
				setSpawnTime(System.currentTimeMillis() + minSpawnDelay + (long) (Math.random() * spawnDelayRange / 2));
			else if (targets.size() < maxTargets)
				setSpawnTime(System.currentTimeMillis() + minSpawnDelay + (long) (Math.random() * spawnDelayRange * 3 / 4));
			else
				setSpawnTime(System.currentTimeMillis() + minSpawnDelay + (long) (Math.random() * spawnDelayRange));

			newTarget.setLive();
		}
	}

	private synchronized void setSpawnTime(long time) {
		this.spawnTime = time;
	}

	public void initRun() {
		syncInitRun();
	}

	private synchronized void syncInitRun() {
		// set game over and first target spawn times
		gameEndTime = System.currentTimeMillis() + runTime;
		// The first target waits 2000 ms plus up to spawnDelayRange, so with the starting range of
		// 1500 it appears 2 to 3.5 s after the run starts.
		spawnTime = System.currentTimeMillis() + startSpawnDelay + (long) (Math.random() * spawnDelayRange);
	}

	private boolean isCollision(Target target) {
		synchronized (targets) {
			for (Target liveTarget : targets) {
				if (target.isCollison(liveTarget))
					return true;
			}
		}

		return false;
	}

	public boolean didHitTarget(float x, float y) {
		synchronized (targets) {
			for (Target target : targets) {
				// A hit also pulls the next spawn forward, to 100 ms plus up to a third of
				// spawnDelayRange.
				if (target.isHit(x, y)) {
					setSpawnTime(System.currentTimeMillis() + minSpawnDelay + (long) (Math.random() * spawnDelayRange / 3));
					target.setDead();
					deadTargets.add(target);
					// The return follows the remove at once, so the for-each never advances its
					// iterator after the list has changed.
					targets.remove(target);
					return true;
				}
			}

			// Reached only when no live target contains the point, including touches on an empty
			// screen.
			misses++;
			return false;
		}
	}

	public static void playSpawnSound() {
		spawnSound.start();
	}

	public static void playKillSound() {
		killSound.start();
	}

	public static void playDudSound() {
		dudSound.start();
	}

	@Override
	public void setAvgFPS(double fps) {
		this.fps = fps;
	}

	public boolean isGameOver() {
		return System.currentTimeMillis() > gameEndTime;
	}

	// decode a resource and scale it to the given size
	private Bitmap getScaledBitmap(int res, int cellWidth, int cellHeight) {
		// Returns null when the resource cannot be decoded.
		Bitmap bmap = BitmapFactory.decodeResource(context.getResources(), res);
		if (bmap == null)
			return null;
		Bitmap bitmap = Bitmap.createScaledBitmap(bmap, cellWidth, cellHeight, true);
		bmap.recycle();
		return bitmap;
	}

	/**
	 * Clears both lists and the miss count and restores the spawn delays; spawnTime and
	 * gameEndTime are set afresh by initRun.
	 */
	@Override
	public void resetVariables() {
		targets.clear();
		misses = 0;
		deadTargets.clear();
		startSpawnDelay = START_SPAWN_DELAY_INIT;
		spawnDelayRange = SPAWN_DELAY_RANGE_INIT - 250;
	}
}
