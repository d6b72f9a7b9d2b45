// Stand-in for the unserved kongzue dialog library's spinner: an indeterminate ProgressBar.
package com.kongzue.dialog.util.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setup(int colorRes) {
        setIndeterminateTintList(ColorStateList.valueOf(getContext().getResources().getColor(colorRes)));
    }
}
