// Stand-in for the Huawei on-device hair dyeing engine: tints the picture's dark (hair-toned) pixels with the chosen colour.
package com.huawei.hms.videoeditor.ai;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HVEAIHairDyeing {
    public void initEngine(HVEAIInitialCallback callback) {
        callback.onSuccess();
    }

    /** The "download" of a colour is a small swatch of it. */
    public void downloadAIHairColor(HVEAIColorBean bean, HVEAIProcessCallback<Bitmap> callback) {
        try {
            Bitmap swatch = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            swatch.eraseColor(Color.parseColor(bean.color));
            callback.onSuccess(swatch);
        } catch (RuntimeException e) {
            callback.onError(1, "unknown colour " + bean.color);
        }
    }

    public void process(Bitmap picture, Bitmap colour, HVEAIProcessCallback<Bitmap> callback) {
        if (picture == null || colour == null) {
            callback.onError(1, "no picture");
            return;
        }
        int tint = colour.getPixel(0, 0);
        int w = picture.getWidth(), h = picture.getHeight();
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // Any pixel whose luma is under 90 is dyed, hair or not, since the stub does no hair
            // segmentation as the real engine does.
            if ((r * 299 + g * 587 + b * 114) / 1000 < 90) {
                px[i] = Color.argb(Color.alpha(c), (r + Color.red(tint)) / 2, (g + Color.green(tint)) / 2, (b + Color.blue(tint)) / 2);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        callback.onSuccess(out);
    }

    public void releaseEngine() {
    }
}
