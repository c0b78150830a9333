/*
 * Paints a slanted band of translucent white that sweeps across the view over and over, a shine
 * laid over the content below. Sizing creates the gradient and posts the start of the animation.
 * Each animator frame moves the gradient with gradientMatrix and requests a redraw, which onDraw
 * fills into a rounded rectangle the size of the view. It reads the same styleable attributes as
 * FlashLightingView, and its animation stops when the view is detached.
 */
package com.calsanex.libs.adexternal.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.calsanex.libs.adexternal.R;

public class FlashView extends View {

    Paint flashPaint = null;
    float roundedCornerSize = 0f;
    LinearGradient gradient = null;
    Matrix gradientMatrix = null;
    RectF rect = null;
    ValueAnimator valueAnimator = null;
    long animDuration = 1500;
    public FlashView(Context context) {
        super(context);
        init(null, 0);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FlashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.FlashLightingView, defStyle, 0);

        // Corner radius is taken from roundedCornerRadius and defaults to 0 when the attribute is
        // not set.
        roundedCornerSize = a.getDimension(
                R.styleable.FlashLightingView_roundedCornerRadius,
                roundedCornerSize);
        a.recycle();

        flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientMatrix = new Matrix();
        rect = new RectF();

        // value goes from 0 to 1 in animDuration ms and then restarts, indefinitely.
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int w = getWidth();
                int h = getHeight();
                // The horizontal shift covers three widths, from -w to 2w, so the band starts and
                // ends outside the view. For w=200 and value 0.25, translateX = -200 + 600 * 0.25
                // = -50, and the vertical shift is h * 0.25.
                int fromX = -w;
                int toX = w*2;
                float translateX = fromX+(toX-fromX)*value;
                gradientMatrix.setTranslate(translateX, h*value);
                // This relies on onSizeChanged having created gradient already, and the class
                // starts the animation only from there.
                gradient.setLocalMatrix(gradientMatrix);
                postInvalidate();
            }
        });
    }

    public void startAnim()
    {
        if(valueAnimator != null) {
            valueAnimator.start();
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Faded at both ends and brightest in the middle, giving the band soft edges.
        int[] colors = {0x00FFFFFF, 0x33FFFFFF, 0x65FFFFFF, 0x33FFFFFF, 0x00FFFFFF};
        float[] positions = {0f, 0.25f, 0.5f, 0.75f, 1f};
        // The axis goes from (0, 0) to (w/2, h), so the band lies at a slant.
        gradient = new LinearGradient(0, 0, (float)w/2, (float)h,
                colors, positions, Shader.TileMode.CLAMP);
        flashPaint.setShader(gradient);
        // With LIGHTEN, each channel keeps whichever is lighter, the band or the pixel underneath,
        // so the content is never darkened.
        flashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        // Starts the band left of the view before any frame has run.
        gradientMatrix.setTranslate(-w, h);
        gradient.setLocalMatrix(gradientMatrix);
        rect.set(0, 0, w, h);
        // A width of zero means layout has not happened yet, and the post moves the start after
        // this pass.
        if(w>0)
        {
            post(new Runnable() {
                @Override
                public void run() {
                    startAnim();
                }
            });
        }


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the endless animation so it stops invalidating the view once it is off the
        // window.
        valueAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if(rect!=null && flashPaint!=null){
                canvas.drawRoundRect(rect, roundedCornerSize, roundedCornerSize, flashPaint);
            }
        } catch (Exception ex){

        }
    }
}
