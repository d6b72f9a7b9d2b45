/*
 * Holds one chat message whose role and text are set once in the constructor and only read
 * afterwards.
 */
package com.lcw.imagebeautify.entity;

/**
 * 一条对话消息，role为user或assistant
 */
public class AiChatEntity {

    private String role;
    private String content;

    public AiChatEntity(String role, String content) {
        this.role = role;
        this.content = content;
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
