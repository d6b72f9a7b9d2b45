/*
 * Grid adapter for the media picker. Each cell loads the file's path with Glide, shows a remove
 * button when the SelectionTracker holds the file, and shows a duration label only when the
 * duration is positive. Clicks on the preview, image and remove views go to the adapter's
 * item-child click listener.
 */
package com.lcw.imagebeautify.adapter;

import android.widget.ImageView;

import app.media.selection.SelectionTracker;
import app.util.TimeFormatUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.MediaFile;

import java.util.List;

/**
 * 选择器的图片/视频网格，选中的条目显示移除按钮
 */
public class MediaPickerAdapter extends BaseQuickAdapter<MediaFile, BaseViewHolder> {
    private SelectionTracker selectionTracker;

    public MediaPickerAdapter(int layoutResId, List<MediaFile> data, SelectionTracker selectionTracker) {
        super(layoutResId, data);
        this.selectionTracker = selectionTracker;
    }

    public MediaFile getMediaFile(int position) {
        return getItem(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        Glide.with(mContext).load(item.getPath()).into((ImageView) helper.getView(R.id.iv_item_media));
        // The button changes only on rebind, so the adapter must be notified after the selection
        // changes.
        helper.setGone(R.id.iv_item_del, selectionTracker.containsFile(item));
        // A duration of zero or less hides the label, though its text is still set on the next
        // line.
        helper.setGone(R.id.tv_item_duration, item.getDuration() > 0);
        helper.setText(R.id.tv_item_duration, TimeFormatUtils.formatDuration(item.getDuration()));
        // All three views share one child-click listener, which tells them apart by view id.
        helper.addOnClickListener(R.id.iv_item_pre, R.id.iv_item_media, R.id.iv_item_del);
    }
}
