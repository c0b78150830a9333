// Stand-in for the AppLovin MAX SDK (not served): settings the app hands to AppLovinSdk.getInstance.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
