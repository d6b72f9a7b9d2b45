package com.lcw.imagebeautify.entity;

/**
 * ai功能详细
 */
public class HomeAiDetailEntity {

    public String title;
    public String describe;
    public int iconRes;
    /**
     * Holds the key of the page opened from this entry.
     */
    public String type;//跳转的页面
    //是否最新和热门
    public boolean isNew;
    public boolean isHot;

    /**
     * 带有最新和热门tag的
     *
     * @param title    标题
     * @param describe 描述
     * @param iconRes  图片资源
     * @param type     跳转的页面
     * @param isNew    是否最新
     * @param isHot    是否热门
     */
    public HomeAiDetailEntity(String title, String describe, int iconRes, String type, boolean isNew, boolean isHot) {
        this.title = title;
        this.describe = describe;
        this.iconRes = iconRes;
        this.type = type;
        this.isNew = isNew;
        this.isHot = isHot;
    }

    /**
     * 不带最新和热门tag的
     *
     * @param title    标题
     * @param describe 描述
     * @param iconRes  图片资源
     * @param type     跳转的页面
     */
    public HomeAiDetailEntity(String title, String describe, int iconRes, String type) {
        this.title = title;
        this.describe = describe;
        this.iconRes = iconRes;
        this.type = type;
    }
}
