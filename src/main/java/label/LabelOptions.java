/*
 * Mutable settings for drawing a text label, with chainable setters for alpha, text size, text
 * color and shadow radius. The remaining values keep their defaults and are only read.
 */
package label;

import android.graphics.Color;
import android.graphics.Paint;

public class LabelOptions {

    private String text;
    /**
     * The defaults are alpha 50 and text size 20, and the setters apply no range check.
     */
    private int alpha = 50;
    private double textSize = 20;
    private int color = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    private float offsetX, offsetY, strokeWidth;
    private Paint.Style style = Paint.Style.FILL;
    private int gravity = 0;
    private int maxWidth = -1;
    /**
     * Starts with zero offsets and radius. setShadowRadius mutates this same instance, so a caller
     * already holding the result of getShadow sees the change.
     */
    private Shadow shadow = new Shadow(0, 0, 0);

    public LabelOptions(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getAlpha() {
        return alpha;
    }

    public LabelOptions setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public Shadow getShadow() {
        return shadow;
    }

    public double getTextSize() {
        return textSize;
    }

    public LabelOptions setTextSize(double textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getTextColor() {
        return color;
    }

    public LabelOptions setTextColor(int color) {
        this.color = color;
        return this;
    }

    public Paint.Style getStyle() {
        return style;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getGravity() {
        return gravity;
    }

    public LabelOptions setShadowRadius(double radius) {
        // Only the radius can change here, so dx and dy stay 0.
        shadow.withRadius(radius);
        return this;
    }
}
