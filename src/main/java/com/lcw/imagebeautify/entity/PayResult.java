/*
 * Keeps only the resultStatus entry of the raw map; if the key is absent, Map.get leaves it null.
 */
package com.lcw.imagebeautify.entity;

import java.util.Map;

/**
 * 支付宝payV2的结果
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
