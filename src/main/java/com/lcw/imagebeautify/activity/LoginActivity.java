/*
 * Runs the login screen, which offers email/password sign-in and WeChat sign-in. `initView` wires
 * every button. The commit button checks the agreement box and calls `login`, which validates the
 * input and posts it to `regOrLoginUrl`. Code 200 saves the session, posts `LoginSuccessEvent` and
 * closes the screen; code 300 offers registration, which re-posts the same parameters to `regUrl`.
 * `forgotPassword` keeps a per-day counter, stored as JSON in preferences, before requesting a
 * reset mail. The WeChat path registers a refresh receiver, and `onDestroy` unregisters it when
 * the `wxReceiverRegistered` flag says it is live.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.LoadingDialog;

import app.events.LoginSuccessEvent;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.config.UserSession;

import app.util.ShareHelper;
import app.util.ToastUtil;

import com.hjq.permissions.XXPermissions;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.entity.CountLimit;
import com.lcw.imagebeautify.entity.LoginEntity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.DeviceUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.KeyBoardUtil;
import top.tordedor.foundation.utils.MD5;
import top.tordedor.foundation.utils.SPUtil;

import com.kongzue.dialog.util.BaseDialog;

import waitdialog.DialogBuilder;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends IBActivity {

    /**
     * Opens the login screen from any activity, with no extras attached.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    private EditText usernameEdit, passwordEdit;
    private CheckBox showPasswordCheck, agreementCheck;
    /**
     * `wxApi` and the receiver are only created by `loginWithWechat`; `wxReceiverRegistered` tells
     * `onDestroy` whether there is a receiver to unregister.
     */
    private IWXAPI wxApi;
    private BroadcastReceiver wxRefreshReceiver;
    private boolean wxReceiverRegistered;

    @Override
    protected int bindLayout() {
        return R.layout.activity_login_index;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The WeChat button checks three things in order: the agreement box, then ShareHelper
        // support, then any exception from `loginWithWechat`, which gets the same "WeChat not
        // found" toast as missing support.
        findViewById(R.id.tv_login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `agreementCheck` is assigned further down in `initView`, but this listener only
                // runs on a click, which happens after `initView` has returned.
                final boolean isCheck = agreementCheck.isChecked();
                if (!isCheck) {
                    KeyBoardUtil.closeKeyboard(usernameEdit, LoginActivity.this);
                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_login_agreement));
                    return;
                }
                if (!ShareHelper.isShareSupported(LoginActivity.this)) {
                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_wechat_not_found));
                    return;
                }
                try {
                    // 微信登录
                    loginWithWechat();
                } catch (Exception e) {
                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_wechat_not_found));
                    e.printStackTrace();
                }
            }
        });

        usernameEdit = findViewById(R.id.et_login_username);
        passwordEdit = findViewById(R.id.et_login_password);
        showPasswordCheck = findViewById(R.id.cb_login_password);
        agreementCheck = findViewById(R.id.cb_login_agreement);

        // Pre-fills the username that a successful login or registration last stored, and puts the
        // cursor at its end.
        String lastUsername = UserSession.getLastUsername();
        if (!TextUtils.isEmpty(lastUsername)) {
            usernameEdit.setText(lastUsername);
            usernameEdit.setSelection(usernameEdit.length());
        }

        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEdit.setSelection(passwordEdit.getText().length());    //防止输入密码时因为输入框内容字符变动引起光标的偏移
            }
        });
        findViewById(R.id.tv_login_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });
        findViewById(R.id.tv_login_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the same agreement check as the WeChat button before any credential
                // validation.
                if (!agreementCheck.isChecked()) {
                    KeyBoardUtil.closeKeyboard(usernameEdit, LoginActivity.this);
                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_login_agreement));
                    return;
                }
                login(usernameEdit.getText().toString(), passwordEdit.getText().toString());
            }
        });
        findViewById(R.id.tv_login_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(LoginActivity.this, getString(R.string.about_agreement), ApiUrls.agreementUrl);
            }
        });
        findViewById(R.id.tv_login_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(LoginActivity.this, getString(R.string.about_privacy), ApiUrls.privacyUrl);
            }
        });

        // Resets any earlier ImmersionBar setup, then applies light status-bar icons and keeps the
        // toolbar clear of the status bar.
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                // 修改沉浸式状态栏底部导航栏的颜色
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        // Shows the login tip toast when the screen's data step runs.
        ToastUtil.showMessage(this, getString(R.string.toast_login_tip));
    }

    /**
     * Validates in a fixed order: empty field, then email format, then password length 6 to 50
     * inclusive. For example, "abc12" (5 characters) is rejected as too short, 50 characters pass,
     * and 51 are rejected.
     */
    private void login(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_empty));
            return;
        }
        // The username must be an email address. The same check guards the forgot-password
        // flow.
        if (!isValidEmail(username)) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_error));
            return;
        }
        if (password.length() < 6) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_password_min_length));
            return;
        }
        if (password.length() > 50) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_password_max_length));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // The password is MD5-hashed twice before sending. The same map is later reused for
        // registration, so both endpoints receive the same double hash.
        params.put("password", MD5.md5To32(MD5.md5To32(password)));
        // Timestamp in whole seconds, for example 123456789 ms becomes "123456".
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // `deviceId` is only added when this permission is granted; otherwise the request goes out
        // without it.
        if (XXPermissions.isGrantedPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            params.put("deviceId", DeviceUtil.getDeviceId(this));
        }

        // This instance and `params` are captured by the registration callback below, and both are
        // reused for the `regUrl` request.
        HttpUtil  http =new HttpUtil ();
        http.doPost(ApiUrls.regOrLoginUrl, params, new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                // The response is parsed as `BaseEntity` first, only to read the code. A null
                // parse result shows nothing to the user.
                BaseEntity baseEntity = GsonUtil.gsonToBean(s, BaseEntity.class);
                if (baseEntity != null) {
                    int code = baseEntity.getCode();
                    // 200 means logged in, 300 means the account does not exist and registration
                    // is offered, and any other code shows the server's message.
                    switch (code) {
                        case 200:       // 登录成功
                            LoginEntity loginEntity = GsonUtil.gsonToBean(s, LoginEntity.class);
                            if (loginEntity != null) {
                                ToastUtil.showToast(MApplication.getInstance(), loginEntity.getMessage());
                                // Assumes `getData()` is present on a 200 response. The stored
                                // username pre-fills the field on the next visit.
                                UserSession.setLastUsername(loginEntity.getData().getUsername());
                                // 保存登录信息
                                UserSession.saveLoginInfo(loginEntity);
                                EventBus.getDefault().post(new LoginSuccessEvent());
                                finish();
                            }
                            break;
                        case 300:       // 注册
                            // The dialog text embeds the entered username through `String.format`.
                            DialogBuilder.show(LoginActivity.this,
                                    getString(R.string.dialog_login_reg),
                                    String.format(getString(R.string.dialog_login_tip), username),
                                            getString(R.string.dialog_login_reg),
                                            getString(R.string.login_cancel))
                                    .setOnOkButtonClickListener(new ButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            // Sends the same username, hashed password, original
                                            // timestamp and optional `deviceId` to the
                                            // registration endpoint.
                                            http.doPost(ApiUrls.regUrl, params, new StringCallBack() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    BaseEntity baseEntity = GsonUtil.gsonToBean(s, BaseEntity.class);
                                                    if (baseEntity != null) {
                                                        int code = baseEntity.getCode();
                                                        switch (code) {
                                                            case 200:       // 注册成功
                                                                LoginEntity loginEntity = GsonUtil.gsonToBean(s, LoginEntity.class);
                                                                if (loginEntity != null) {
                                                                    ToastUtil.showToast(MApplication.getInstance(), loginEntity.getMessage());
                                                                    UserSession.setLastUsername(loginEntity.getData().getUsername());
                                                                    // 保存登录信息
                                                                    UserSession.saveLoginInfo(loginEntity);
                                                                    EventBus.getDefault().post(new LoginSuccessEvent());
                                                                    finish();
                                                                }
                                                                break;
                                                            // Only 200 and 500 are handled here; any other
                                                            // registration code produces no toast.
                                                            case 500:       // 注册失败
                                                                ToastUtil.showToast(MApplication.getInstance(), baseEntity.getMessage());
                                                                break;
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailed(String s) {
                                                    ToastUtil.showToast(MApplication.getInstance(), s);
                                                }
                                            });
                                            return false;
                                        }
                                    });
                            break;
                        default:
                            ToastUtil.showToast(MApplication.getInstance(), baseEntity.getMessage());
                            break;
                    }
                }
            }

            @Override
            public void onFailed(String s) {
                ToastUtil.showToast(MApplication.getInstance(), s);
            }
        });
    }

    private boolean isValidEmail(String username) {
        Pattern pattern = Pattern.compile("[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }

    private void forgotPassword() {
        String username = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_username_empty));
            return;
        }
        if (!isValidEmail(username)) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_error));
            return;
        }
        // Today's date string is the key for the daily quota, which is stored as JSON under
        // "forget_pwd_count_limit".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = format.format(new Date());
        String countLimitSaved = (String) SPUtil.get(MApplication.getInstance(), "forget_pwd_count_limit", "");
        CountLimit countLimit;
        // A missing record or a new day starts at 2, and each later request on the same day
        // subtracts 1. Since the value is saved only on confirmation, three confirmed requests are
        // allowed per day: 2, then 1, then 0. The fourth computes -1 and is blocked.
        if (TextUtils.isEmpty(countLimitSaved)) {
            countLimit = new CountLimit();
            countLimit.date = todayStr;
            countLimit.count = 2;
        } else {
            countLimit = GsonUtil.gsonToBean(countLimitSaved, CountLimit.class);
            if (todayStr.equals(countLimit.date)) {
                countLimit.count = countLimit.count - 1;
            } else {
                countLimit.date = todayStr;
                countLimit.count = 2;
            }
        }
        // Blocks only below zero, so a count of 0 still allows the request.
        if (countLimit.count < 0) {
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.forget_pwd_limit_count));
            return;
        }
        // The loading dialog is dismissed in both the success and the failure callback.
        LoadingDialog.show(this, R.string.dialog_loading);
        HttpUtil http = new HttpUtil();
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // Gives the anonymous callback a final reference to the computed quota.
        final CountLimit finalLimit = countLimit;
        http.doPost(ApiUrls.sendMailUrl, params, new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LoadingDialog.dismiss();
                BaseEntity baseEntity = GsonUtil.gsonToBean(s, BaseEntity.class);
                if (baseEntity == null) return;
                if (baseEntity.getCode() == 200) {
                    DialogBuilder.show(LoginActivity.this,
                            getString(R.string.dialog_forpwd_title),
                            getString(R.string.dialog_forpwd_content))
                            .setOkButton(R.string.dialog_forpwd_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    // The decremented quota is persisted only when the user
                                    // confirms. A failed request or a dismissed dialog therefore
                                    // uses none of the day's allowance.
                                    SPUtil.put(MApplication.getInstance(), "forget_pwd_count_limit", GsonUtil.beanToGson(finalLimit));
                                    ForgetPwdActivity.start(LoginActivity.this, username);
                                    return false;
                                }
                            });
                }
                // Runs for every response that parses, so a 200 shows this toast alongside the
                // dialog.
                ToastUtil.showMessage(MApplication.getInstance(), baseEntity.getMessage());
            }

            @Override
            public void onFailed(String s) {
                LoadingDialog.dismiss();
                ToastUtil.showMessage(MApplication.getInstance(), s);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem menuItem) {
        // Finishes on the toolbar's up arrow, which `initView` enables, and still passes every
        // item to the superclass.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Registers the app with WeChat and sends a `SendAuth` request with the `snsapi_userinfo`
     * scope. It then dismisses the loading dialog and finishes at once, without waiting for a
     * reply in this activity.
     */
    private void loginWithWechat() {
        LoadingDialog.show(this, R.string.dialog_loading);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The flag is set before `registerReceiver` so that `onDestroy` unregisters the receiver
        // once this method has run.
        wxReceiverRegistered = true;
        // Re-registers the app with WeChat whenever the refresh broadcast arrives, for as long as
        // the receiver stays registered.
        wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        };
        registerReceiver(wxRefreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        //发送请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.sendReq(req);
        LoadingDialog.dismiss();
        // Finishing leads to `onDestroy`, which unregisters the receiver registered just above.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws `IllegalArgumentException` on
        // Android, hence the guard. The flag is cleared first, so a second pass does nothing.
        if (wxReceiverRegistered && wxRefreshReceiver != null) {
            wxReceiverRegistered = false;
            unregisterReceiver(wxRefreshReceiver);
        }
        super.onDestroy();
    }
}
