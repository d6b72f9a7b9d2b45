/*
 * Grid layout manager with the given span count; it adds nothing to GridLayoutManager.
 */
package com.lcw.imagebeautify.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 应用内的网格布局
 */
public class IbGridLayoutManager extends GridLayoutManager {

    public IbGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
