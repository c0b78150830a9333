/*
 * Debug helper that writes the current display size and density to logcat.
 */
package org.cocos2dx.javascript.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class UiUtils {

    /**
     * Logs the size and density of the activity's display window.
     */
    public static void showDeviceWindowInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Logged at debug level under the tag "UiUtils".
        Log.d("UiUtils", "window " + dm.widthPixels + "x" + dm.heightPixels + " density " + dm.density
                + " dpi " + dm.densityDpi);
    }
}
