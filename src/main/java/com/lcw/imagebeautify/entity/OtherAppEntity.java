/*
 * A read-only entry for one listed app. OtherAppListAdapter uses the name, description and icon;
 * url and markerUrl are not read by that adapter.
 */
package com.lcw.imagebeautify.entity;

/**
 * 开发者的其他APP
 */
public class OtherAppEntity {

    private String name;
    private String describe;
    private String icon;
    private String url;
    private String markerUrl;

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getMarkerUrl() {
        return markerUrl;
    }
}
