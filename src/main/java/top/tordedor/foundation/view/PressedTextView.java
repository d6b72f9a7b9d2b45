/*
 * Text view that drops to 60% opacity while pressed and returns to full opacity when released, by
 * setting alpha after the normal pressed-state update.
 */
package top.tordedor.foundation.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按下时变暗的文字
 */
public class PressedTextView extends androidx.appcompat.widget.AppCompatTextView {

    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1f);
    }
}
