/*
 * Runs one-shot delayed tasks on MainTimer's one-second tick. The constructor registers update
 * with MainTimer. schedulerOnce queues a task with a delay in milliseconds. While resumed, each
 * tick counts every queued task down by 1000 and runs it once the delay reaches zero. The
 * scheduler starts paused, so nothing counts down until onResume. destroy unregisters from the
 * timer and drops pending tasks.
 */
package com.example.littleGame.operation;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scheduler {
    boolean isPause = true;
    int timerId = -1;
    // Copy on write: a task may be added or the list cleared from another thread, or from a task's
    // event, while update iterates.
    List<Task> tasks = new CopyOnWriteArrayList<>();
    Map<Integer, Runnable> timeTasks = new HashMap<>();

    public Scheduler() {
        timerId = MainTimer.getInstance().on(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    /**
     * Delays are rounded up to whole ticks from the next tick. For example, 2500 becomes 1500,
     * then 500, then -500, and the task fires on the third resumed tick. A delay of 0 or less
     * fires on the first tick.
     */
    public Task schedulerOnce(Runnable event, long needTime) {
        Task task = new Task();
        task.needTime = needTime;
        task.setRunnable(event);
        tasks.add(task);
        return task;
    }

    public void onPause() {
        this.isPause = true;
    }

    public void onResume() {
        this.isPause = false;
    }

    public void destroy() {
        MainTimer.getInstance().off(timerId);
        tasks.clear();
    }

    /**
     * Finished and cancelled tasks leave the list after their pass.
     */
    private synchronized void update() {
        if (!isPause) {
            for (Task task : tasks) {
                task.update();
                // Removing a task during the loop is allowed because the loop walks a snapshot of
                // the copy-on-write list.
                if (task.mState == TaskState.OVER || task.mState == TaskState.CANCEL) tasks.remove(task);
            }
        }
    }

    public class Task {
        public long needTime;
        /**
         * Null until the first update. Null matches none of the stopped states, so a new task
         * counts down.
         */
        public TaskState mState;
        private Runnable runnable;

        public void update() {
            // A paused task keeps its remaining time and stays in the list until resume.
            if (mState == TaskState.OVER || mState == TaskState.CANCEL || mState == TaskState.PAUSE) {
                return;
            }

            needTime -= 1000;
            if (needTime <= 0) {
                mState = TaskState.OVER;
                onEvent();
            } else {
                mState = TaskState.RUNNING;
            }
        }

        void setRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        public void onEvent() {
            Log.d("jsw","onEvent: ");
            runnable.run();
            // Drops the runnable after it runs so the task no longer holds it.
            runnable = null;
        }

        public void pause() {
            Log.d("jsw","pause: ");
            // A finished or cancelled task stays so; pausing it would let resume run it again.
            if (mState != TaskState.OVER && mState != TaskState.CANCEL) mState = TaskState.PAUSE;
        }

        public void resume() {
            Log.d("jsw","resume: ");
            if(mState == TaskState.PAUSE){
                mState = TaskState.RUNNING;
            }
        }
    }
}
