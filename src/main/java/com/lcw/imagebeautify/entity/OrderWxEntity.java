/*
 * Extends BaseEntity with a DataBean of payment-order fields: app id, merchant id, prepay id,
 * package value, nonce, timestamp and signature. All seven are strings, timestamp included, so
 * they pass on without conversion, and none can be changed after parsing.
 */
package com.lcw.imagebeautify.entity;

import top.tordedor.foundation.base.BaseEntity;

/**
 * 微信下单结果，字段原样填入PayReq
 */
public class OrderWxEntity extends BaseEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String appid;
        private String mch_id;
        private String prepay_id;
        private String packageValue;
        private String nonce_str;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
