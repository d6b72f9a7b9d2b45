/*
 * Image view that passes each finger-move position, in view coordinates, to one registered
 * listener; every other touch action is consumed with no callback.
 */
package com.lcw.imagebeautify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可在上面拖动选择的图片视图，拖动时报告手指位置
 */
public class DrawableView extends AppCompatImageView {

    private TouchMoveListener touchMoveListener;

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchMoveListener(TouchMoveListener listener) {
        touchMoveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && touchMoveListener != null) {
            touchMoveListener.onTouchMove(event.getX(), event.getY());
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture routed to this
        // view, so the later ACTION_MOVE events arrive at all.
        return true;
    }

    public interface TouchMoveListener {
        void onTouchMove(float x, float y);
    }
}
