/*
 * Draws the records grid and ties each cell to the shared SelectionManager singleton, which holds
 * the edit mode and the chosen files. convert reads that state on every bind, so after the mode or
 * the selection changes the host must notify the adapter to redraw. selectRange writes the same
 * state during a drag and then refreshes only the rows it covered.
 */
package com.lcw.imagebeautify.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;

import app.media.selection.SelectionManager;
import app.util.TimeFormatUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.MediaFile;

import java.util.List;

/**
 * 作品记录网格，编辑模式下显示选择框
 */
public class RecordAdapter extends BaseQuickAdapter<MediaFile, BaseViewHolder> {

    public RecordAdapter(List<MediaFile> data) {
        super(R.layout.item_rv_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        SelectionManager selection = SelectionManager.getInstance();
        Glide.with(mContext).load(item.getPath()).into((ImageView) helper.getView(R.id.iv_item_media));
        // setGone shows the label only when the duration is positive, so a duration of 0 hides it;
        // the text is still formatted in either case.
        helper.setGone(R.id.tv_item_duration, item.getDuration() > 0);
        helper.setText(R.id.tv_item_duration, TimeFormatUtils.formatDuration(item.getDuration()));
        helper.setGone(R.id.cb_item_select, selection.isEditMode());
        ((CheckBox) helper.getView(R.id.cb_item_select)).setChecked(selection.containsFile(item));
        helper.addOnClickListener(R.id.iv_item_media);
        helper.addOnLongClickListener(R.id.iv_item_media);
    }

    /**
     * 拖动多选：选中或取消 start 到 end（含）之间的条目
     */
    public void selectRange(int start, int end, boolean isSelected) {
        SelectionManager selection = SelectionManager.getInstance();
        // Both ends are inclusive and start must not exceed end. getItem gives null for positions
        // outside the data, and those are skipped. addFile is called only for items not yet
        // contained, and removeFile only for items that are.
        for (int i = start; i <= end; i++) {
            MediaFile item = getItem(i);
            if (item != null && selection.containsFile(item) != isSelected) {
                if (isSelected) {
                    selection.addFile(item);
                } else {
                    selection.removeFile(item);
                }
            }
        }
        // The count is inclusive: start 2 and end 5 refresh 4 rows.
        notifyItemRangeChanged(start, end - start + 1);
    }
}
