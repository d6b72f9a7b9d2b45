/*
 * A response model whose snake_case fields follow the response keys. It only carries data; picking
 * among image, result and image_processed is left to its user. log_id can be set but has no
 * getter.
 */
package com.lcw.imagebeautify.entity;

/**
 * 图像特效返回：结果图的 base64 在 image、result 或 image_processed 中
 */
public class AiEffectEntity {

    private String log_id;
    private String image;
    private String result;
    private String image_processed;

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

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
