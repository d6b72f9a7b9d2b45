package com.lcw.imagebeautify.entity;

import top.tordedor.foundation.base.BaseEntity;

/**
 * An answer whose data is a string (often JSON text, a token or an address).
 */
public class StringEntity extends BaseEntity {
    private String data;

    public String getData() {
        return data;
    }
}
