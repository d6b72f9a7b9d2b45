// Stand-in for the unserved round-view library's delegate: paints a view's background as a rounded, filled shape.
package net.csdn.roundview;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.lcw.imagebeautify.R;

final class RoundViewDelegate {
    private RoundViewDelegate() {
    }

    /** Reads rv_backgroundColor, rv_cornerRadius and rv_isRadiusHalfHeight from the layout. */
    static void apply(View view, AttributeSet attrs) {
        TypedArray ta = view.getContext().obtainStyledAttributes(attrs, R.styleable.RoundView);
        if (ta.getIndexCount() > 0) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ta.getColor(R.styleable.RoundView_rv_backgroundColor, 0));
            // GradientDrawable caps the radius at half the shorter side, which gives the pill shape.
            shape.setCornerRadius(ta.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false)
                    ? 10000f : ta.getDimension(R.styleable.RoundView_rv_cornerRadius, 0));
            view.setBackground(shape);
        }
        ta.recycle();
    }
}
