/*
 * Holds one sticker's state and draws it. The bitmap's placement lives in a Matrix, while separate
 * RectF values track its unrotated bounds, a padded border, and the delete and rotate handles.
 * initialize must run before any other method, because it creates the matrix and every rect.
 * translate and scaleAndRotate update the matrix and the rects together; draw paints the bitmap
 * through the matrix and turns the canvas by the accumulated rotation for the border and handles.
 */
package com.lcw.imagebeautify.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.lcw.imagebeautify.R;

/**
 * 贴纸视图
 */
public class StickerItem {

    public Bitmap bitmap;

    public RectF displayRect;      //显示矩形
    public RectF rotateRect;       //旋转按钮显示矩形
    public RectF deleteRect;       //删除按钮显示矩形
    public RectF rotateTouchRect;  //旋转按钮矩形(用于点击检测)
    public RectF deleteTouchRect;  //删除按钮矩阵(用于点击检测)
    public RectF borderRect;       //边框显示矩形
    public Rect bitmapRect;

    public Matrix matrix;          //矩阵(主要用于平移和缩放)
    /**
     * Total degrees applied so far. The rects stay unrotated, so draw and the touch handles apply
     * this angle themselves.
     */
    public float rotation = 0;     //旋转角度

    public boolean isSelected = false;   //是否选中

    /**
     * Width of displayRect right after initialize, used as the base for the minimum-size check.
     */
    private float initialWidth;

    private Paint redPaint = new Paint();
    private Paint paint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint debugPaint = new Paint();

    /**
     * These are static, so the icons are decoded once by the first instance and shared by every
     * later sticker.
     */
    private static Bitmap deleteIcon;  //删除图标
    private static Bitmap controlIcon; //旋转图标

    private Rect deleteIconRect;

    public StickerItem(Context context) {
        borderPaint.setColor(context.getResources().getColor(R.color.blue_108ee9));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(4);

        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setAlpha(120);

        debugPaint = new Paint();
        debugPaint.setColor(Color.GREEN);
        debugPaint.setAlpha(120);

        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_media_del);

        }

        if (controlIcon == null) {
            controlIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_sticker_control);
        }
    }

    /**
     * 初始化
     *
     * @param bitmap 贴纸Bitmap
     * @param view   StickerView
     */
    public void initialize(Bitmap bitmap, View view) {
        this.bitmap = bitmap;
        this.bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The sticker is at most half the view's width and keeps the bitmap's aspect ratio. An
        // 800x400 bitmap in a 1080-wide view gives w 540 and h 270, centred with left 270. The
        // view must already have its size.
        int w = Math.min(bitmap.getWidth(), view.getWidth() >> 1);
        int h = bitmap.getHeight() * w / bitmap.getWidth();

        int left = (view.getWidth() >> 1) - (w >> 1);
        int top = (view.getHeight() >> 1) - (h >> 1);
        int margin = 40;

        displayRect = new RectF(left, top, left + w, top + h);

        matrix = new Matrix();
        matrix.postTranslate(displayRect.left, displayRect.top);
        // Translating first and then scaling about the top-left corner leaves that corner in
        // place, so the bitmap exactly fills displayRect.
        matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight(), displayRect.left, displayRect.top);

        this.initialWidth = displayRect.width();

        this.isSelected = true;

        borderRect = new RectF(displayRect);
        updateBorder();

        deleteIconRect = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
        // Each handle is an 80px square (margin 40 each way) centred on a border corner: delete at
        // the top-left, rotate at the bottom-right.
        deleteRect = new RectF(borderRect.left - margin, borderRect.top - margin,
                borderRect.left + margin, borderRect.top + margin);
        rotateRect = new RectF(borderRect.right - margin, borderRect.bottom - margin,
                borderRect.right + margin, borderRect.bottom + margin);

        // The touch rects start as copies, but scaleAndRotate later rotates them with the sticker,
        // while the drawn rects stay unrotated for the rotated canvas.
        rotateTouchRect = new RectF(rotateRect);
        deleteTouchRect = new RectF(deleteRect);
    }

    /**
     * 更新边框
     */
    private void updateBorder() {
        // Grows borderRect by 25 on every side. Callers must first set it to displayRect, because
        // repeated calls keep growing it.
        final int borderPadding = 25;
        borderRect.left -= borderPadding;
        borderRect.right += borderPadding;
        borderRect.top -= borderPadding;
        borderRect.bottom += borderPadding;
    }

    /**
     * 平移
     */
    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        displayRect.offset(dx, dy);

        borderRect.offset(dx, dy);
        deleteRect.offset(dx, dy);
        rotateRect.offset(dx, dy);

        rotateTouchRect.offset(dx, dy);
        deleteTouchRect.offset(dx, dy);
    }

    /**
     * 缩放和旋转
     */
    public void scaleAndRotate(float sx, float sy, float dx, float dy) {
        float scCenterX = displayRect.centerX();
        float scCenterY = displayRect.centerY();

        float sbcX = rotateTouchRect.centerX();
        float sbcY = rotateTouchRect.centerY();

        float deltaHcx = sbcX - scCenterX;
        float deltaHcy = sbcY - scCenterY;

        // These are the handle's offset from the centre before and after adding the drag delta.
        // The ratio of their lengths gives the scale, and the angle between them gives the
        // rotation.
        float touchBeforeRotate_x = dx + sbcX - scCenterX;
        float touchBeforeRotate_y = dy + sbcY - scCenterY;

        float previousLength = (float) Math.sqrt(deltaHcx * deltaHcx + deltaHcy * deltaHcy);
        float length = (float) Math.sqrt(touchBeforeRotate_x * touchBeforeRotate_x + touchBeforeRotate_y * touchBeforeRotate_y);

        // A handle 100px right of centre dragged 20px further right gives a length of 120 over
        // 100, a scale of 1.2.
        float scale = (length) / (previousLength);

        float currentWidth = displayRect.width() * scale;

        float ratio = currentWidth / initialWidth;

        // Refuses any step that would shrink the sticker below 15% of its initial width. Nothing
        // has changed yet at this point, so the sticker stays as it was.
        if (ratio < 0.15)
            return;

        matrix.postScale(scale, scale, displayRect.centerX(), displayRect.centerY());
        GeometryUtil.scale(displayRect, scale);

        borderRect.set(displayRect);
        updateBorder();

        // offsetTo puts the handles back at the unrotated border corners, which is why the touch
        // rects are rotated below by the full accumulated angle rather than by this step's angle.
        rotateRect.offsetTo(borderRect.right - 40, borderRect.bottom - 40);
        deleteRect.offsetTo(borderRect.left - 40, borderRect.top - 40);

        rotateTouchRect.offsetTo(borderRect.right - 40, borderRect.bottom - 40);
        deleteTouchRect.offsetTo(borderRect.left - 40, borderRect.top - 40);

        float crossProduct = deltaHcx * touchBeforeRotate_y - touchBeforeRotate_x * deltaHcy;
        float dotProduct = deltaHcx * touchBeforeRotate_x + deltaHcy * touchBeforeRotate_y;

        // Float rounding can push this just past ±1, where acos would give NaN. In that case the
        // rotation is skipped, but the scale above stays applied.
        double cosine = dotProduct / (previousLength * length);

        if (cosine > 1.0 || cosine < -1.0)
            return;

        // The sign comes from the cross product; with y pointing down, a positive value means
        // clockwise. Offsets (100, 0) to (100, 100) give a cosine of 0.707, which is 45 degrees,
        // and a positive cross product, so the result is +45.
        float arc_cos_in_degrees = (float) Math.toDegrees(Math.acos(cosine)) * (crossProduct > 0 ? 1 : -1);
        rotation += arc_cos_in_degrees;

        matrix.postRotate(arc_cos_in_degrees, displayRect.centerX(), displayRect.centerY());
        GeometryUtil.rotate(rotateTouchRect, displayRect.centerX(), displayRect.centerY(), rotation);
        GeometryUtil.rotate(deleteTouchRect, displayRect.centerX(), displayRect.centerY(), rotation);
    }

    /**
     * 绘制贴纸
     */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);

        if (isSelected) {
            canvas.save();
            // The border and handles are stored unrotated, so the canvas is turned about the
            // border centre, which equals the display centre. It is restored afterwards so that
            // later stickers are unaffected.
            canvas.rotate(rotation, borderRect.centerX(), borderRect.centerY());
            canvas.drawRoundRect(borderRect, 10, 10, borderPaint);

            canvas.drawBitmap(deleteIcon, deleteIconRect, deleteRect, null);
            canvas.drawBitmap(controlIcon, null, rotateRect, null);

            canvas.restore();
        }
    }

}
