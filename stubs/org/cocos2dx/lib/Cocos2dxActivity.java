// Stand-in for the Cocos engine's org.cocos2dx.lib.Cocos2dxActivity (engine not served): the
// activity base of Cocos games. There is no GL thread here, so GL tasks run on the UI thread.
package org.cocos2dx.lib;

import android.os.Bundle;

import com.example.littleGame.BaseActivity;

public class Cocos2dxActivity extends BaseActivity {
    // The running Cocos activity, used by Cocos2dxHelper.runOnGLThread.
    static Cocos2dxActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    @Override
    protected void onDestroy() {
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
