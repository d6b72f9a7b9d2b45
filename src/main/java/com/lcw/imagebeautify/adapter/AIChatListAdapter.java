/*
 * Binds each chat message into a row that holds both bubbles. Only the bubble for the message's
 * role is made visible.
 */
package com.lcw.imagebeautify.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.AiChatEntity;

import java.util.List;

/**
 * AI助手对话列表：用户的消息在右，助手的回答在左
 */
public class AIChatListAdapter extends BaseQuickAdapter<AiChatEntity, BaseViewHolder> {

    public AIChatListAdapter(int layoutResId, List<AiChatEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AiChatEntity item) {
        // Any role other than exactly "user", null included, is drawn as an assistant message.
        boolean isUser = "user".equals(item.getRole());
        holder.setGone(R.id.tv_chat_user, isUser)
                .setGone(R.id.tv_chat_assistant, !isUser)
                .setText(isUser ? R.id.tv_chat_user : R.id.tv_chat_assistant, item.getContent());
    }
}
