// Stand-in for the Huawei on-device face smile engine: lifts the lower middle of the picture (where a face's mouth is) to warmer tones and writes it as a new JPEG, on its own worker thread as the engine does.
package com.huawei.hms.videoeditor.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HVEAIFaceSmile {
    public void process(String path, HVEAIProcessCallback<String> callback) {
        new Thread(() -> {
            Bitmap picture = BitmapFactory.decodeFile(path);
            if (picture == null) {
                callback.onError(20107, "no face data");
                return;
            }
            int w = picture.getWidth(), h = picture.getHeight();
            int[] px = new int[w * h];
            picture.getPixels(px, 0, w, 0, 0, w, h);
            for (int y = h / 2; y < h * 5 / 6; y++) {
                for (int x = w / 4; x < w * 3 / 4; x++) {
                    int c = px[y * w + x];
                    px[y * w + x] = Color.argb(Color.alpha(c), Math.min(255, Color.red(c) + 30),
                            Math.min(255, Color.green(c) + 10), Math.max(0, Color.blue(c) - 30));
                }
            }
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            out.setPixels(px, 0, w, 0, 0, w, h);
            File file = new File(new File(path).getParentFile(), "smile_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                callback.onSuccess(file.getAbsolutePath());
            } catch (IOException e) {
                callback.onError(1, e.getMessage());
            }
        }).start();
    }
}
