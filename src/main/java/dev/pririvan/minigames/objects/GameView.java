/*
 * Abstract base for a game drawn on a SurfaceView: subclasses supply initRun, update and
 * resetVariables, and the loop thread calls these along with draw. startGame builds a fresh
 * GameLoopThread on the given holder, and replayGame resets state before doing the same. The
 * constructors record the display density and build one shared text Paint, which the show helpers
 * use to draw FPS, time and score near the bottom of the canvas.
 */
package dev.pririvan.minigames.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Used as the base class for each game object
 * Basic methods that all games will have like
 * updating, drawing, replaying..etc
 *
 * @see GameLoopThread
 * 
 */
public abstract class GameView extends SurfaceView {

    protected GameLoopThread gameLoop;
    /**
     * Static, so it is shared by all game views; it is set each time a loop is started.
     */
    protected static long gameStartTime;
    protected static long gameEndTime;
    /**
     * Shared across instances and built only by the first constructor that finds it null.
     */
    protected static Paint font = null;
    protected double fps;
    /**
     * Display density, used to turn density-independent sizes into pixels.
     */
    protected float scale;
    protected Random random;
    protected Context context;

    public GameView(Context context) {
        super(context);
        scale = getResources().getDisplayMetrics().density;
        initFont();
    }
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scale = getResources().getDisplayMetrics().density;
        initFont();
    }
    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scale = getResources().getDisplayMetrics().density;
        initFont();
    }

    /**
     * Called once by the loop thread before its first frame.
     */
    public abstract void initRun();
    public void startGame(SurfaceHolder holder){
        gameLoop = new GameLoopThread(this,holder);
        // The flag must be set before start(), or run would find it false and exit at once.
        gameLoop.startGame();
        gameLoop.start();
        gameStartTime = System.currentTimeMillis();
        random = new Random();
    }
    /**
     * Called by the loop thread once per frame, and again for each frame it skips when running
     * late.
     */
    public abstract void update();

    private void initFont(){
        if(font == null){
            font = new Paint();
            font.setColor(Color.WHITE);
            // At density 2.0 this gives 50 px text.
            font.setTextSize(25 * getResources().getDisplayMetrics().density);
            font.setStyle(Paint.Style.FILL);
            font.setTextAlign(Paint.Align.LEFT);
            font.setShadowLayer(4.0f, 2.0f, 2.0f, Color.GRAY);
        }


    }

    /**
     * Called from the loop thread about once a second with the average it computed.
     */
    public void setAvgFPS(double fps){
        this.fps = fps;
    }

    public void showFps(Canvas canvas,double fps){
        DecimalFormat dFormat = new DecimalFormat("0.0");
        canvas.drawText(dFormat.format(fps) + " FPS", 10, getHeight() - 10, font);
    }
    public void showTime(Canvas canvas,long time){
        String t = time + " s";
        // Starts 50 scaled units from the right edge, so at density 2 the text begins 100 px from
        // the right.
        canvas.drawText(t, getWidth() - (50*scale),
                getHeight() - 10, font);


    }
    /**
     * Drawn 15 px above the bottom, 5 px higher than showFps, and at the same left edge of 10.
     */
    public void showScore(Canvas canvas,String score){
        canvas.drawText(score,
                10,
                getHeight() - 15,
                font);
    }
    public void replayGame(SurfaceHolder holder){
        resetVariables();
        startGame(holder);
    }
    public abstract void resetVariables();
    public float getScale(){
        return scale;
    }

}
