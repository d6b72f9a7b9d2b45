/*
 * RoundedImageView whose stroke setters pass through to its border width and colour, and which
 * drops to 60% opacity while pressed.
 */
package top.tordedor.foundation.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 按下时变暗、可描边的图片
 */
public class PressedImageView extends RoundedImageView {

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(float width) {
        setBorderWidth(width);
    }

    public void setStrokeColor(int color) {
        setBorderColor(color);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha follows every change of pressed state, so releasing or cancelling restores full
        // opacity.
        setAlpha(pressed ? 0.6f : 1f);
    }
}
