// Stand-in for the watermark builder: draws the label's text on a copy of the bitmap, once or tiled.
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import label.LabelOptions;

public class WatermarkBuilder {
    private final Bitmap background;
    private LabelOptions label;
    private boolean tiled;

    private WatermarkBuilder(Bitmap background) {
        this.background = background;
    }

    public static WatermarkBuilder create(Context context, Bitmap background) {
        return new WatermarkBuilder(background);
    }

    public WatermarkBuilder setLabel(LabelOptions label) {
        this.label = label;
        return this;
    }

    public WatermarkBuilder setTileMode(boolean tiled) {
        this.tiled = tiled;
        return this;
    }

    /** The text size counts in 1/360 of the picture's width, so the mark keeps its look at any size. */
    public Watermark getWatermark() {
        Bitmap out = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(label.getTextColor());
        paint.setAlpha(label.getAlpha());
        paint.setTextSize((float) label.getTextSize() * out.getWidth() / 360f);
        paint.setShadowLayer((float) label.getShadow().getRadius(), (float) label.getShadow().getDx(),
                (float) label.getShadow().getDy(), label.getTextColor());
        float textWidth = paint.measureText(label.getText()), step = paint.getTextSize() * 4;
        if (tiled) {
            canvas.rotate(-30, out.getWidth() / 2f, out.getHeight() / 2f);
            for (float y = -out.getHeight(); y < out.getHeight() * 2; y += step) {
                for (float x = -out.getWidth(); x < out.getWidth() * 2; x += textWidth + step) {
                    canvas.drawText(label.getText(), x, y, paint);
                }
            }
        } else {
            canvas.drawText(label.getText(), out.getWidth() - textWidth - step / 4, out.getHeight() - step / 4, paint);
        }
        return new Watermark(out);
    }
}
