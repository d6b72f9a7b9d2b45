/*
 * Pairs a texture background id with its cover string.
 */
package com.lcw.imagebeautify.entity;

/**
 * 质感背景显示
 */
public class TextureBgListEntity {
    public int id;
    public String cover;

    public TextureBgListEntity(int id, String cover) {
        this.id = id;
        this.cover = cover;
    }
}
