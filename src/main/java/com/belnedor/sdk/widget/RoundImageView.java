/*
 * Image view that clips its drawing to a shape with two rounded top corners and square bottom
 * corners. The radius in pixels starts as Utils.dip2px of 15 and can be changed with setRadius.
 * onLayout caches the view size, and onDraw reads it to build the clip path.
 */
package com.belnedor.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belnedor.sdk.util.Utils;

public class RoundImageView extends ImageView {
    private int RADIUS; // 圆角的大小

    float width, height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // API 18 以下使用软件渲染以支持 clipPath
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        RADIUS = Utils.dip2px(context,15);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached here for onDraw. Before the first layout both values are 0, so no clipping
        // happens.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 仅裁剪上方两个圆角
        if (width > RADIUS && height > RADIUS) {
            // Example with width 300 and RADIUS 45: the path runs from (45,0) to (255,0), curves
            // through control point (300,0) to (300,45), goes down to (300,h), across to (0,h), up
            // to (0,45), and curves back to (45,0). A view no larger than the radius in either
            // direction is drawn unclipped.
            Path path = new Path();
            path.moveTo(RADIUS, 0);
            path.lineTo(width - RADIUS, 0);
            path.quadTo(width, 0, width, RADIUS);
            path.lineTo(width, height);
            path.lineTo(0, height);
            path.lineTo(0, RADIUS);
            path.quadTo(0, 0, RADIUS, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    // 设置圆角的半径
    public void setRadius(Context context, float radius) {
        // The new radius is used by the next onDraw, which invalidate requests.
        this.RADIUS = Utils.dip2px(context, radius);
        // 重绘
        invalidate();
    }

}
