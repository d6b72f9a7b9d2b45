/*
 * Shows texture categories as circular cover images and marks the selected one. convert passes
 * each row to bindCover, which loads the entry's cover. When the row's adapter position equals the
 * stored selection, it draws a 2-unit stroke with 2 px padding on every side.
 */
package com.lcw.imagebeautify.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.TextureBgListEntity;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedCircleView;

public class TextureBgListAdapter extends BaseQuickAdapter<TextureBgListEntity, BaseViewHolder> {
    /**
     * Selected row index; starts at 0 so the first cover is outlined before any selection is made.
     */
    private int mPosition = 0;

    public TextureBgListAdapter(int layoutResId, List<TextureBgListEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, TextureBgListEntity item) {
        bindCover(holder,item);
    }

    protected void bindCover(BaseViewHolder holder,final TextureBgListEntity item) {
        PressedCircleView ivTexture = holder.getView(R.id.iv_texture_content);
        ImageUtil.loadImage(ivTexture,item.cover);

        // Every branch resets stroke width, padding and colour, so a recycled view that was
        // outlined before loses both the border and its inset when bound to an unselected row.
        if (holder.getAdapterPosition() == mPosition) {
            ivTexture.setStrokeWidth(2f);
            ivTexture.setPadding(2, 2, 2, 2);
            ivTexture.setStrokeColor(mContext.getResources().getColor(R.color.text_title));
        } else {
            ivTexture.setStrokeWidth(0);
            ivTexture.setPadding(0, 0, 0, 0);
            ivTexture.setStrokeColor(mContext.getResources().getColor(R.color.app_bg));
        }
    }

    /**
     * Only updates the index; the new outline appears once the affected rows are bound again.
     */
    public void setSelectedPosition(int position) {
        this.mPosition = position;
    }
}
