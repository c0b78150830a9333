// Stand-in for Play Core's com.google.android.play.core.tasks.OnCompleteListener (app-store
// delivery service, not rebuilt).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
