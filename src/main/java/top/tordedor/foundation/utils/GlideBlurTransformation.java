/*
 * transform reads the pixels, runs blur over every row and then over every column, and writes the
 * result into a pooled bitmap of the source size. The cache key, equals and hashCode all depend
 * only on the class and the radius, so Glide treats transformations with the same radius as equal
 * and caches their output under one key.
 */
package top.tordedor.foundation.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 模糊变换：半径为 degree（1..25）的横竖两遍均值模糊
 */
public class GlideBlurTransformation extends BitmapTransformation {
    private final int radius;

    public GlideBlurTransformation(Context context, int degree) {
        // Clamped, so degree 0 becomes 1 and degree 40 becomes 25; the context is not used.
        radius = Math.max(1, Math.min(25, degree));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth(), h = toTransform.getHeight();
        int[] pixels = new int[w * h];
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blur(blur(pixels, w, h, 1, w), w, h, w, 1);
        // The output keeps the source size; outWidth and outHeight are ignored.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One pass along lines: step is the distance between neighbours, lineStep between lines
     * (1 and w for rows, w and 1 for columns).
     */
    private int[] blur(int[] src, int w, int h, int step, int lineStep) {
        int[] out = new int[src.length];
        int lines = step == 1 ? h : w, length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut off at the ends of the line, so n counts only the pixels
                // present: with radius 2, i 0 averages 3 pixels and a middle pixel averages 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = src[start + k * step];
                    // The unsigned shift keeps alpha in 0..255.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Integer division truncates each channel's average.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformation && ((GlideBlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() + radius;
    }
}
