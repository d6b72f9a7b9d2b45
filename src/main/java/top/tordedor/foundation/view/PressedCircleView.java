/*
 * Pressed image view set to oval drawing in its constructor, so it renders as a circle or ellipse.
 */
package top.tordedor.foundation.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按下时变暗、可描边的圆形图片
 */
public class PressedCircleView extends PressedImageView {

    public PressedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }
}
