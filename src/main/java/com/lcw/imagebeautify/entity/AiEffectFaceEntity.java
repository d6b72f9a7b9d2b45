/*
 * A face-effect response: an error code, a log id and a nested ResultBean holding the output
 * image. The debug face response reuses this ResultBean.
 */
package com.lcw.imagebeautify.entity;

/**
 * 人脸特效返回
 */
public class AiEffectFaceEntity {

    private int error_code;
    private long log_id;
    private ResultBean result;

    public int getError_code() {
        return error_code;
    }

    public long getLog_id() {
        return log_id;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
