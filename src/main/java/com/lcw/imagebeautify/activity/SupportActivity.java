/*
 * Runs a support (donation) screen where the user picks one of three goods tiers and pays through
 * Alipay or WeChat. Picking a tier via selectGoods sets goodsId and goodsPrice and highlights that
 * tier's card. Both pay methods read those two fields when the button is tapped, along with the
 * login id and the typed message, and post them to a signed order URL. The server's reply is then
 * passed to the matching payment SDK. Both pay buttons send a user who is not logged in to
 * LoginActivity and start no payment.
 */
package com.lcw.imagebeautify.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.util.ShareHelper;
import app.util.ToastUtil;

import com.alipay.sdk.app.PayTask;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.OrderWxEntity;
import com.lcw.imagebeautify.entity.PayResult;
import com.lcw.imagebeautify.entity.StringEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.view.PressedLinearLayout;

public class SupportActivity extends IBActivity {

    /**
     * Selected tier state, shared by both pay methods. The initializers match tier 1, but initView
     * calls selectGoods(2), so the values are 101 and 8.88 before any pay button can be tapped.
     */
    private int goodsId = 100;
    private float goodsPrice = 3.99f;
    private PressedLinearLayout goodsOneLayout;
    private PressedLinearLayout goodsTwoLayout;
    private PressedLinearLayout goodsThreeLayout;
    private TextView goodsOneName;
    private TextView goodsTwoName;
    private TextView goodsThreeName;
    private TextView goodsOnePrice;
    private TextView goodsTwoPrice;
    private TextView goodsThreePrice;

    /**
     * The typed text is never sent as its own field; it only travels inside the URL-encoded
     * passback_params of each order request.
     */
    private EditText supportContent;


    /**
     * Starts the activity with no extras, since everything it needs comes from UserSession and the
     * user's choices.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, SupportActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // The title text is blanked and the toolbar is installed as the action bar so the up arrow
        // can be enabled on it.
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NestedScrollView scrollView = findViewById(R.id.sv_content);
        // Lays the scroll view out under a transparent status bar and navigation bar.
        mImmersionBar.reset()
                .titleBar(scrollView)
                .transparentStatusBar()
                .transparentNavigationBar()
                .init();

        supportContent = findViewById(R.id.et_support_content);

        goodsOneLayout = findViewById(R.id.ll_goods_one);
        goodsTwoLayout = findViewById(R.id.ll_goods_two);
        goodsThreeLayout = findViewById(R.id.ll_goods_three);

        goodsOneName = findViewById(R.id.tv_goods_one_name);
        goodsTwoName = findViewById(R.id.tv_goods_two_name);
        goodsThreeName = findViewById(R.id.tv_goods_three_name);

        goodsOnePrice = findViewById(R.id.tv_goods_one_current);
        goodsTwoPrice = findViewById(R.id.tv_goods_two_current);
        goodsThreePrice = findViewById(R.id.tv_goods_three_current);

        // Each card maps to a fixed tier number from 1 to 3; the clicked View is passed along but
        // never used.
        goodsOneLayout.setOnClickListener(v -> selectGoodsOne(v));
        goodsTwoLayout.setOnClickListener(v -> selectGoodsTwo(v));
        goodsThreeLayout.setOnClickListener(v -> selectGoodsThree(v));

        //默认选中2号产品
        selectGoods(2);

        // When logged out, this only opens LoginActivity, so the user must tap pay again after
        // logging in.
        findViewById(R.id.bt_pay_aliPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isLoggedIn = UserSession.isLoggedIn();
                if (!isLoggedIn) {
                    LoginActivity.start(SupportActivity.this);
                } else {
                    payWithAliPay();
                }
            }
        });

        findViewById(R.id.bt_pay_weChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isLoggedIn = UserSession.isLoggedIn();
                if (!isLoggedIn) {
                    LoginActivity.start(SupportActivity.this);
                } else {

                    // Reaching WeChat is checked through ShareHelper before any order is
                    // requested; the same not-found toast is also used if payWithWeChat throws.
                    if (!ShareHelper.isShareSupported(SupportActivity.this)) {
                        ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_wechat_not_found));
                    } else {
                        try {
                            payWithWeChat();
                        } catch (Exception e) {
                            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_wechat_not_found));
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        findViewById(R.id.bt_feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedBackWebActivity.start(SupportActivity.this);
            }
        });



        // This second reset/init runs after the one above, so its status-font and
        // navigation-colour settings are the last ones applied.
        mImmersionBar.reset().
                statusBarDarkFont(false)
                .navigationBarColor(R.color.app_bg)
                .init();
    }


    private void selectGoodsOne(View view) {
        selectGoods(1);
    }

    private void selectGoodsTwo(View view) {
        selectGoods(2);
    }

    private void selectGoodsThree(View view) {
        selectGoods(3);
    }

    /**
     * Clears all three cards to the gray background and content text colour, then highlights only
     * the chosen one. Any id outside 1..3 leaves every card gray and keeps the previous goodsId
     * and goodsPrice. For example, selectGoods(3) sets goodsId 102 and goodsPrice 18.88.
     */
    private void selectGoods(int id) {
        goodsOneLayout.setBackgroundResource(R.drawable.shape_gray_goods);
        goodsTwoLayout.setBackgroundResource(R.drawable.shape_gray_goods);
        goodsThreeLayout.setBackgroundResource(R.drawable.shape_gray_goods);

        goodsOneName.setTextColor(getResources().getColor(R.color.text_content));
        goodsTwoName.setTextColor(getResources().getColor(R.color.text_content));
        goodsThreeName.setTextColor(getResources().getColor(R.color.text_content));

        goodsOnePrice.setTextColor(getResources().getColor(R.color.text_content));
        goodsTwoPrice.setTextColor(getResources().getColor(R.color.text_content));
        goodsThreePrice.setTextColor(getResources().getColor(R.color.text_content));

        switch (id) {
            case 1:
                goodsId = 100;
                goodsPrice = 3.99f;
                goodsOneName.setTextColor(getResources().getColor(R.color.text_title));
                goodsOnePrice.setTextColor(getResources().getColor(R.color.text_title));
                goodsOneLayout.setBackgroundResource(R.drawable.shape_blue_goods);
                break;
            case 2:
                goodsId = 101;
                goodsPrice = 8.88f;
                goodsTwoName.setTextColor(getResources().getColor(R.color.text_title));
                goodsTwoPrice.setTextColor(getResources().getColor(R.color.text_title));
                goodsTwoLayout.setBackgroundResource(R.drawable.shape_blue_goods);
                break;
            case 3:
                goodsId = 102;
                goodsPrice = 18.88f;
                goodsThreeName.setTextColor(getResources().getColor(R.color.text_title));
                goodsThreePrice.setTextColor(getResources().getColor(R.color.text_title));
                goodsThreeLayout.setBackgroundResource(R.drawable.shape_blue_goods);
                break;
        }

    }

    /**
     * 支付宝支付
     */
    private void payWithAliPay() {
        // Any exception while building the request is caught below and shown as the get-order
        // error toast. That includes a null login data or a failed encoding.
        try {
            String mGoodsId = String.valueOf(goodsId);
            String loginId = String.valueOf(UserSession.getLoginData().getLoginId());
            // String.valueOf on the float gives its shortest decimal form, for example 8.88f
            // becomes "8.88".
            String price = String.valueOf(goodsPrice);
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("goodsId", mGoodsId);
            params.put("price", price);
            params.put("loginId", loginId);
            // The query-like string is URL-encoded as a whole so its & and = stay inside one
            // parameter value. For example, "goodsId=101&loginId=7&content=hi" is sent as
            // "goodsId%3D101%26loginId%3D7%26content%3Dhi".
            params.put("passback_params", URLEncoder.encode("goodsId=" + mGoodsId + "&loginId=" + loginId + "&content=" + supportContent.getText().toString(), "utf-8"));
            // The order endpoint is called through SignedUrlBuilder rather than with the raw
            // ApiUrls value.
            String requestUrl = SignedUrlBuilder.buildSignedUrl(ApiUrls.alipayOrderUrl);
            httpUtil.doPost(requestUrl, params, new StringCallBack() {
                @Override
                public void onSuccess(String response) {
                    // The parsed entity's data string is used as the Alipay order info. If parsing
                    // yields null, nothing further happens and no toast is shown.
                    StringEntity stringEntity = GsonUtil.gsonToBean(response, StringEntity.class);
                    if (stringEntity != null) {
                        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new
                        // background thread. Its result is then posted back with runOnUiThread
                        // before any toast is shown. The second argument, true, asks the SDK to
                        // show its loading UI.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(SupportActivity.this);
                                Map<String, String> result = alipay.payV2(stringEntity.getData(), true);
                                if (result != null) {
                                    PayResult payResult = new PayResult(result);
                                    final String resultStatus = payResult.getResultStatus();
                                    // 判断resultStatus 为9000则代表支付成功
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the success status shows the success toast.
                                            // Every other status, including failures as well as
                                            // user cancels, shows the cancel message.
                                            if (TextUtils.equals(resultStatus, "9000")) {
                                                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_pay_success));
                                            } else {
                                                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_pay_cancel));
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }

                @Override
                public void onFailed(String ex) {
                    // A failed order request ends the flow here; no payment UI is opened.
                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.pay_detail_get_order_error));
                }
            });
        } catch (Exception e) {
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.pay_detail_get_order_error));
            e.printStackTrace();
        }
    }

    /**
     * 微信支付
     */
    public void payWithWeChat() {
        // Builds the same four parameters as payWithAliPay, including the encoded passback_params,
        // and only the order endpoint differs.
        try {
            String mGoodsId = String.valueOf(goodsId);
            String loginId = String.valueOf(UserSession.getLoginData().getLoginId());
            String price = String.valueOf(goodsPrice);
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("goodsId", mGoodsId);
            params.put("price", price);
            params.put("loginId", loginId);
            params.put("passback_params", URLEncoder.encode("goodsId=" + mGoodsId + "&loginId=" + loginId + "&content=" + supportContent.getText().toString(), "utf-8"));

            String requestUrl = SignedUrlBuilder.buildSignedUrl(ApiUrls.wechatOrderUrl);
            httpUtil.doPost(requestUrl, params, new StringCallBack() {
                @Override
                public void onSuccess(String result) {

                    OrderWxEntity orderWx = GsonUtil.gsonToBean(result, OrderWxEntity.class);
                    if (orderWx != null) {
                        // A request is sent to WeChat only when the server returns code 200 with a
                        // data object. Otherwise the server's own message is shown. A null parse
                        // result shows nothing.
                        if (orderWx.getCode() == 200 && orderWx.getData() != null) {
                            // 通过WXAPIFactory工厂，生成IWXAPI的示例
                            IWXAPI api = WXAPIFactory.createWXAPI(SupportActivity.this, "YOUR_WECHAT_APP_ID", false);
                            // Every PayReq field is copied one to one from the server's order
                            // data; nothing is computed on the device.
                            PayReq request = new PayReq();
                            request.appId = orderWx.getData().getAppid();
                            request.partnerId = orderWx.getData().getMch_id();
                            request.prepayId = orderWx.getData().getPrepay_id();
                            request.packageValue = orderWx.getData().getPackageValue();
                            request.nonceStr = orderWx.getData().getNonce_str();
                            request.timeStamp = orderWx.getData().getTimestamp();
                            request.sign = orderWx.getData().getSign();
                            // Hands the request to the WeChat app. The payment outcome is not
                            // received in this activity.
                            api.sendReq(request);
                        } else {
                            ToastUtil.showToast(MApplication.getInstance(), orderWx.getMessage());
                        }
                    }
                }

                @Override
                public void onFailed(String ex) {
                    // Unlike the Alipay path, the raw error string from HttpUtil is shown to the
                    // user.
                    ToastUtil.showToast(MApplication.getInstance(), ex);
                }
            });

        } catch (Exception e) {
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.pay_detail_get_order_error));
            e.printStackTrace();
        }
    }

    /**
     * Tells the base activity which layout to inflate for this screen.
     */
    @Override
    protected int bindLayout() {
        return R.layout.activity_feed_back;
    }

    /**
     * Nothing is loaded here because the tiers and prices are fixed in selectGoods.
     */
    @Override
    protected void getData() {

    }

}
