/*
 * Section adapter for the home feature cards. Header entries draw only their header text in the
 * head layout. Other entries draw the card held in t: its icon, title, description and two labels.
 */
package com.lcw.imagebeautify.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.HomeAiHeaderEntity;

import java.util.List;

/**
 * 首页AI功能卡片：分组标题与功能卡片（图标、标题、描述、最新/热门标签）
 */
public class HomeProDetailAdapter extends BaseSectionQuickAdapter<HomeAiHeaderEntity, BaseViewHolder> {

    public HomeProDetailAdapter(int layoutResId, int sectionHeadResId, List<HomeAiHeaderEntity> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder holder, HomeAiHeaderEntity item) {
        // Header entries read only header, and their t is not used.
        holder.setText(R.id.tv_home_header, item.header);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeAiHeaderEntity item) {
        // setGone shows each label only when its flag is true, so a card can show both new and hot
        // at once or neither.
        holder.setImageResource(R.id.iv_home_detail_icon, item.t.iconRes)
                .setText(R.id.tv_home_detail_title, item.t.title)
                .setText(R.id.tv_home_detail_describe, item.t.describe)
                .setGone(R.id.tv_home_detail_new, item.t.isNew)
                .setGone(R.id.tv_home_detail_hot, item.t.isHot);
    }
}
