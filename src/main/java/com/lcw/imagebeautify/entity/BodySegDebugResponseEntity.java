/*
 * Pairs an errno code with a data object whose single foreground field carries the segmented image
 * as text.
 */
package com.lcw.imagebeautify.entity;

/**
 * 人像分割返回：前景图的 base64
 */
public class BodySegDebugResponseEntity {

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String foreground;

        public String getForeground() {
            return foreground;
        }
    }
}
