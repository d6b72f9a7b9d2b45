/*
 * Lists saved video-editing drafts. convert passes each DraftInfo to bindDraftInfo, which loads
 * the draft's cover image from its path. It then writes the draft's size as text through
 * FileUtils.formatFileSize and its duration through TimeFormatter.formatDuration.
 */
package com.lcw.imagebeautify.adapter;

import android.widget.ImageView;

import app.util.FileUtils;
import app.util.TimeFormatter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.hms.videoeditor.ui.api.DraftInfo;
import com.lcw.imagebeautify.R;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;

public class VideoEditDraftInfoAdapter extends BaseQuickAdapter<DraftInfo, BaseViewHolder> {

    public VideoEditDraftInfoAdapter(int layoutResId, List<DraftInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, DraftInfo item) {
        bindDraftInfo(holder,item);
    }

    /**
     * Fills three views per row from the draft's getters; size and duration are always shown in
     * their formatted form, never as raw numbers.
     */
    protected void bindDraftInfo(BaseViewHolder holder,final DraftInfo item) {
        ImageView ivDraft = holder.getView(R.id.iv_image_content);
        ImageUtil.loadImage(ivDraft,item.getDraftCoverPath());
        holder.setText(R.id.tv_draft_size, FileUtils.formatFileSize(item.getDraftSize()));
        holder.setText(R.id.tv_draft_duration, TimeFormatter.formatDuration(item.getDraftDuration()));
    }
}
