package com.lcw.imagebeautify.entity;

import java.util.List;

/**
 * The splash promo (PARAMS_SPLASH_CONTENT): shown flag, delay in ms, and the images with their links.
 */
public class SplashBean {
    private boolean shown;
    private long delayTime;
    private List<ContentBean> content;

    public boolean isShown() {
        return shown;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private String imageUrl;
        private String httpUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getHttpUrl() {
            return httpUrl;
        }
    }
}
