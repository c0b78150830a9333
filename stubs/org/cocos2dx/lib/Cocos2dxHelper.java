// Stand-in for the Cocos engine's org.cocos2dx.lib.Cocos2dxHelper (engine not served): only
// runOnGLThread, which runs the task on the current Cocos2dxActivity's UI thread, or on the main
// looper when no Cocos activity is running.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivity activity = Cocos2dxActivity.sContext;
        if (activity != null) {
            activity.runOnGLThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
