// Stand-in for the unserved kongzue dialog library's blur view: draws its overlay colour (no real blur).
package com.kongzue.dialog.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlurView extends View {
    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverlayColor(int color) {
        setBackgroundColor(color);
    }
}
