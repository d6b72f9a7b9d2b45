/*
 * Payment methods, each carrying a numeric code, 1 and 2.
 */
package pay;

/**
 * 支付方式
 */
public enum PayType {
    TR_PAY_TYPE_ALIPAY(1),
    TR_PAY_TYPE_WEIXIN(2);

    public final int code;

    PayType(int code) {
        this.code = code;
    }
}
