/*
 * Holds one row of the results list. All five values, score included, are strings passed to the
 * constructor, so any number formatting has to happen before construction.
 */
package com.lcw.imagebeautify.entity;

/**
 * 识别结果列表的一行
 */
public class AiKnowEntity {

    private String name;
    private String type;
    private String description;
    private String url;
    private String score;

    public AiKnowEntity(String name, String type, String description, String url, String score) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.url = url;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getScore() {
        return score;
    }
}
