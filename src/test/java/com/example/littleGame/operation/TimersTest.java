/*
 * Checks MainTimer, which counts run and foreground time, and Scheduler, whose one-shot tasks
 * count down on MainTimer's update. freshTimer runs before and after each test, destroying the
 * timer and clearing the singleton so that each test gets a new one. The scheduler test cancels
 * the timer's java Timer and calls the private update by reflection, so every tick is explicit.
 * The traced numbers show that each running tick takes 1000 ms off a task.
 */
package com.example.littleGame.operation;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.example.littleGame.TestStorage;
import com.example.littleGame.game.GameUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    @Before
    @After
    public void freshTimer() throws Exception {
        MainTimer.getInstance().destory();
        TestStorage.setStatic(MainTimer.class, "instance", null);
    }

    /**
     * Polls every 50 ms for at most 100 tries, about 5 s, then fails if the run time has not
     * reached tick.
     */
    private static void waitFor(MainTimer timer, int tick) throws InterruptedException {
        for (int i = 0; i < 100 && timer.getAppRunTime() < tick; i++) Thread.sleep(50);
        assertTrue(timer.getAppRunTime() >= tick);
    }

    @Test
    public void mainTimerCountsRunAndForegroundTimeAndFinishAppSavesAndStopsIt() throws Exception {
        // setup brings AppActivity to the front, so foreground time counts while the test waits.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        MainTimer timer = MainTimer.getInstance();
        waitFor(timer, 2);
        assertTrue(timer.getAppForegroundTime() >= 1); // the main screen is in front
        controller.pause();
        assertTrue(timer.isPause); // foreground time stops

        // finishApp finishes the activity and logs app_use_time with the run seconds; after a 1.3
        // s sleep the run time must not have moved, which shows the timer stopped.
        GameUtil.finishApp(controller.get());
        assertTrue(controller.get().isFinishing());
        List<android.util.Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        assertEquals("app_use_time", events.get(events.size() - 1).first);
        int seconds = events.get(events.size() - 1).second.getInt("seconds");
        int stoppedAt = timer.getAppRunTime();
        assertTrue(seconds >= 2 && seconds <= stoppedAt);
        Thread.sleep(1300);
        assertEquals(stoppedAt, timer.getAppRunTime());
    }

    @Test
    public void schedulerRunsOneShotTasksWithPauseResumeAndDestroy() throws Exception {
        MainTimer timer = MainTimer.getInstance();
        // Cancelling the java Timer leaves the reflective update call as the only source of ticks.
        timer.timer.cancel(); // ticks by hand
        Method tick = MainTimer.class.getDeclaredMethod("update");
        tick.setAccessible(true);
        Scheduler scheduler = new Scheduler();
        final int[] runs = new int[2];
        Scheduler.Task late = scheduler.schedulerOnce(() -> runs[0]++, 2500);
        Scheduler.Task now = scheduler.schedulerOnce(() -> runs[1]++, 1000);
        // A new Scheduler starts paused, so this first tick counts nothing down.
        tick.invoke(timer); // a scheduler starts paused
        scheduler.onResume();
        late.pause();
        // Only now runs, because one tick uses its 1000 ms and sets it to OVER; late was paused
        // and keeps 2500.
        tick.invoke(timer);
        assertEquals("[0, 1] OVER 2500", Arrays.toString(runs) + " " + now.mState + " " + late.needTime);
        late.resume();
        // late counts down only on ticks when both it and its scheduler are running: two such
        // ticks give 2500 - 2000 = 500.
        tick.invoke(timer);
        scheduler.onPause();
        tick.invoke(timer);
        scheduler.onResume();
        tick.invoke(timer);
        assertEquals("[0, 1] 500", Arrays.toString(runs) + " " + late.needTime);
        now.pause(); // a finished task stays finished
        now.resume();
        tick.invoke(timer);
        assertEquals("[1, 1] OVER", Arrays.toString(runs) + " " + now.mState);
        final int[] passes = {0};
        timer.on(() -> passes[0]++); // runs after the scheduler's callback
        // an event chains a task on its scheduler and starts another scheduler during the pass
        scheduler.schedulerOnce(() -> { scheduler.schedulerOnce(() -> runs[1]++, 0); new Scheduler(); }, 0);
        // The first tick runs the 0 ms task, which chains another 0 ms task and creates a
        // Scheduler during the pass; the second tick runs the chained task, so runs[1] is 2 and
        // the listener has run on both ticks.
        tick.invoke(timer);
        tick.invoke(timer);
        assertEquals("[1, 2] 2", Arrays.toString(runs) + " " + passes[0]);
        scheduler.schedulerOnce(() -> runs[0]++, 1000);
        scheduler.destroy(); // cancels what is left
        tick.invoke(timer);
        assertEquals("[1, 2]", Arrays.toString(runs));
    }
}
