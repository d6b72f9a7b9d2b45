/*
 * Before-and-after view: the right drawable fills the whole view, and the left drawable is drawn
 * over it, clipped to the area left of a divider. Touches move the divider. onDraw and
 * onTouchEvent share the divider position, stored as a fraction of the width.
 */
package com.lcw.imagebeautify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 前后对比视图：分隔线左边显示左图，右边显示右图，拖动分隔线对比
 */
public class SlideMaskView extends View {

    private Drawable drawableLeft, drawableRight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, a circle of radius 24 pixels is drawn on the divider at half the height, using
     * the divider's paint.
     */
    private boolean arrowVisible;
    /** 分隔线位置，占宽度的比例 */
    private float ratio = 0.5f;

    public SlideMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
    }

    public void setDrawableLeft(Drawable drawable) {
        drawableLeft = drawable;
        invalidate();
    }

    public void setDrawableRight(Drawable drawable) {
        drawableRight = drawable;
        invalidate();
    }

    public void setArrowVisible(boolean visible) {
        arrowVisible = visible;
        invalidate();
    }

    public void setDelimiterColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() * ratio;
        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, getWidth(), getHeight());
            drawableRight.draw(canvas);
        }
        if (drawableLeft != null) {
            canvas.save();
            canvas.clipRect(0, 0, x, getHeight());
            // Both drawables get the full view bounds so their images line up; only the clip
            // decides how much of the left one shows.
            drawableLeft.setBounds(0, 0, getWidth(), getHeight());
            drawableLeft.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(x, 0, x, getHeight(), paint);
        if (arrowVisible) {
            canvas.drawCircle(x, getHeight() / 2f, 24, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0) {
            // Clamped to 0..1, so dragging past an edge pins the divider there: x 1200 on a view
            // 1080 wide gives 1.
            ratio = Math.max(0, Math.min(1, event.getX() / getWidth()));
            invalidate();
        }
        return true;
    }
}
