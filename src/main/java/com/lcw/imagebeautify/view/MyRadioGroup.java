/*
 * Keeps one radio button checked across nested layouts. After inflation, every RadioButton below
 * this layout, at any depth, gets a checked-change hook that unchecks the others and then tells
 * the listener the checked button's id.
 */
package com.lcw.imagebeautify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：单选按钮可以放在嵌套的布局里（如多行排列），同一时间只有一个被选中
 */
public class MyRadioGroup extends LinearLayout {

    /**
     * Holds a single receiver: setting a new one replaces the old, and null stops notifications.
     */
    private OnRadioCheckedListener listener;

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnRadioCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hooks are attached only here, once the children exist, so buttons added after inflation
        // are not kept exclusive.
        bind(this);
    }

    private void bind(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener((button, checked) -> {
                    if (checked) {
                        // Unchecking the others fires their hooks with checked false, and those
                        // return at once, so the listener hears only the newly checked id.
                        uncheckOthers(this, button.getId());
                        if (listener != null) listener.onCheckedChanged(this, button.getId());
                    }
                });
            } else if (child instanceof ViewGroup) {
                bind((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton && child.getId() != checkedId) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checkedId);
            }
        }
    }

    public interface OnRadioCheckedListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
