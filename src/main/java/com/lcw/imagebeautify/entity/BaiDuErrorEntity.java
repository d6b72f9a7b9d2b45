/*
 * Carries only the errno code of an error response.
 */
package com.lcw.imagebeautify.entity;

/**
 * 调试请求的错误返回
 */
public class BaiDuErrorEntity {

    private int errno;

    public int getErrno() {
        return errno;
    }
}
