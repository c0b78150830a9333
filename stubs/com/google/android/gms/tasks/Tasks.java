// Stand-in for Google Play services Tasks (not served): makes finished tasks.
package com.google.android.gms.tasks;

public class Tasks {
    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }
}
