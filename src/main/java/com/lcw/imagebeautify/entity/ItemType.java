package com.lcw.imagebeautify.entity;

/**
 * 列表条目类型
 */
public class ItemType {
    //获取纯图片数据类型
    public static final int ITEM_TYPE_MEDIA = 1;

}
