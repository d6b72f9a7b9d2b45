/*
 * Extends BaseEntity with a list of goods, each with a name and two float prices. A float holds a
 * value such as 9.9 only approximately, so take care when comparing or formatting prices.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

import top.tordedor.foundation.base.BaseEntity;

/**
 * 会员商品列表
 */
public class GoodsListEntity extends BaseEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private float original_price;
        private float current_price;

        public String getName() {
            return name;
        }

        public float getOriginal_price() {
            return original_price;
        }

        public float getCurrent_price() {
            return current_price;
        }
    }
}
