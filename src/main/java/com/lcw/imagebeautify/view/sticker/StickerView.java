/*
 * A View that keeps a set of stickers, draws them in insertion order and edits them by touch. On a
 * press it hit-tests each sticker's delete handle, rotate handle and rotated border to choose a
 * mode. Moves then call translate or scaleAndRotate on the current sticker with the finger's
 * delta, and a release returns to idle. The fields mode, currentSticker, lastX and lastY carry
 * state between the events of one gesture.
 */
package com.lcw.imagebeautify.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * 贴图操作视图
 */
public class StickerView extends View {
    /**
     * These are the touch modes stored in mode between the events of one gesture.
     */
    private static int STATUS_IDLE = 0;
    private static int MODE_MOVE = 1;
    private static int MODE_DELETE = 2;
    private static int MODE_ROTATE = 3;

    private StickerItem currentSticker;

    private Context mContext;
    private Paint borderPaint;
    private Paint fillPaint;
    /**
     * Keyed by a counter that starts at 1 and is never reused, so removed keys leave gaps.
     * Insertion order is also the draw order and the hit-test order.
     */
    private LinkedHashMap<Integer, StickerItem> stickers;
    private Point tempPoint;
    private int mode;
    private int stickerCount;

    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);

        borderPaint = new Paint();
        fillPaint = new Paint();
        stickers = new LinkedHashMap<>();
        tempPoint = new Point(0, 0);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        borderPaint = new Paint();
        fillPaint = new Paint();
        stickers = new LinkedHashMap<>();
        tempPoint = new Point(0, 0);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        borderPaint = new Paint();
        fillPaint = new Paint();
        stickers = new LinkedHashMap<>();
        tempPoint = new Point(0, 0);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mode = STATUS_IDLE;
        borderPaint.setColor(Color.RED);
        borderPaint.setAlpha(100);
    }

    /**
     * The view must already be laid out, because initialize sizes and centres the sticker from the
     * view's width and height. The new sticker comes out selected and becomes the current one.
     */
    public void addSticker(Bitmap bitmap) {
        StickerItem item = new StickerItem(getContext());
        item.initialize(bitmap, this);

        currentSticker = item;
        stickers.put(++stickerCount, item);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Later stickers are drawn over earlier ones.
        for (Integer ix : stickers.keySet()) {
            stickers.get(ix).draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isIntercept = super.onTouchEvent(event);
        boolean needInvalidate = false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int deleteId = -1;

                // Every sticker is tested, and a later hit overwrites an earlier one, so the
                // topmost sticker under the finger becomes current and sets the mode. For each
                // sticker, the delete handle is checked first, then the rotate handle, then the
                // body.
                for (Integer ix : stickers.keySet()) {
                    StickerItem item = stickers.get(ix);

                    if (item.deleteTouchRect.contains(x, y)) {
                        deleteId = ix;
                        mode = MODE_DELETE;
                    } else if (item.rotateTouchRect.contains(x, y)) {
                        if (currentSticker != null) {
                            currentSticker.isSelected = false;
                        }

                        currentSticker = item;
                        item.isSelected = true;
                        mode = MODE_ROTATE;

                        lastX = x;
                        lastY = y;

                        // Returning true from the press keeps the later move and up events of this
                        // gesture coming to this view.
                        isIntercept = true;
                    } else if (isPointInSticker(item, x, y)) {
                        if (currentSticker != null) {
                            currentSticker.isSelected = false;
                        }

                        currentSticker = item;
                        item.isSelected = true;
                        mode = MODE_MOVE;

                        lastX = x;
                        lastY = y;

                        isIntercept = true;
                    }
                }

                // A press that hit nothing deselects the current sticker; otherwise the current
                // sticker is marked selected again.
                if (!isIntercept && currentSticker != null && mode == STATUS_IDLE) {
                    currentSticker.isSelected = false;
                    currentSticker = null;
                    needInvalidate = true;
                } else {
                    if (currentSticker != null) {
                        currentSticker.isSelected = true;
                        needInvalidate = true;
                    }
                }

                // Keys start at 1, so deleteId > 0 only when a delete handle was hit.
                if (deleteId > 0 && mode == MODE_DELETE) {
                    stickers.remove(deleteId);
                    mode = STATUS_IDLE;

                    needInvalidate = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Deltas are taken from the previous event, not from the press, so each move
                    // applies only the change since the last one.
                    float dx = x - lastX;
                    float dy = y - lastY;

                    if (currentSticker != null) {
                        currentSticker.translate(dx, dy);
                        needInvalidate = true;
                    }

                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_ROTATE) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (currentSticker != null) {
                        currentSticker.scaleAndRotate(lastX, lastY, dx, dy);
                        needInvalidate = true;
                    }

                    lastX = x;
                    lastY = y;
                }
                isIntercept = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel ends the gesture, and moves do nothing until the next press
                // picks a mode.
                mode = STATUS_IDLE;
                isIntercept = false;
                break;
        }

        if (needInvalidate) {
            invalidate();
        }

        return isIntercept;
    }

    /**
     * 判断点是否在贴纸内
     */
    private boolean isPointInSticker(StickerItem item, float x, float y) {
        // The touch point is rotated back by the sticker's angle about the border centre. This
        // puts it in the unrotated frame, where the axis-aligned borderRect test is valid.
        // tempPoint is reused, and its coordinates are truncated to int.
        tempPoint.set((int) x, (int) y);
        GeometryUtil.rotatePoint(tempPoint, item.borderRect.centerX(), item.borderRect.centerY(), -item.rotation);

        return item.borderRect.contains(tempPoint.x, tempPoint.y);
    }

    /**
     * 获取贴纸集合
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        // Returns the live map, so changes made through it affect what this view draws and
        // hit-tests.
        return stickers;
    }

    public void clear() {
        stickers.clear();
        invalidate();
    }

    @Override
    public void clearFocus() {
        // Only deselects the current sticker and redraws; with no sticker selected it does
        // nothing.
        if (currentSticker != null) {
            currentSticker.isSelected = false;
            currentSticker = null;
            invalidate();
        }
    }
}
