/*
 * Holds only the openid read from the authorization response.
 */
package com.lcw.imagebeautify.entity;

/**
 * 微信授权结果（code换openid）
 */
public class WechatAuthorizeEntity {

    private String openid;

    public String getOpenid() {
        return openid;
    }
}
