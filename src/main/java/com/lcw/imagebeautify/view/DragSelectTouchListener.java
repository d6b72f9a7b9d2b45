/*
 * Turns a drag after a long press into range selection on a RecyclerView. startDragSelection arms
 * the listener with the anchor position. While armed it intercepts touches, and each move reports
 * changes through OnDragSelectListener, which must be set first. Lifting or cancelling the finger
 * disarms it.
 */
package com.lcw.imagebeautify.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 长按后拖动多选：从起点到手指下的条目整段选中，退出范围的条目取消选中
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    private OnDragSelectListener listener;
    private boolean active;
    private int startPosition;
    private int rangeStart;
    private int rangeEnd;

    public void setOnDragSelectListener(OnDragSelectListener listener) {
        this.listener = listener;
    }

    public void startDragSelection(int position) {
        active = true;
        // rangeStart and rangeEnd hold the last span passed to the listener, starting as the
        // anchor alone.
        startPosition = rangeStart = rangeEnd = position;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return active;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // A finger over a gap between items or outside the list gives NO_POSITION and is
                // skipped, so the range stays as it was.
                int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    updateRange(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
        }
    }

    private void updateRange(int position) {
        int newStart = Math.min(startPosition, position);
        int newEnd = Math.max(startPosition, position);
        if (newStart == rangeStart && newEnd == rangeEnd) {
            return;
        }
        // Example: anchor 5, span 5..9, finger moves to 7. newEnd 7 is below 9, so 8..9 are
        // deselected, then 5..7 is reported as selected. With the finger at 2 instead, 6..9 are
        // deselected and 2..5 selected.
        if (newStart > rangeStart) {
            listener.onSelectionChanged(rangeStart, newStart - 1, false);
        }
        if (newEnd < rangeEnd) {
            listener.onSelectionChanged(newEnd + 1, rangeEnd, false);
        }
        listener.onSelectionChanged(newStart, newEnd, true);
        rangeStart = newStart;
        rangeEnd = newEnd;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnDragSelectListener {
        void onSelectionChanged(int start, int end, boolean isSelected);
    }
}
