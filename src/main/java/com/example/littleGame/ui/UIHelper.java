package com.example.littleGame.ui;

import android.content.Context;

public class UIHelper {

    /**
     * dp to whole pixels, rounded as PermissionDialog.dip2px does.
     */
    public static int dip2px(Context context, float dpValue) {
        return PermissionDialog.dip2px(context, dpValue);
    }
}
