/*
 * Describes a request to replay: its address, plus its headers and its form fields, each as a list
 * of KeyValueBean. Unlike a map, a list keeps the pairs in order and lets a key repeat.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

/**
 * 调试请求参数：请求地址、请求头和表单数据
 */
public class BaiDuAiDebugEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String requestUrl;
        private List<KeyValueBean> headers;
        private List<KeyValueBean> formData;

        public String getRequestUrl() {
            return requestUrl;
        }

        public List<KeyValueBean> getHeaders() {
            return headers;
        }

        public List<KeyValueBean> getFormData() {
            return formData;
        }
    }

    public static class KeyValueBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
