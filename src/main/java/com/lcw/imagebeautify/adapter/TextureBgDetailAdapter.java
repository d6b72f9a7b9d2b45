/*
 * Shows texture images from their path strings and outlines the selected row. convert hands each
 * row to bindImage, which loads the image and picks the border style by comparing the row's
 * adapter position with the stored selected position.
 */
package com.lcw.imagebeautify.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class TextureBgDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Selected row index; 0 makes the first row appear selected until setSelectedPosition is
     * called.
     */
    private int mPosition = 0;

    public TextureBgDetailAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        bindImage(holder,item);
    }

    protected void bindImage(BaseViewHolder holder,final String item) {
        PressedImageView ivTexture = holder.getView(R.id.iv_texture_content);
        ImageUtil.loadImage(ivTexture,item);

        // Both branches set width and colour because views are recycled, so a view that was drawn
        // as selected must have its border cleared when bound to another row.
        if (holder.getAdapterPosition() == mPosition) {
            ivTexture.setStrokeWidth(2f);
            ivTexture.setStrokeColor(mContext.getResources().getColor(R.color.text_title));
        } else {
            ivTexture.setStrokeWidth(0);
            ivTexture.setStrokeColor(mContext.getResources().getColor(R.color.app_bg));
        }
    }

    /**
     * Only stores the index; a row's border changes when that row is next bound.
     */
    public void setSelectedPosition(int position) {
        this.mPosition = position;
    }
}
