// Stand-in for the unserved pay SDK's loading view: two plain views in a frame.
package com.base.bj.paysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PageLoadingView extends FrameLayout {

    public final View primaryView;
    public final View secondaryView;

    public PageLoadingView(Context context) {
        this(context, null);
    }

    public PageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        primaryView = new View(context);
        secondaryView = new View(context);
        addView(primaryView);
        addView(secondaryView);
    }
}
