/*
 * Keeps a single one-second ticker. The constructor starts a java.util.Timer that calls update at
 * once and then every 1000 ms on the timer's own thread. Each tick increments the run counter and
 * runs every registered callback in turn. It also increments the foreground counter, but only
 * between onResume and onPause. Callers keep the id that on returns and pass it to off. destory
 * stops the ticks for good.
 */
package com.example.littleGame.operation;

import com.example.littleGame.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class MainTimer {
    private static MainTimer instance;
    public int tick = 0;
    public int applicationWillEnterForegroundTick = 0;
    int taskId = 0;
    /**
     * Starts paused, so the foreground counter stays 0 until the first onResume.
     */
    boolean isPause = true;
    Timer timer;
    // A callback may call on or off during the pass that runs it.
    Map<Integer, Runnable> timeTasks = new ConcurrentHashMap<>();

    WeakReference<BaseActivity> mWeakReference;

    public MainTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                update();
            }
        }, 0, 1000);
    }

    public void setActivityContex(BaseActivity activityContex) {
        this.mWeakReference = new WeakReference<BaseActivity>(activityContex);
    }

    public static synchronized MainTimer getInstance() {
        if (null == instance) {
            // Created on the first call, which also starts the ticking, so tick counts seconds
            // from that call.
            instance = new MainTimer();
        }
        return instance;
    }

    public synchronized int on(Runnable cb) {
        timeTasks.put(taskId, cb);
        // Ids start at 0 and rise by one per call; a removed id is never handed out again.
        return taskId++;
    }

    public synchronized void off(int eventid) {
        timeTasks.remove(eventid);
    }

    private synchronized void update() {
        tick++;
        for (Map.Entry<Integer, Runnable> entry : timeTasks.entrySet()) {
            // Callbacks run one after another on the timer thread while this object's lock is
            // held. A slow callback delays every later one and the next tick. An exception thrown
            // here escapes run, which ends the Timer's thread.
            entry.getValue().run();
        }

        if(!isPause)
        {
            applicationWillEnterForegroundTick++;
        }
    }

    public int getAppRunTime()
    {
        return tick;
    }

    public int getAppForegroundTime()
    {
        return applicationWillEnterForegroundTick;
    }

    public void destory() {
        this.timer.cancel();
        this.timeTasks.clear();
    }

    public void onPause() {
        this.isPause = true;
    }

    public void onResume() {
        this.isPause = false;
    }
}
