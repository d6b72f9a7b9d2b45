// Stand-in for the unserved BubbleNavigation bar: each child view is one item; the active one is selected, a tap reports it.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import navigation.OnNavigationChangeListener;

public class BubbleNavigationConstraintView extends LinearLayout {
    private OnNavigationChangeListener listener;

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentActiveItem(position);
                    if (listener != null) {
                        listener.onNavigationChanged(v, position);
                    }
                }
            });
        }
        setCurrentActiveItem(0);
    }

    public void setCurrentActiveItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The stub shows the active item only through setSelected on a plain LinearLayout
            // child, whereas the library's bar is a ConstraintLayout of BubbleToggleView items
            // that animate when toggled.
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setNavigationChangeListener(OnNavigationChangeListener listener) {
        this.listener = listener;
    }
}
