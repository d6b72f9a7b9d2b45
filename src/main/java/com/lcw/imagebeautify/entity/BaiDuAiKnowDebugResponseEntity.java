/*
 * Pairs an errno code with a list of results. Each result inherits every field of
 * BaiDuAiKnowEntity.ResultBean and adds a probability held as a string, while the inherited score
 * is a number.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

/**
 * 图像识别调试返回
 */
public class BaiDuAiKnowDebugResponseEntity {

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean extends BaiDuAiKnowEntity.ResultBean {
            private String probability;

            public String getProbability() {
                return probability;
            }
        }
    }
}
