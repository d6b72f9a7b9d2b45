/*
 * Binds one recognized text line per row into a single text view.
 */
package com.lcw.imagebeautify.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;

import java.util.List;

/**
 * 图片转文字结果列表，每行一句
 */
public class Image2WordAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public Image2WordAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_image_2_word, item);
    }
}
