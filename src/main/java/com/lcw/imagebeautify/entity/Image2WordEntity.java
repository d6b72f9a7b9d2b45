/*
 * Pairs a numeric status code with the recognised lines as plain strings, in list order.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

/**
 * 图片转文字返回：识别出的每行文字
 */
public class Image2WordEntity {

    private int code;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}
