/*
 * Binds each recognition result's name, type, score and description into four text views of the
 * row layout.
 */
package com.lcw.imagebeautify.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.AiKnowEntity;

import java.util.List;

/**
 * 识别结果列表：名称、类型、可信度和百科描述
 */
public class AiKnowListAdapter extends BaseQuickAdapter<AiKnowEntity, BaseViewHolder> {

    public AiKnowListAdapter(int layoutResId, List<AiKnowEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AiKnowEntity item) {
        // Values are shown exactly as the entity returns them, with no formatting here.
        holder.setText(R.id.tv_know_item_name, item.getName())
                .setText(R.id.tv_know_item_type, item.getType())
                .setText(R.id.tv_know_item_score, item.getScore())
                .setText(R.id.tv_know_item_describe, item.getDescription());
    }
}
