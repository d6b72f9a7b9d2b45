/*
 * Callback that reports a payment's outcome together with the order details it concerns.
 */
package pay.callback;

import android.app.Activity;

/**
 * 支付结果回调
 */
public interface PayCallback {
    void onPayResult(Activity activity, String outTradeNo, int resultCode, String resultString, int payType, int amount, String tradeName);
}
