/*
 * Draws a stroke rectangle over its children after they are painted. The stroke stays invisible
 * until setStrokeColor gives it a colour, and the layout fades to 60% opacity while pressed.
 */
package top.tordedor.foundation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 按下时变暗、可描边（2dp）的线性布局
 */
public class PressedLinearLayout extends LinearLayout {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        // 2dp converted to pixels, for example 5.25 pixels at density 2.625.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.TRANSPARENT);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float half = strokePaint.getStrokeWidth() / 2;
        // Inset by half the stroke width so the whole line falls inside the view instead of half
        // of it being clipped.
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, strokePaint);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1f);
    }
}
