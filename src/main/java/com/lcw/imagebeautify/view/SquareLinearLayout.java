/*
 * A rounded-corner LinearLayout kept square by measuring its height against the same constraint as
 * its width.
 */
package com.lcw.imagebeautify.view;

import android.content.Context;
import android.util.AttributeSet;

import net.csdn.roundview.RoundLinearLayout;

/**
 * 正方形 带圆角 LinearLayout
 */
public class SquareLinearLayout extends RoundLinearLayout {

    public SquareLinearLayout(Context context) {
        this(context, null);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice drops the parent's height limit, so an exact 300px width
        // gives an exact 300px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
