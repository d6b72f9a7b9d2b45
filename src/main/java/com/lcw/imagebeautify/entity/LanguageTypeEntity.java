/*
 * Key/value pair for one translation language, shown as a row in TextTranslateDialog.
 */
package com.lcw.imagebeautify.entity;

/**
 * 翻译语言类型实体
 */
public class LanguageTypeEntity {

    public String key;
    public String value;

    public LanguageTypeEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
