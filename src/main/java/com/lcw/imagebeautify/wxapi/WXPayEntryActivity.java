/*
 * Receives the WeChat payment result through the same intent-to-SDK path as the login callback. In
 * onResp, only pay responses are acted on. Code 0 resyncs the login through StartupRequests and
 * shows success, -1 shows an error, and -2 shows cancellation. Every pay response then closes the
 * screen.
 */
package com.lcw.imagebeautify.wxapi;

import netrequest.StartupRequests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.ToastUtil;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // Shows the result of a WeChat payment and closes this screen
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                // On success the login is resynced, presumably so the stored account reflects the
                // payment; the toast is shown without waiting for it.
                case 0:
                    new StartupRequests().syncLogin();
                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_pay_success));
                    break;
                case -1:
                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_pay_error));
                    break;
                // Any code other than 0, -1 or -2 shows no toast but still finishes.
                case -2:
                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_pay_cancel));
                    break;
            }
            // Only pay responses close the screen; other response types leave it open.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

}
