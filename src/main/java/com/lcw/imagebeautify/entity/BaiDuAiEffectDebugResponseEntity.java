/*
 * Wraps the effect result as an errno code plus a DataBean. The DataBean repeats AiEffectEntity's
 * three image fields instead of reusing that class. errno, data and the DataBean's image all have
 * setters, so a response can be built or patched in code.
 */
package com.lcw.imagebeautify.entity;

/**
 * 图像特效调试返回：结果图的 base64 在 image、result 或 image_processed 中
 */
public class BaiDuAiEffectDebugResponseEntity {

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String image;
        private String result;
        private String image_processed;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getResult() {
            return result;
        }

        public String getImage_processed() {
            return image_processed;
        }
    }
}
