/*
 * Shows each picked MediaFile in a draggable strip. The thumbnail is loaded from the file path by
 * Glide, and taps on the thumbnail or on the delete view are passed on as child clicks, so the
 * host decides what a tap or a delete does.
 */
package com.lcw.imagebeautify.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.MediaFile;

import java.util.List;

/**
 * 选择器底部已选文件条，可拖动排序
 */
public class MediaPickerPreAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {

    public MediaPickerPreAdapter(int layoutResId, List<MediaFile> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        Glide.with(mContext).load(item.getPath()).into((ImageView) helper.getView(R.id.iv_item_media));
        helper.addOnClickListener(R.id.iv_item_media, R.id.iv_item_del);
    }
}
