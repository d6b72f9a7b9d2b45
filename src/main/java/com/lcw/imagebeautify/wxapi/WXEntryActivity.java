/*
 * Handles the WeChat login callback. WeChat opens this activity with an intent, onCreate or
 * onNewIntent passes it to the SDK, and the SDK calls back onResp. For an auth response the code
 * is posted to the server to get an openid. The hashed openid, a timestamp and, when a permission
 * is granted, the device id are then posted to the login endpoint. The server's code decides what
 * happens next: 200 saves the session and posts a LoginSuccessEvent, 300 opens binding, and 500
 * shows a message. Each callback path ends in finish().
 */
package com.lcw.imagebeautify.wxapi;

import app.events.LoginSuccessEvent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.config.UserSession;

import app.util.ToastUtil;

import com.hjq.permissions.XXPermissions;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.activity.BindActivity;
import com.lcw.imagebeautify.entity.LoginEntity;
import com.lcw.imagebeautify.entity.StringEntity;
import com.lcw.imagebeautify.entity.WechatAuthorizeEntity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.DeviceUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Created in onCreate; onNewIntent depends on it, which works because Android runs onCreate on
     * an instance before any onNewIntent.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // A failure in handleIntent is only printed. The activity is not finished here, so it
        // stays open with no callback.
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
        // Replaces the stored intent so later getIntent() calls see this newest callback rather
        // than the one that first launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // Exchanges the WeChat authorization code for an openid, then logs in with it
    @Override
    public void onResp(BaseResp resp) {
        // Only auth responses are handled; any other type leaves the activity open. A cancelled
        // or denied authorization carries no code and only closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                finish();
                return;
            }
            // The cast holds because the type was checked as COMMAND_SENDAUTH above.
            String code = ((SendAuth.Resp) resp).code;
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("code", code);
            // The login request is started only inside this success callback, because it needs the
            // openid that this first response returns.
            httpUtil.doPost(ApiUrls.wechatAuthorizeUrl, params, new StringCallBack() {
                @Override
                public void onSuccess(String response) {
                    // The response is an envelope whose data field is itself a JSON string, so it
                    // is parsed a second time into the authorize entity.
                    StringEntity stringEntity = GsonUtil.gsonToBean(response, StringEntity.class);
                    if (stringEntity != null) {
                        WechatAuthorizeEntity wechatAuthorizeEntity = GsonUtil.gsonToBean(stringEntity.getData(), WechatAuthorizeEntity.class);
                        if (wechatAuthorizeEntity == null || TextUtils.isEmpty(wechatAuthorizeEntity.getOpenid())) {
                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_login_error));
                            finish();
                            return;
                        }
                        // The same map is reused for the login request, so it is cleared first to
                        // keep the auth code out of it.
                        params.clear();
                        // The openid is hashed twice with MD5 before it is sent
                        String openId = MD5.md5To32(MD5.md5To32(wechatAuthorizeEntity.getOpenid()));
                        params.put("openId", openId);
                        // Seconds since the epoch, from integer division of milliseconds: for
                        // example, 5999 ms gives "5".
                        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                        // deviceId is only sent when MANAGE_EXTERNAL_STORAGE is granted; otherwise
                        // the key is left out entirely.
                        if (XXPermissions.isGrantedPermission(MApplication.getInstance(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                            params.put("deviceId", DeviceUtil.getDeviceId(MApplication.getInstance()));
                        }
                        httpUtil.doPost(ApiUrls.loginByWechatUrl, params, new StringCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                // Parsed first as a BaseEntity only to read the status code; the
                                // full LoginEntity is parsed from the same text only for code 200.
                                BaseEntity baseEntity = GsonUtil.gsonToBean(response, BaseEntity.class);
                                if (baseEntity != null) {
                                    switch (baseEntity.getCode()) {
                                        case 200:
                                            LoginEntity loginEntity = GsonUtil.gsonToBean(response, LoginEntity.class);
                                            if (loginEntity != null) {
                                                ToastUtil.showToast(MApplication.getInstance(), loginEntity.getMessage());
                                                UserSession.setLastUsername(loginEntity.getData().getUsername());
                                                UserSession.saveLoginInfo(loginEntity);
                                                // Posted only after the session is saved, so
                                                // subscribers that read it see the new login.
                                                EventBus.getDefault().post(new LoginSuccessEvent());
                                                finish();
                                            }
                                            break;
                                        case 300:
                                            // The WeChat account still has to be bound
                                            if (!TextUtils.isEmpty(openId)) {
                                                BindActivity.start(WXEntryActivity.this, openId);
                                            } else {
                                                ToastUtil.showToast(MApplication.getInstance(), baseEntity.getMessage());
                                            }
                                            break;
                                        // Any code other than 200, 300 or 500 shows nothing and
                                        // falls through to finish().
                                        case 500:
                                            ToastUtil.showToast(MApplication.getInstance(), baseEntity.getMessage());
                                            break;
                                    }
                                }
                                // Runs after the switch for every outcome, including 300 right
                                // after BindActivity is started, and also when the body could not
                                // be parsed.
                                finish();
                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                ToastUtil.showToast(MApplication.getInstance(), errorMessage);
                                finish();
                            }
                        });

                    } else {
                        ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_login_error));
                        finish();
                    }
                }

                @Override
                public void onFailed(String errorMessage) {
                    ToastUtil.showToast(MApplication.getInstance(), errorMessage);
                    finish();
                }
            });
        }
    }

    /**
     * Requests sent from WeChat are ignored and do not finish the activity.
     */
    @Override
    public void onReq(BaseReq req) {
    }

}
