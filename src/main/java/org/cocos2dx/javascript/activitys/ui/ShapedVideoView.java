/*
 * A VideoView whose drawing is clipped to a rectangle with corners of radius 20 pixels. The clip
 * path lives in a field. It is rebuilt in onSizeChanged once the real size is known and applied in
 * onDraw before a transparent XOR fill and the normal drawing. Below Lollipop nothing is added, so
 * the path stays empty.
 */
package org.cocos2dx.javascript.activitys.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ShapedVideoView extends VideoView {
    private Path shapePath;
    private Paint paint;

    public ShapedVideoView(Context context) {
        super(context);
        init();
    }

    public ShapedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShapedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        shapePath = new Path();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // In a constructor getWidth and getHeight are still 0, so this path stays empty until
            // onSizeChanged rebuilds it.
            shapePath.addRoundRect(0, 0, getWidth(), getHeight(), 20, 20, Path.Direction.CW);
        }
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        // A transparent fill drawn with XOR transfer mode inside the clip, before the VideoView
        // draws.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is known only now, so the clip made in init is made again for it.
        shapePath.reset();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shapePath.addRoundRect(0, 0, w, h, 20, 20, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything drawn after this, including the super call, is limited to the rounded path.
        canvas.clipPath(shapePath);
        canvas.drawPaint(paint);
        super.onDraw(canvas);
    }


}
