package com.example.littleGame.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.example.littleGame.TestStorage;
import com.example.littleGame.game.GameUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    @Before
    @After
    public void freshTimer() throws Exception {
        MainTimer.getInstance().destory();
        TestStorage.setStatic(MainTimer.class, "instance", null);
    }

    private static void waitFor(MainTimer timer, int tick) throws InterruptedException {
        for (int i = 0; i < 100 && timer.getAppRunTime() < tick; i++) {
            Thread.sleep(50);
        }
        assertTrue(timer.getAppRunTime() >= tick);
    }

    /** One tick of the MainTimer, by hand. */
    private static void tick(MainTimer timer) throws Exception {
        Method update = MainTimer.class.getDeclaredMethod("update");
        update.setAccessible(true);
        update.invoke(timer);
    }

    @Test
    public void mainTimerCountsRunAndForegroundSecondsAndFinishAppSavesAndStopsIt() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        MainTimer timer = MainTimer.getInstance();
        assertFalse(timer.isPause); // the main screen is in front
        waitFor(timer, 2);
        assertTrue(timer.getAppForegroundTime() >= 1);

        controller.pause();
        assertTrue(timer.isPause);
        waitFor(timer, timer.getAppRunTime() + 1);
        int foreground = timer.getAppForegroundTime();
        waitFor(timer, timer.getAppRunTime() + 1);
        assertEquals(foreground, timer.getAppForegroundTime());

        GameUtil.finishApp(controller.get());
        assertTrue(controller.get().isFinishing());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(controller.get()).getLoggedEvents();
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("app_use_time", last.first);
        int stoppedAt = timer.getAppRunTime();
        assertTrue(last.second.getInt("seconds") >= 3 && last.second.getInt("seconds") <= stoppedAt);
        Thread.sleep(1300);
        assertEquals(stoppedAt, timer.getAppRunTime());
        controller.close();
    }

    @Test
    public void schedulerRunsOneShotTasksWithPauseResumeAndDestroy() throws Exception {
        MainTimer timer = MainTimer.getInstance();
        timer.timer.cancel(); // ticks come by hand below
        Scheduler scheduler = new Scheduler();
        final int[] runs = new int[3];
        Scheduler.Task late = scheduler.schedulerOnce(() -> runs[0]++, 2500);
        Scheduler.Task now = scheduler.schedulerOnce(() -> runs[1]++, 0);
        Scheduler.Task second = scheduler.schedulerOnce(() -> runs[2]++, 1000);

        tick(timer); // a scheduler starts paused
        assertEquals("[0, 0, 0]", java.util.Arrays.toString(runs));
        assertNull(late.mState);

        scheduler.onResume();
        late.pause();
        tick(timer);
        assertEquals("[0, 1, 1]", java.util.Arrays.toString(runs));
        assertEquals(TaskState.OVER, now.mState);
        assertEquals(TaskState.PAUSE, late.mState);
        assertEquals(2500, late.needTime);

        late.resume();
        tick(timer);
        assertEquals(TaskState.RUNNING, late.mState);
        tick(timer);
        assertEquals(500, late.needTime);
        scheduler.onPause();
        tick(timer);
        assertEquals(500, late.needTime);
        scheduler.onResume();
        tick(timer);
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(runs));
        assertEquals(TaskState.OVER, late.mState);

        // a finished task stays finished, whatever pause and resume it gets
        now.pause();
        now.resume();
        tick(timer);
        assertEquals(TaskState.OVER, now.mState);
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(runs));

        // destroy cancels what is left
        scheduler.schedulerOnce(() -> runs[0]++, 1000);
        scheduler.destroy();
        tick(timer);
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(runs));
    }
}
