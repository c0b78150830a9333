package org.cocos2dx.javascript.model;

import android.os.Build;

/**
 * This device's description, filled on construction; AdApi sends it to the game as JSON.
 */
public class DeviceInfo {
    public String brand = Build.BRAND;
    public String model = Build.MODEL;
    public String manufacturer = Build.MANUFACTURER;
    public String osVersion = Build.VERSION.RELEASE;
    public int sdkInt = Build.VERSION.SDK_INT;
}
