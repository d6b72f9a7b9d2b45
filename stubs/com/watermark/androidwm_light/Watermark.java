// Stand-in for the watermark result: the marked bitmap, put into an ImageView.
package com.watermark.androidwm_light;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class Watermark {
    private final Bitmap output;

    Watermark(Bitmap output) {
        this.output = output;
    }

    public void setToImageView(ImageView target) {
        target.setImageBitmap(output);
    }
}
