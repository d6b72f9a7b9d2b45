/*
 * Models a text-recognition response: an errno code, then a count and a list of recognised lines.
 * Each line has its text and a bounding box given as left, top, width and height. Of the line
 * fields, only selected has a setter, so its value can change after parsing while the rest stay as
 * read.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

/**
 * 文字识别调试返回：每行文字及其位置
 */
public class BaiDuAiOcrDebugResponseEntity {

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept apart from the list and never checked against the list's size.
         */
        private int words_result_num;
        private List<WordsResultBean> words_result;

        public int getWords_result_num() {
            return words_result_num;
        }

        public List<WordsResultBean> getWords_result() {
            return words_result;
        }

        public static class WordsResultBean {
            private String words;
            private LocationBean location;
            /** 是否选中 */
            private boolean selected;

            public String getWords() {
                return words;
            }

            public LocationBean getLocation() {
                return location;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public static class LocationBean {
                private int left;
                private int top;
                private int width;
                private int height;

                public int getLeft() {
                    return left;
                }

                public int getTop() {
                    return top;
                }

                public int getWidth() {
                    return width;
                }

                public int getHeight() {
                    return height;
                }
            }
        }
    }
}
