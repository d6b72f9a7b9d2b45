/*
 * Pairs a date string with a use count for a feature limit.
 */
package com.lcw.imagebeautify.entity;

/**
 * 功能使用次数限制
 */
public class CountLimit {

    public String date;
    public int count;

}
