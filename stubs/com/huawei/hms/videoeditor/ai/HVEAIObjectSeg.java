// Stand-in for the Huawei on-device object cut-out engine: the mask is the region inside the stroke drawn round the object.
package com.huawei.hms.videoeditor.ai;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HVEAIObjectSeg {
    private static final int MASK = 512;

    public void initEngine(HVEAIInitialCallback callback) {
        callback.onSuccess();
    }

    /** A MASK x MASK mask over the picture at path; the stroke's points are in the picture's pixels. */
    public void objectSegImageDetect(String path, List<HVEPosition2D> stroke, HVEAIProcessCallback<byte[]> callback) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || stroke == null || stroke.size() < 3) {
            callback.onError(1, "no object found");
            return;
        }
        float sx = MASK / (float) opts.outWidth, sy = MASK / (float) opts.outHeight;
        byte[] mask = new byte[MASK * MASK];
        int n = stroke.size();
        for (int y = 0; y < MASK; y++) {
            float cy = y + 0.5f;
            List<Float> crossings = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                HVEPosition2D a = stroke.get(i), b = stroke.get((i + 1) % n);
                float ay = a.yPos * sy, by = b.yPos * sy;
                if ((ay <= cy) != (by <= cy)) {
                    crossings.add(a.xPos * sx + (cy - ay) / (by - ay) * (b.xPos - a.xPos) * sx);
                }
            }
            Collections.sort(crossings);
            for (int k = 0; k + 1 < crossings.size(); k += 2) {
                int from = Math.max(0, Math.round(crossings.get(k)));
                int to = Math.min(MASK, Math.round(crossings.get(k + 1)));
                for (int x = from; x < to; x++) {
                    mask[y * MASK + x] = 127;
                }
            }
        }
        callback.onSuccess(mask);
    }

    public void releaseEngine() {
    }
}
