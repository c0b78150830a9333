/*
 * Keeps a content view's height in step with the window's visible display frame. A static entry
 * point builds an instance that hooks a global layout listener onto either the first child of
 * android.R.id.content (or the content view itself when it has no child) or a caller-supplied
 * view. On each layout pass the listener measures the visible frame height. Only when that height
 * differs from the previous pass does it set the view's layout height, to the visible height or to
 * the full root height, and request a new layout. Nothing but the listener refers to the instance,
 * so it lives as long as the view tree observer keeps the listener.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always resizes.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;
    private Activity activity;
    private boolean isRootContentView = false;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    public static void assistActivity (Activity activity, ViewGroup contentView) {
        new AndroidBug5497Workaround(activity, contentView);
    }

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        isRootContentView = false;
        // The cast needs the activity's content container to be a FrameLayout; any other type
        // throws ClassCastException here.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent == null) {
            mChildOfContent = activity.findViewById(android.R.id.content);
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        // Read once; each resize changes this same params object and sets it back on the view.
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private AndroidBug5497Workaround(Activity activity, ViewGroup contentView) {
        this.activity = activity;
        isRootContentView = true;
        mChildOfContent = contentView;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow !=usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            // Below KitKat the visible frame's top offset is taken off the root height before
            // comparing.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                rootViewHeight -= rect.top;
            }
            int heightDifference = rootViewHeight - usableHeightNow;
            // Example: a root height of 1920 gives a threshold of 320. A visible height of 1100
            // differs by 820, so the view height becomes 1100; a visible height of 1850 differs by
            // 70, so it goes back to 1920.
            int diff = rootViewHeight/6;
            // a difference above a sixth of the root height is taken as the soft keyboard being shown
            if(Math.abs(heightDifference) > diff){
                frameLayoutParams.height = usableHeightNow;
            } else {
                frameLayoutParams.height = rootViewHeight;
            }
            mChildOfContent.setLayoutParams(frameLayoutParams);
            mChildOfContent.requestLayout();
            Log.i("min77", "computeUsableHeight 刷新"  + " rootViewHeight = " + rootViewHeight + " ,frameLayoutParams.height = " + frameLayoutParams.height + " , usableHeightPrevious = " + usableHeightPrevious);
            // Recorded only after a resize, so later passes do nothing until the visible height
            // changes again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The frame is the part of the window not covered by system decorations, so its height
        // shrinks while those cover more of it.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        Log.i("min77", "computeUsableHeight  = " + (r.bottom - r.top));
        return (r.bottom - r.top);
    }

}
