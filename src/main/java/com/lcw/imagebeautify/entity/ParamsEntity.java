/*
 * Extends BaseEntity with the config as a list of string key/value pairs, not a map, so a lookup
 * scans the list and the same key could appear twice.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

import top.tordedor.foundation.base.BaseEntity;

/**
 * The app's config: a list of key/value pairs (PARAMS_*).
 */
public class ParamsEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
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
