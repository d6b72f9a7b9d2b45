/*
 * Wraps translation output in layers: data, then a trans_result list, then dst in each entry.
 * Reading the text means walking those levels in turn, and any of them may be null.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

/**
 * 文字翻译返回
 */
public class TranslateTextEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TransResultBean> trans_result;

        public List<TransResultBean> getTrans_result() {
            return trans_result;
        }

        public static class TransResultBean {
            private String dst;

            public String getDst() {
                return dst;
            }
        }
    }
}
