// Stand-in for the Cocos engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge (engine not
// served): there is no JS engine here, so evalString keeps each script it is handed in
// `evaluated` (readable by tests) and logs it.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    // Returns 1: the script was taken by the (stand-in) engine.
    public static int evalString(String value) {
        evaluated.add(value);
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + value);
        return 1;
    }
}
