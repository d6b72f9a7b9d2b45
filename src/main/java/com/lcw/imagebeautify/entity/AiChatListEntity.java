/*
 * Pairs a user id with a list of AiChatEntity messages; both fields are set only in the
 * constructor.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

import top.tordedor.foundation.base.BaseEntity;

public class AiChatListEntity extends BaseEntity {

    public AiChatListEntity(String user_id, List<AiChatEntity> messages) {
        this.user_id = user_id;
        this.messages = messages;
    }

    private String user_id;
    private List<AiChatEntity> messages;
}
