/*
 * A recognition response made of a plain list of ResultBean. Each bean carries a keyword and a
 * name, further details such as year, root and calorie, a numeric score and a BaikeInfoBean with a
 * description and a link.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

/**
 * 图像识别返回
 */
public class BaiDuAiKnowEntity {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * Not final, so the debug response can subclass it to add a probability.
     */
    public static class ResultBean {
        private String keyword;
        private String name;
        private String year;
        private String root;
        private boolean has_calorie;
        private String calorie;
        /**
         * Held here as a double, while AiKnowEntity keeps its score as a string.
         */
        private double score;
        private BaikeInfoBean baike_info;

        public String getKeyword() {
            return keyword;
        }

        public String getName() {
            return name;
        }

        public String getYear() {
            return year;
        }

        public String getRoot() {
            return root;
        }

        public boolean isHas_calorie() {
            return has_calorie;
        }

        public String getCalorie() {
            return calorie;
        }

        public double getScore() {
            return score;
        }

        public BaikeInfoBean getBaike_info() {
            return baike_info;
        }
    }

    public static class BaikeInfoBean {
        private String description;
        private String baike_url;

        public String getDescription() {
            return description;
        }

        public String getBaike_url() {
            return baike_url;
        }
    }
}
