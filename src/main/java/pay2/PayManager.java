/*
 * Coordinates payments through one process-wide instance that holds a weak reference to the latest
 * activity, the order parameters and the caller's PayCallback. JSON results arrive as Messages on
 * webResultHandler. There, what 1 starts an Alipay PayTask on a worker thread, what 2 loads a pay
 * URL into the WebView, and what 6 hands a signed order JSON to the page script. Payment outcomes
 * arrive on payResultHandler, which closes the shared loading dialog and reports success or
 * failure to payCallback. Both handlers read orderParams, activityRef and payCallback, so these
 * must be set before any message is sent.
 */
package pay2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pay.OrderParams;
import pay.PayResult2;
import pay.PayType;
import pay.ResultCode;
import pay.callback.PayCallback;

/**
 * 支付管理器
 */
public class PayManager {

    public static String sdkVersion = "1.2.5";
    String platform = "android";
    private static PayManager instance ;
    private String orderInfo;
    private String deviceId;
    public PayCallback payCallback;
    /**
     * Weak, so the singleton does not keep a finished activity alive; get() returns null once that
     * activity is collected.
     */
    WeakReference<Activity> activityRef;
    private LoadingDialog loadingDialog = new LoadingDialog();

    private WebView webView = null;
    private OrderParams orderParams;
    /**
     * Checked by message 6, which keeps re-posting itself until this is true.
     */
    private boolean paying=false;
    public WeakReference<Activity> fallbackActivityRef = null;

    private PayManager(){
    }

    private void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * The first call creates the instance and reads the device id once, from that first activity.
     * Every call, the first included, then points activityRef at the given activity. Synchronized,
     * so concurrent first calls still build one instance.
     */
    public static synchronized PayManager getInstance(Activity activity) {
        if(instance==null) {
            instance = new PayManager();
            instance.setActivity(activity);
            instance.deviceId = DeviceInfo.getDeviceId(activity);
        }
        instance.setActivity(activity);
        return instance;
    }

    /**
     * Handler() binds to the Looper of the thread that constructs PayManager, so that thread needs
     * a Looper and handleMessage runs on it.
     */
    private Handler payResultHandler = new Handler(){
        public final void handleMessage(Message msg) {
            // Every outcome first closes the shared loading dialog.
            loadingDialog.dismiss();
            switch(msg.what){
                case 1:
                    // what 1 carries the Map returned by PayTask.payV2. A resultStatus of "9000"
                    // counts as success; anything else is a failure, reported with the result memo
                    // or a default failure text.
                    PayResult2 payResult = new PayResult2((Map<String, String>) msg.obj);
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        // getInstance returns the same singleton and re-points activityRef at the
                        // activity it already holds; payCallback and orderParams must be non-null
                        // here.
                        PayManager.getInstance(activityRef.get()).payCallback.onPayResult(activityRef.get(), orderParams.outTradeNo,
                                ResultCode.RESULT_CODE_SUCC.getId(), "支付成功", PayType.TR_PAY_TYPE_ALIPAY.code, orderParams.amount, orderParams.tradeName);
                    } else {
                        String memo ="";
                        if(!TextUtils.isEmpty(payResult.memo)) {
                            memo = payResult.memo;
                        } else{
                            memo = "支付失败";
                        }
                        PayManager.getInstance(activityRef.get()).payCallback.onPayResult(activityRef.get(), orderParams.outTradeNo,
                                ResultCode.RESULT_CODE_FAIL.getId(), memo, PayType.TR_PAY_TYPE_ALIPAY.code, orderParams.amount, orderParams.tradeName);
                    }
                    break;
                case 2:
                    // what 2 carries a JSON order query. Status -1 shows tipMsg. Otherwise
                    // result.trade_state "SUCCESS" reports success, any other non-empty state
                    // reports failure, and an empty state only toasts.
                    JSONObject jsonObject2 = (JSONObject)msg.obj;
                    try{
                        Integer status = jsonObject2.getInt("status");
                        if(status==-1) {
                            String tipMsg = jsonObject2.getString("tipMsg");
                            Toast.makeText(activityRef.get(), tipMsg, Toast.LENGTH_LONG).show();
                        }else {
                            String orderStatus = jsonObject2.getJSONObject("result").getString("trade_state");
                            if(TextUtils.isEmpty(orderStatus)){
                                Toast.makeText(activityRef.get(), "支付失败！", Toast.LENGTH_LONG).show();
                            }else{
                                if(orderStatus.equals("SUCCESS")){
                                    PayManager.getInstance(activityRef.get()).payCallback.onPayResult(activityRef.get(), orderParams.outTradeNo,
                                            ResultCode.RESULT_CODE_SUCC.getId(), "支付成功", PayType.TR_PAY_TYPE_WEIXIN.code, orderParams.amount, orderParams.tradeName);
                                }else{
                                    PayManager.getInstance(activityRef.get()).payCallback.onPayResult(activityRef.get(), orderParams.outTradeNo,
                                            ResultCode.RESULT_CODE_FAIL.getId(), "支付失败", PayType.TR_PAY_TYPE_WEIXIN.code, orderParams.amount, orderParams.tradeName);
                                }
                            }
                        }
                    }catch (Exception e){
                        // Missing keys make the JSON getters throw, and that lands here as a plain
                        // failure toast with no callback.
                        Toast.makeText(activityRef.get(), "支付失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
                // what 5 only toasts a failure and reports nothing to payCallback.
                case 5:
                    Toast.makeText(activityRef.get(), "支付失败！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the same thread as payResultHandler and handles order-creation responses; every branch
     * except 6 closes the loading dialog first.
     */
    private Handler webResultHandler = new Handler(){
        public final void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    loadingDialog.dismiss();
                    // what 1 expects status and result.orderinfo; a non-empty orderinfo is kept in
                    // the orderInfo field, where the worker thread reads it.
                    JSONObject jsonObject1 = (JSONObject)msg.obj;
                    try {
                        Integer status = jsonObject1.getInt("status");
                        if(status==-1){
                            String tipMsg = jsonObject1.getString("tipMsg");
                            Toast.makeText(activityRef.get(), tipMsg, Toast.LENGTH_LONG).show();
                        }else{
                            orderInfo = jsonObject1.getJSONObject("result").getString("orderinfo");
                            if(TextUtils.isEmpty(orderInfo)){
                                Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                            }else {
                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread, and its result map goes back to payResultHandler as what
                                // 1 for the callback. The argument true asks the SDK to show its
                                // own loading UI.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(activityRef.get());
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        result.toString();
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        payResultHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }
                    }catch (Exception e){
                        Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    loadingDialog.dismiss();
                    JSONObject jsonObject2 = (JSONObject)msg.obj;
                    try{
                        Integer status = jsonObject2.getInt("status");
                        if(status==-1) {
                            String tipMsg = jsonObject2.getString("tipMsg");
                            Toast.makeText(activityRef.get(), tipMsg, Toast.LENGTH_LONG).show();
                        }else {
                            // what 2 expects result.wxpayurl; webView must already be set, because
                            // the URL is loaded into it.
                            String payUrl = jsonObject2.getJSONObject("result").getString("wxpayurl");
                            if(TextUtils.isEmpty(payUrl)){
                                Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                            }else{
                                // The URL is loaded with an explicit Referer header; an empty URL
                                // gives the order-creation failure toast instead.
                                Map<String, String> extraHeaders = new HashMap<String, String>();
                                extraHeaders.put("Referer", "https://pay.example");
                                webView.loadUrl(payUrl, extraHeaders);
                            }
                        }
                    }catch (Exception e){
                        Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
                // what 4 only closes the dialog and toasts a failure.
                case 4:
                    loadingDialog.dismiss();
                    Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                    break;
                case 6: // 微信回调特殊处理
                    // The loading dialog stays up while waiting; while paying is false the message
                    // re-posts itself every 1000 ms, with no limit.
                    if(!paying) {
                        this.sendEmptyMessageDelayed(6, 1000);
                    }else{
                        loadingDialog.dismiss();
                        // Gathers the order fields, with payType 2 and a fresh time and sign pair
                        // computed the same way as buildTimeSign.
                        JSONObject wxBack = new JSONObject();
                        try {
                            wxBack.put("tradename", orderParams.tradeName);
                            wxBack.put("outtradeno", orderParams.outTradeNo);
                            wxBack.put("amount",orderParams.amount);
                            wxBack.put("backparams",orderParams.backParams);
                            wxBack.put("channel",orderParams.channel);
                            wxBack.put("appkey",orderParams.appKey);
                            wxBack.put("notifyurl",orderParams.notifyUrl);
                            wxBack.put("payuserid",orderParams.payUserId);
                            wxBack.put("payType", 2);
                            // 时间戳签名
                            Map<String,String> timeSignMap = SignUtils.generateSignMap();
                            wxBack.put("time", timeSignMap.get("time"));
                            wxBack.put("sign", timeSignMap.get("sign"));
                            wxBack.put("systemos", "andorid");
                            wxBack.put("packagename", orderParams.packageName);
                        } catch (JSONException e) {
                            // A JSONException is only printed, so the script still receives the
                            // fields added before it.
                            e.printStackTrace();
                        }
                        // JSONObject.quote turns the JSON text into a quoted, escaped string
                        // literal, so window.batchOrder receives a string, not an object:
                        // {"amount":1} arrives as "{\"amount\":1}".
                        webView.loadUrl("javascript:window.batchOrder(" + JSONObject.quote(wxBack.toString()) + ")", null);
                    }
                    break;
            }
        }
    };


}
