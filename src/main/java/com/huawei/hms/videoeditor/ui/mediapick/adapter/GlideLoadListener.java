/*
 * Glide listener for one material thumbnail. A failed load is logged with that material's content
 * id, and neither callback consumes the event.
 */
package com.huawei.hms.videoeditor.ui.mediapick.adapter;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

/**
 * Logs a material thumbnail that fails to load; Glide then shows its placeholder as usual.
 */
class GlideLoadListener implements RequestListener<Bitmap> {
    private final MaterialsCutContent content;

    GlideLoadListener(MaterialItemAdapter adapter, MaterialsCutContent content) {
        this.content = content;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        SmartLog.e("MaterialItemAdapter", "thumbnail failed: " + content.getContentId());
        // Returning false lets Glide go on with its own failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide deliver the bitmap to the target as usual.
        return false;
    }
}
