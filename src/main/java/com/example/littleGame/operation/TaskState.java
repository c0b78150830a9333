package com.example.littleGame.operation;

/**
 * States of a Scheduler.Task. OVER and CANCEL are final.
 */
public enum TaskState {
    RUNNING,
    PAUSE,
    CANCEL,
    OVER
}
