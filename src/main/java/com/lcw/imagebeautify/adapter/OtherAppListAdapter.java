/*
 * Fills each row of the other-apps list from an OtherAppEntity. The name and description go to the
 * text views through chained setText calls, and the icon address goes to ImageUtil.loadImage. The
 * entity's url and markerUrl are not read here.
 */
package com.lcw.imagebeautify.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.OtherAppEntity;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * 开发者的其他APP列表：图标、名称、简介
 */
public class OtherAppListAdapter extends BaseQuickAdapter<OtherAppEntity, BaseViewHolder> {

    public OtherAppListAdapter(int layoutResId, List<OtherAppEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OtherAppEntity item) {
        holder.setText(R.id.tv_other_app_name, item.getName())
                .setText(R.id.tv_other_app_describe, item.getDescribe());
        ImageUtil.loadImage(holder.getView(R.id.iv_other_app_icon), item.getIcon());
    }
}
