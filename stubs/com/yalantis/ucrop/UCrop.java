// Stand-in for uCrop's entry point: packs the source, output and options into the intent of UCropActivity.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** The crop settings; the stand-in screen uses the ratio, format and quality, and keeps the rest. */
    public static class Options {
        /**
         * The keys are this stub's own, whereas uCrop prefixes its option keys with its package
         * name.
         */
        final Bundle bundle = new Bundle();

        public void setCropGridRowCount(int count) {
            bundle.putInt("grid_rows", count);
        }

        public void setCropGridColumnCount(int count) {
            bundle.putInt("grid_columns", count);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean("free_style", enabled);
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putIntArray("gestures", new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        public void setCircleDimmedLayer(boolean circle) {
            bundle.putBoolean("circle", circle);
        }

        public void withAspectRatio(float x, float y) {
            bundle.putFloat("ratio_x", x);
            bundle.putFloat("ratio_y", y);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString("format", format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt("quality", quality);
        }
    }
}
