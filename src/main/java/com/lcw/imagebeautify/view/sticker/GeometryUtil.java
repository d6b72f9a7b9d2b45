/*
 * Static helpers that change a RectF or Point in place: they scale a rectangle about its centre,
 * and rotate a rectangle's centre or a point about a pivot by an angle in degrees.
 */
package com.lcw.imagebeautify.view.sticker;

import android.graphics.Point;
import android.graphics.RectF;

public class GeometryUtil {

    /**
     * 缩放矩形
     */
    public static void scale(RectF rect, float ratio) {
        float w = rect.width();
        float h = rect.height();
        // Half of the size change goes to each side, so the centre stays fixed. A width of 100 at
        // ratio 1.5 gives _w 25, so left moves out 25 and right out 25, for a width of 150.
        float _w = (ratio * w - w) / 2;
        float _h = (ratio * h - h) / 2;

        rect.left = rect.left - _w;
        rect.top = rect.top - _h;
        rect.right = rect.right + _w;
        rect.bottom = rect.bottom + _h;
    }

    /**
     * 旋转矩形
     */
    public static void rotate(RectF rect, float sx, float sy, float angle) {
        float centerX = rect.centerX();
        float centerY = rect.centerY();

        double radian = Math.toRadians(angle);
        float sinA = (float) Math.sin(radian);
        float cosA = (float) Math.cos(radian);

        float disX = centerX - sx;
        float disY = centerY - sy;

        // Only the centre is rotated about (sx, sy) and the rect is shifted there, so it keeps its
        // size and stays axis-aligned.
        float nCentroidX = sx + disX * cosA - disY * sinA;
        float nCentroidY = sy + disY * cosA + disX * sinA;

        rect.offset(nCentroidX - centerX, nCentroidY - centerY);
    }

    /**
     * 旋转点
     */
    public static void rotatePoint(Point point, float sx, float sy, float angle) {
        double radian = Math.toRadians(angle);
        float sinA = (float) Math.sin(radian);
        float cosA = (float) Math.cos(radian);

        // Casting to int truncates each rotated coordinate toward zero.
        point.set((int) (sx + (point.x - sx) * cosA - (point.y - sy) * sinA),
                (int) (sy + (point.y - sy) * cosA + (point.x - sx) * sinA));
    }

}
