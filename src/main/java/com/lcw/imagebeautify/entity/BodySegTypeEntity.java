/*
 * Holds one output size as millimetre width and height, pixel width and height, and a dpi value,
 * each set directly by the constructor.
 */
package com.lcw.imagebeautify.entity;

/**
 * 人体分割尺寸类型
 */
public class BodySegTypeEntity {

    public int mmWidth;//毫米宽
    public int mmHeight;//毫米高
    public int pxWidth;//像素宽
    public int pxHeight;//像素高
    public int dpiValue;//dpi

    public BodySegTypeEntity(int mmWidth, int mmHeight, int pxWidth, int pxHeight, int dpiValue) {
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        this.pxWidth = pxWidth;
        this.pxHeight = pxHeight;
        this.dpiValue = dpiValue;
    }
}
