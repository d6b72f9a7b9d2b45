/*
 * Reads two keys from the raw result map; a key that is absent leaves its field null.
 */
package pay;

import java.util.Map;

/**
 * 支付宝payV2的结果：状态码和说明
 */
public class PayResult2 {
    public String resultStatus;
    public String memo;

    public PayResult2(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }
}
