/*
 * Pairs an errno code with a data object whose result reuses AiEffectFaceEntity.ResultBean, so
 * both face responses expose the image the same way.
 */
package com.lcw.imagebeautify.entity;

/**
 * 人脸特效调试返回
 */
public class BaiDuAiFaceEffectDebugResponseEntity {

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AiEffectFaceEntity.ResultBean result;

        public AiEffectFaceEntity.ResultBean getResult() {
            return result;
        }
    }
}
