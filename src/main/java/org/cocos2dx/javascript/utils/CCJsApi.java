package org.cocos2dx.javascript.utils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Calls from Java into the Cocos game's JavaScript.
 */
public class CCJsApi {

    /**
     * Runs cc.jsCallback(event, value, id) on the engine's GL thread, if the game defines it.
     * Example: ("xiaozhen_unlock", "1", -1) evaluates cc.jsCallback("xiaozhen_unlock","1",-1).
     */
    public static void callJsCallback(String event, String value, int id) {
        final String js = "cc.jsCallback && cc.jsCallback(\"" + event + "\",\"" + value + "\"," + id + ")";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }
}
