/*
 * Membership purchase screen: loads a goods list from the server, shows the first three entries as
 * selectable cards with struck-through original prices beside current prices, and starts an Alipay
 * or WeChat payment for the selected card. selectedIndex, from 1 to 3, drives both the
 * highlighting in highlightGoods and the goods id and price sent when ordering, where it serves as
 * a 1-based index into goodsList. Both pay buttons send logged-out users to LoginActivity first.
 * Each payment posts the order parameters to a signed URL and hands the server's response to the
 * matching payment SDK. A LoginSuccessEvent arriving while the user is a VIP posts VipOpenedEvent
 * and closes the screen.
 */
package com.lcw.imagebeautify.activity;

import waitdialog.LoadingDialog;

import netrequest.StartupRequests;

import app.events.LoginSuccessEvent;
import events.VipOpenedEvent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.util.ShareHelper;
import app.util.ToastUtil;

import com.alipay.sdk.app.PayTask;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.GoodsListEntity;
import com.lcw.imagebeautify.entity.OrderWxEntity;
import com.lcw.imagebeautify.entity.PayResult;
import com.lcw.imagebeautify.entity.StringEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.view.PressedLinearLayout;

/**
 * Describe: 购买会员页面
 */
public class OpenVipActivity extends IBActivity {
    /**
     * Name, original-price and current-price labels for the three cards; getData fills them from
     * the first three entries of the server list.
     */
    private TextView tvGoodsOneName;
    private TextView tvGoodsTwoName;
    private TextView tvGoodsThreeName;
    private TextView tvGoodsOneOriginal;
    private TextView tvGoodsTwoOriginal;
    private TextView tvGoodsThreeOriginal;
    private TextView tvGoodsOneCurrent;
    private TextView tvGoodsTwoCurrent;
    private TextView tvGoodsThreeCurrent;

    /**
     * Set by the goods request in getData; both pay methods read the selected price from it.
     */
    private GoodsListEntity goodsList;

    //默认选择第三项
    private int selectedIndex = 3;
    /**
     * Clickable cards; each sets selectedIndex to its own 1-based number.
     */
    private PressedLinearLayout llGoodsOne;
    private PressedLinearLayout llGoodsTwo;
    private PressedLinearLayout llGoodsThree;
    /**
     * Container for the cards, made visible once a non-empty goods list arrives.
     */
    private PressedLinearLayout llGoods;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OpenVipActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.pay_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        llGoods = findViewById(R.id.ll_goods);
        llGoodsOne = findViewById(R.id.ll_goods_one);
        llGoodsTwo = findViewById(R.id.ll_goods_two);
        llGoodsThree = findViewById(R.id.ll_goods_three);
        tvGoodsOneName = findViewById(R.id.tv_goods_one_name);
        tvGoodsTwoName = findViewById(R.id.tv_goods_two_name);
        tvGoodsThreeName = findViewById(R.id.tv_goods_three_name);
        tvGoodsOneOriginal = findViewById(R.id.tv_goods_one_original);
        tvGoodsTwoOriginal = findViewById(R.id.tv_goods_two_original);
        tvGoodsThreeOriginal = findViewById(R.id.tv_goods_three_original);
        // setFlags replaces every paint flag at once, so anti-aliasing is set again alongside the
        // strike-through.
        tvGoodsOneOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvGoodsTwoOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvGoodsThreeOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvGoodsOneCurrent = findViewById(R.id.tv_goods_one_current);
        tvGoodsTwoCurrent = findViewById(R.id.tv_goods_two_current);
        tvGoodsThreeCurrent = findViewById(R.id.tv_goods_three_current);
        llGoodsOne.setOnClickListener(this::onGoodsOneClicked);
        llGoodsTwo.setOnClickListener(this::onGoodsTwoClicked);
        llGoodsThree.setOnClickListener(this::onGoodsThreeClicked);
        // Matches the default selectedIndex of 3, so the third card starts highlighted.
        highlightGoods(3);
        findViewById(R.id.tv_pay_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment tip text opens the agreement page in the in-app web view.
                CommonWebActivity.start(OpenVipActivity.this, getString(R.string.about_agreement), ApiUrls.agreementUrl);
            }
        });
        findViewById(R.id.bt_pay_aliPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login instead of paying.
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(OpenVipActivity.this);
                } else {
                    // The Alipay path is gated on ShareHelper.isOpenSupported; a false result
                    // shows the Alipay-not-found toast instead of paying.
                    if (!ShareHelper.isOpenSupported(OpenVipActivity.this)){
                        ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_alipay_not_found));
                    } else {
                        payAlipay();
                    }
                }
            }
        });
        findViewById(R.id.bt_pay_weChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(OpenVipActivity.this);
                } else {
                    // The WeChat path is gated on ShareHelper.isShareSupported; a false result
                    // shows the WeChat-not-found toast.
                    if (!ShareHelper.isShareSupported(OpenVipActivity.this)){
                        ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_wechat_not_found));
                    } else {
                        try {
                            payWeChat();
                        } catch (Exception e) {
                            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_wechat_not_found));
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * Each card handler stores its number and redraws; that number later becomes both the goods id
     * and, minus one, the list index.
     */
    private void onGoodsOneClicked(View view) {
        selectedIndex = 1;
        highlightGoods(selectedIndex);
    }

    private void onGoodsTwoClicked(View view) {
        selectedIndex = 2;
        highlightGoods(selectedIndex);
    }

    private void onGoodsThreeClicked(View view) {
        selectedIndex = 3;
        highlightGoods(selectedIndex);
    }

    @Override
    protected void getData() {
        // The loading dialog is dismissed on both success and failure.
        LoadingDialog.show(this, R.string.dialog_loading);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.doGet(ApiUrls.goodsListUrl, new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                // A null parse result or a missing data list leaves the labels untouched and shows
                // no message.
                goodsList = GsonUtil.gsonToBean(result, GoodsListEntity.class);
                if (goodsList != null && goodsList.getData() != null) {
                    List<GoodsListEntity.DataBean> goods = goodsList.getData();
                    if (goods != null && !goods.isEmpty()) {
                        // List positions 0, 1 and 2 fill cards one to three, matching
                        // selectedIndex 1 to 3.
                        tvGoodsOneName.setText(goods.get(0).getName());
                        tvGoodsTwoName.setText(goods.get(1).getName());
                        tvGoodsThreeName.setText(goods.get(2).getName());
                        tvGoodsOneOriginal.setText(String.valueOf(goods.get(0).getOriginal_price()));
                        tvGoodsTwoOriginal.setText(String.valueOf(goods.get(1).getOriginal_price()));
                        tvGoodsThreeOriginal.setText(String.valueOf(goods.get(2).getOriginal_price()));
                        tvGoodsOneCurrent.setText(String.valueOf(goods.get(0).getCurrent_price()));
                        tvGoodsTwoCurrent.setText(String.valueOf(goods.get(1).getCurrent_price()));
                        tvGoodsThreeCurrent.setText(String.valueOf(goods.get(2).getCurrent_price()));
                        llGoods.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                // Failure only shows a toast and leaves goodsList null.
                LoadingDialog.dismiss();
                //获取失败
                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_pay_get_goods_error));
            }
        });
    }

    /**
     * Builds the order parameters from the selected goods, posts them to the signed WeChat order
     * URL and passes the returned prepay fields to the WeChat SDK as a PayReq. Any exception while
     * building the request, such as a missing login or goods list, ends in the order-error toast
     * in the catch block.
     */
    public void payWeChat() {
        try {
            String goodsId = String.valueOf(selectedIndex);
            String loginId = String.valueOf(UserSession.getLoginData().getLoginId());
            // selectedIndex is 1-based, so goods 3 reads list index 2; that entry's current price
            // is sent as the order price.
            String price = String.valueOf(goodsList.getData().get(selectedIndex - 1).getCurrent_price());
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("goodsId", goodsId);
            params.put("price", price);
            params.put("loginId", loginId);
            // passback_params carries the goods id and login id URL-encoded as one value; goodsId
            // 3 and loginId 42 give goodsId%3D3%26loginId%3D42.
            params.put("passback_params", URLEncoder.encode("goodsId=" + goodsId + "&loginId=" + loginId, "utf-8"));
            // The order goes to the signed form of the WeChat order URL; payAlipay sends the same
            // parameters to its own URL.
            httpUtil.doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.wechatOrderUrl), params, new StringCallBack() {
                @Override
                public void onSuccess(String result) {
                    OrderWxEntity orderWxEntity = GsonUtil.gsonToBean(result, OrderWxEntity.class);
                    if (orderWxEntity != null) {
                        // Only a 200 code with data reaches the SDK; any other code shows the
                        // server's message, and an unparsed response does nothing.
                        if (orderWxEntity.getCode() == 200 && orderWxEntity.getData() != null) {
                            final IWXAPI msgApi = WXAPIFactory.createWXAPI(OpenVipActivity.this, "YOUR_WECHAT_APP_ID", false);
                            // Every PayReq field is copied from the server's order data.
                            PayReq request = new PayReq();
                            request.appId = orderWxEntity.getData().getAppid();
                            request.partnerId = orderWxEntity.getData().getMch_id();
                            request.prepayId = orderWxEntity.getData().getPrepay_id();
                            request.packageValue = orderWxEntity.getData().getPackageValue();
                            request.nonceStr = orderWxEntity.getData().getNonce_str();
                            request.timeStamp = orderWxEntity.getData().getTimestamp();
                            request.sign = orderWxEntity.getData().getSign();
                            msgApi.sendReq(request);
                        } else {
                            //获取失败
                            ToastUtil.showToast(MApplication.getInstance(), orderWxEntity.getMessage());
                        }
                    }
                }

                @Override
                public void onFailed(String error) {
                    //获取失败
                    ToastUtil.showToast(MApplication.getInstance(), error);
                }
            });
        } catch (Exception e) {
            //其他错误
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.pay_detail_get_order_error));
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts the same parameters as payWeChat, but to the Alipay order URL; the data
     * string in the response is the order info passed to PayTask.payV2.
     */
    private void payAlipay() {
        try {
            String goodsId = String.valueOf(selectedIndex);
            String loginId = String.valueOf(UserSession.getLoginData().getLoginId());
            String price = String.valueOf(goodsList.getData().get(selectedIndex - 1).getCurrent_price());
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("goodsId", goodsId);
            params.put("price", price);
            params.put("loginId", loginId);
            params.put("passback_params", URLEncoder.encode("goodsId=" + goodsId + "&loginId=" + loginId, "utf-8"));
            httpUtil.doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.alipayOrderUrl), params, new StringCallBack() {
                @Override
                public void onSuccess(String result) {
                    StringEntity alipayOrder = GsonUtil.gsonToBean(result, StringEntity.class);
                    // An unparsed response ends the flow without a message.
                    if (alipayOrder == null) return;
                    // payV2 blocks while the payment runs, so it is called on a separate thread
                    // and not on the UI thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(OpenVipActivity.this);
                            Map<String, String> result = alipay.payV2(alipayOrder.getData(), true);
                            if (result != null) {
                                PayResult payResult = new PayResult(result);
                                String resultStatus = payResult.getResultStatus();
                                // Toasts and the login sync belong on the UI thread, so the
                                // outcome is posted back through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only resultStatus "9000" counts as success; any other
                                        // status shows the cancel toast.
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            //支付成功
                                            StartupRequests startupRequests = new StartupRequests();
                                            // On success the login data is synced again through
                                            // StartupRequests; no VIP flag is set locally here.
                                            startupRequests.syncLogin();
                                        } else {
                                            //支付失败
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

                @Override
                public void onFailed(String error) {
                    //获取失败
                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.pay_detail_get_order_error));
                }
            });
        } catch (Exception e) {
            //其他错误
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.pay_detail_get_order_error));
            e.printStackTrace();
        }
    }

    /**
     * Resets all three cards to the gray background and content text color, then gives the card
     * matching the argument the blue background and title color; a value outside 1 to 3 leaves
     * every card gray. The parameter shadows the field of the same name, so the index drawn is
     * whatever the caller passes.
     */
    private void highlightGoods(int selectedIndex) {
        llGoodsOne.setBackgroundResource(R.drawable.shape_gray_goods);
        llGoodsTwo.setBackgroundResource(R.drawable.shape_gray_goods);
        llGoodsThree.setBackgroundResource(R.drawable.shape_gray_goods);
        tvGoodsOneName.setTextColor(getResources().getColor(R.color.text_content));
        tvGoodsTwoName.setTextColor(getResources().getColor(R.color.text_content));
        tvGoodsThreeName.setTextColor(getResources().getColor(R.color.text_content));
        tvGoodsOneOriginal.setTextColor(getResources().getColor(R.color.text_content));
        tvGoodsTwoOriginal.setTextColor(getResources().getColor(R.color.text_content));
        tvGoodsThreeOriginal.setTextColor(getResources().getColor(R.color.text_content));
        tvGoodsOneCurrent.setTextColor(getResources().getColor(R.color.text_content));
        tvGoodsTwoCurrent.setTextColor(getResources().getColor(R.color.text_content));
        tvGoodsThreeCurrent.setTextColor(getResources().getColor(R.color.text_content));
        switch (selectedIndex) {
            case 1:
                tvGoodsOneName.setTextColor(getResources().getColor(R.color.text_title));
                tvGoodsOneOriginal.setTextColor(getResources().getColor(R.color.text_title));
                tvGoodsOneCurrent.setTextColor(getResources().getColor(R.color.text_title));
                llGoodsOne.setBackgroundResource(R.drawable.shape_blue_goods);
                break;
            case 2:
                tvGoodsTwoName.setTextColor(getResources().getColor(R.color.text_title));
                tvGoodsTwoOriginal.setTextColor(getResources().getColor(R.color.text_title));
                tvGoodsTwoCurrent.setTextColor(getResources().getColor(R.color.text_title));
                llGoodsTwo.setBackgroundResource(R.drawable.shape_blue_goods);
                break;
            case 3:
                tvGoodsThreeName.setTextColor(getResources().getColor(R.color.text_title));
                tvGoodsThreeOriginal.setTextColor(getResources().getColor(R.color.text_title));
                tvGoodsThreeCurrent.setTextColor(getResources().getColor(R.color.text_title));
                llGoodsThree.setBackgroundResource(R.drawable.shape_blue_goods);
                break;
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_open_vip;
    }

    /**
     * 登录成功回调
     *
     * @param loginedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccessEvent(LoginSuccessEvent loginedEvent) {
        // Runs on the main thread; if the user is a VIP now, VipOpenedEvent is posted and the
        // screen closes, otherwise it stays open for a purchase.
        if (UserSession.isVip()) {
            EventBus.getDefault().post(new VipOpenedEvent());
            finish();
        }
    }
}
