/*
 * Plain holder of order fields, all public and mutable with no checks; amount is an int.
 */
package pay;

/**
 * 下单参数
 */
public class OrderParams {
    public String tradeName;
    public String outTradeNo;
    public int amount;
    public String backParams;
    public String channel;
    public String appKey;
    public String notifyUrl;
    public String payUserId;
    public String packageName;
}
