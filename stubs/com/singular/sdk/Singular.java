// Stand-in for the Singular SDK (not served): takes the config and ad revenue and sends nothing.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

public class Singular {
    public static void init(Context context, SingularConfig config) {
        Log.d("Singular", "init");
    }

    public static void adRevenue(SingularAdData data) {
        Log.d("Singular", "adRevenue " + data.adPlatform + " " + data.revenue + " " + data.currency);
    }
}
