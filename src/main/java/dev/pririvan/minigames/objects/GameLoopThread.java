/*
 * Runs one game's loop on its own thread. Each pass locks the surface canvas, has the GameView
 * update and draw, posts the canvas, and sleeps out the rest of a 33 ms frame. When a frame
 * overruns, it calls update again without drawing so game state can catch up, at most five times
 * per pass. About once a second it records the frame count in a ten-slot ring and reports the
 * average back through setAvgFPS. The running flag and the canvas are static and shared by every
 * instance: startGame must set the flag before start() or run exits at once, and stopGame ends any
 * loop.
 */
package dev.pririvan.minigames.objects;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Custom thread class that runs the game loop. Keeps a
 * pretty standard fps rate.
 * 
 * @see GameView
 */

public class GameLoopThread extends  Thread{
    private GameView view;
    private double[] fpsStore;
    private long lastStatusStore = 0;
    private long statusIntervalTimer = 0;
    private int frameCountPerStatCycle = 0;
    private long statsCount = 0;
    private double averageFps = 30.0;
    private SurfaceHolder surfaceHolder;
    private static final String TAG = GameLoopThread.class.getSimpleName();
    private static final int STAT_INTERVAL = 1000; //milliseconds
    private static final int FPS_HISTORY_NR = 10;
    private static final int MAX_FPS = 30;
    private static final int MAX_FRAME_SKIPS = 5;
    /**
     * Integer division, so 1000 / 30 gives 33 ms, slightly over 30 frames per second.
     */
    private static final int FRAME_PERIOD = 1000 / MAX_FPS;
    /**
     * Counts calls to run across all instances, for the log line at the start of each loop.
     */
    private static int num_threads = 1;

    private static volatile boolean running = false;
    private static Canvas canvas;
    public GameLoopThread(GameView gameView,SurfaceHolder surfaceHolder){
        this.surfaceHolder = surfaceHolder;
        this.view= gameView;
    }
    public void startGame(){running = true;}
    public void stopGame(){running = false;}
    public void run(){
        view.initRun();
        initTimingElements();
        System.out.println("THREADS:" + num_threads++);
        while(running){
            canvas = null;
            try{
                canvas = surfaceHolder.lockCanvas();
                // Update, draw and the timing that follows all happen while holding the holder's
                // lock.
                synchronized (surfaceHolder) {
                    long beginTime = System.currentTimeMillis();
                    int framesSkipped = 0;
                    view.update();
                    if (canvas != null) {
                        view.draw(canvas);
                    }
                    else {
                        Log.e("CANVAS ERROR","THE CANVAS WAS NULL AT DRAW TIME");
                    }
                    long timeDiff = System.currentTimeMillis() - beginTime;
                    // For example, 80 ms of update and draw gives -47, so there is no sleep; the
                    // loop below adds 33 twice (-14, then 19) and runs two extra updates.
                    int sleepTime = (int)(FRAME_PERIOD - timeDiff);
                    if(sleepTime > 0){
                        try {
                            Thread.sleep(sleepTime);
                        }catch(InterruptedException e){
                            //do nothing
                        }
                    }
                    while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                        view.update();
                        sleepTime += FRAME_PERIOD;
                        framesSkipped++;
                    }
                    //store stats and update the FPS average
                    //if more than 1 sec elapsed
                    storeStats();
                }

            }catch (Exception e){
                // An exception in a frame is printed and the loop keeps going; the finally block
                // still posts any locked canvas, so the surface is not left locked.
                e.printStackTrace();
            }
            finally{
                if(canvas != null){
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
    private void storeStats(){
        frameCountPerStatCycle++;
        // The net effect is to set the timer to the current time.
        statusIntervalTimer += (System.currentTimeMillis() - statusIntervalTimer);

        if(statusIntervalTimer >= lastStatusStore + STAT_INTERVAL){
            // STAT_INTERVAL / 1000 is 1, so this is the number of frames counted in the last
            // interval.
            double actualFps = (double)(frameCountPerStatCycle /(STAT_INTERVAL / 1000));
            fpsStore[(int)statsCount % FPS_HISTORY_NR] = actualFps;
            statsCount++;
            double totalFps = 0.0;
            for (int i = 0; i < FPS_HISTORY_NR; i++) {
                totalFps += fpsStore[i];
            }
            // Until the ring fills, only the filled slots are averaged: 30, 28 and 29 after three
            // intervals give 87 / 3 = 29. statsCount was already incremented, so the divisor is at
            // least 1.
            if (statsCount < FPS_HISTORY_NR) {
                averageFps = totalFps / statsCount;
            } else {
                averageFps = totalFps / FPS_HISTORY_NR;
            }
            // reset the counter
            statusIntervalTimer = 0;
            frameCountPerStatCycle = 0;
            statusIntervalTimer = System.currentTimeMillis();
            lastStatusStore = statusIntervalTimer;
            //provide feedback to the class using this thread
            view.setAvgFPS(averageFps);
        }
    }
    private void initTimingElements() {
        // initialise timing elements
        fpsStore = new double[FPS_HISTORY_NR];
        for (int i = 0; i < FPS_HISTORY_NR; i++) {
            fpsStore[i] = 0.0;
        }
    }
    public static int getCanvasWidth(){
        // Returns 0 before any canvas has been locked, after a failed lock, and at the start of
        // each pass when the field is reset.
        if(canvas != null){
            return canvas.getWidth();
        }
        else return 0;
    }
    public static int getCanvasHeight(){
        if(canvas != null)
            return canvas.getHeight();
        else return 0;
    }
}
