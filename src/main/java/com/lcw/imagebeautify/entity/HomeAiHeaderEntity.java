/*
 * A section list row: the first constructor builds a header with a title, and the second wraps a
 * HomeAiDetailEntity as a content row.
 */
package com.lcw.imagebeautify.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * AI功能标签列表
 */
public class HomeAiHeaderEntity extends SectionEntity<HomeAiDetailEntity> {


    public HomeAiHeaderEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public HomeAiHeaderEntity(HomeAiDetailEntity t) {
        super(t);
    }
}
