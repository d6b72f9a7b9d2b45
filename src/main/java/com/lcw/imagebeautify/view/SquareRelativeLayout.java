/*
 * A rounded-corner RelativeLayout kept square: its height is measured against the width constraint
 * rather than the one the parent gave for height.
 */
package com.lcw.imagebeautify.view;

import android.content.Context;
import android.util.AttributeSet;

import net.csdn.roundview.RoundRelativeLayout;

/**
 * 正方形 带圆角 RelativeLayout
 */
public class SquareRelativeLayout extends RoundRelativeLayout {

    public SquareRelativeLayout(Context context) {
        this(context, null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by the width spec, so an exact width of 200px makes the
        // layout measure 200px by 200px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
