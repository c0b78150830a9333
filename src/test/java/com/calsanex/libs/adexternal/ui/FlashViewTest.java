/*
 * Checks that FlashView and FlashLightingView read the roundedCornerRadius attribute, animate
 * their gradient once they are attached and laid out, and stop when detached. The choreographer is
 * paused, so animation frames advance only as the looper clock is idled in 20 ms steps. check then
 * compares the corner size and the gradient matrix's horizontal translation against the view
 * width.
 */
package com.calsanex.libs.adexternal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsanex.libs.adexternal.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.AdTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlashViewTest extends AdTestSupport {

    /** Laid out in a layout, each view takes its corner radius and sweeps its gradient. */
    @Test
    public void flashViewsSweepOnceLaidOut() throws Exception {
        AppActivity a = startApp();
        ShadowChoreographer.setPaused(true); // frames follow the clock
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.roundedCornerRadius, "8px").build();
        FlashView flash = new FlashView(a, attrs);
        FlashLightingView lighting = new FlashLightingView(a, attrs);
        ViewGroup main = a.findViewById(com.zendavo.zendavo.R.id.main);
        // Fixed 120 by 40 px sizes give each view a nonzero width, which the translation check
        // needs.
        main.addView(flash, new RelativeLayout.LayoutParams(120, 40));
        main.addView(lighting, new RelativeLayout.LayoutParams(120, 40));
        // Ten steps of 20 ms, 200 ms in all, give the animators frames in which to move the
        // gradient.
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        check(flash, flash.gradientMatrix, flash.roundedCornerSize);
        check(lighting, lighting.gradientMatrix, lighting.roundedCornerSize);
        assertTrue(flash.valueAnimator.isStarted() && lighting.valueAnimator.isStarted());
        // Taken off the screen, they stop.
        main.removeView(flash);
        main.removeView(lighting);
        // Once removeView has detached them, neither animator may still report being started.
        assertFalse(flash.valueAnimator.isStarted() || lighting.valueAnimator.isStarted());
    }

    /**
     * An attribute of 8px gives exactly 8 at any density, because pixel units are not scaled.
     */
    static void check(View view, Matrix matrix, float corner) {
        assertEquals(8f, corner, 0f);
        float[] m = new float[9];
        matrix.getValues(m);
        assertTrue(m[Matrix.MTRANS_X] > -view.getWidth()); // moved from its start at -width
    }
}
