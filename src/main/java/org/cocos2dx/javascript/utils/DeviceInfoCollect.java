package org.cocos2dx.javascript.utils;

import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Collects device information. BaseActivity hands it every permission result; this build
 * requests no permission of its own, so the results are only logged.
 */
public class DeviceInfoCollect {

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.d("DeviceInfoCollect", requestCode + " " + permissions[i] + " granted: "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }
}
