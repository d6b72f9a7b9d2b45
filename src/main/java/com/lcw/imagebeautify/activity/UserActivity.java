/*
 * Shows the signed-in user's profile and lets the user edit it. The views are filled from
 * UserSession on every resume, and taps on the rows edit the nickname, open the password page,
 * bind WeChat, pick a new head image, delete the account or log out. Edits go out as signed POSTs
 * to the user info endpoint. A reply with code 200 is saved into the session before
 * refreshUserInfo redraws the page, so the screen reads from the stored session rather than
 * straight from the reply. A new head image comes back from the media picker as a FileTypeEvent,
 * is uploaded to Qiniu storage with a token fetched first, and its resulting URL is then posted;
 * logging out and deleting the account both post LoginExpiredEvent and close the page.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;
import listener.DialogShowListener;
import listener.InputListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.ImageUploader;
import app.config.SettingsPrefs;
import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.events.FileTypeEvent;
import app.events.LoginExpiredEvent;

import app.util.FileUtils;
import app.util.ToastUtil;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.InputInfo;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.LoginEntity;
import com.lcw.imagebeautify.entity.StringEntity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.MD5;
import top.tordedor.foundation.view.PressedCircleView;

import waitdialog.DialogBuilder;
import waitdialog.InputDialog;
import waitdialog.LoadingDialog;

/**
 * 个人中心
 */
public class UserActivity extends IBActivity {

    /**
     * Header container; it runs the endless bob animation set up at the end of initView.
     */
    private RelativeLayout headLayout;
    private PressedCircleView headView;
    private TextView nicknameText;
    private TextView infoNicknameText;
    private TextView usernameText;
    private TextView vipText;
    private TextView bindWechatText;
    private ImageView vipIcon;

    /**
     * WeChat SDK handle, created anew on each bindWechat call, and used again by wxReceiver when
     * the refresh broadcast arrives.
     */
    private IWXAPI wxApi;
    private boolean wxRegistered;
    private BroadcastReceiver wxReceiver;

    /**
     * Takes no extras, because every value the page shows is read from UserSession.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UserActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_user;
    }

    /**
     * Left empty because the page loads its data in onResume through refreshUserInfo, which also
     * picks up changes made on other screens before returning here.
     */
    @Override
    protected void getData() {

    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.user_page_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        headLayout = findViewById(R.id.rl_user_head);
        vipIcon = findViewById(R.id.iv_user_vip);
        headView = findViewById(R.id.iv_user_userHead);
        nicknameText = findViewById(R.id.tv_user_nickname);
        infoNicknameText = findViewById(R.id.tv_user_info_nickname);
        usernameText = findViewById(R.id.tv_user_username);
        vipText = findViewById(R.id.tv_user_vip);
        bindWechatText = findViewById(R.id.tv_user_bind_wechat);

        // VIP users see the pro detail dialog; everyone else is sent to the purchase page.
        findViewById(R.id.ll_user_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isVip()) {
                    new DialogHelper().showProDetailDialog(UserActivity.this);
                } else {
                    OpenVipActivity.start(UserActivity.this);
                }
            }
        });

        findViewById(R.id.ll_user_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the current nickname prefilled. Once it is shown, the
                // cursor is placed after that text: a 5-character nickname puts the selection at
                // 5.
                InputDialog dialogBuilder = InputDialog.build(UserActivity.this);
                dialogBuilder.setTitle(UserActivity.this.getString(R.string.dialog_title_tip))
                        .setMessage(UserActivity.this.getString(R.string.dialog_content_input_nickname))
                        .setInputText(nicknameText.getText().toString())
                        .setInputInfo(new InputInfo().setMultipleLines(false))
                        .setOkButton(UserActivity.this.getString(R.string.dialog_btn_ok), new InputListener() {
                    @Override
                    public boolean onInput(BaseDialog dialog, View view, String input) {
                        // An empty entry only shows a toast and sends no request.
                        if (!TextUtils.isEmpty(input)) {
                            updateNickname(input);
                        } else {
                            ToastUtil.showMessage(MApplication.getInstance(), UserActivity.this.getString(R.string.toast_nick_name_not_empty));
                        }
                        return false;
                    }
                }).setCancelButton(UserActivity.this.getString(R.string.dialog_btn_cancel));
                dialogBuilder.setOnShowListener(new DialogShowListener() {
                    @Override
                    public void onShow(BaseDialog dialog) {
                        dialogBuilder.getInputView().setSelection(nicknameText.getText().length());
                    }
                });
                dialogBuilder.show();
            }
        });

        findViewById(R.id.ll_user_changePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdActivity.start(UserActivity.this);
            }
        });

        // Binding is offered only while no WeChat open ID is stored; otherwise a toast reports
        // that the account is already bound.
        findViewById(R.id.ll_user_bind_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信信息
                if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showConfirmDialog(UserActivity.this,UserActivity.this.getString(R.string.bind_wechat_bind_tip), UserActivity.this.getString(R.string.user_bind_wechat_go), UserActivity.this.getString(R.string.dialog_cancel),
                            new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View view) {
                                    bindWechat();
                                    return false;
                                }
                            },
                            null);
                } else {
                    ToastUtil.showMessage(MApplication.getInstance(), UserActivity.this.getString(R.string.bind_wechat_bind_success));
                }
            }
        });

        // Deleting the account needs a long press, then two confirm dialogs in a row, then the
        // password, and each step opens the next from its OK button.
        findViewById(R.id.ll_user_del).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showConfirmDialog(UserActivity.this,UserActivity.this.getString(R.string.dialog_login_del_account_tip1), UserActivity.this.getString(R.string.dialog_ok), UserActivity.this.getString(R.string.dialog_cancel),
                        new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View view) {
                                new DialogHelper().showConfirmDialog(UserActivity.this,UserActivity.this.getString(R.string.dialog_login_del_account_tip2), UserActivity.this.getString(R.string.dialog_login_del_account_ok), UserActivity.this.getString(R.string.dialog_cancel),
                                        new ButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog dialog, View view) {
                                                //验证密码
                                                InputDialog dialogBuilder = InputDialog.show(UserActivity.this, UserActivity.this.getString(R.string.dialog_title_tip), UserActivity.this.getString(R.string.dialog_content_input_password), null, null);
                                                dialogBuilder.setInputInfo(new InputInfo().setInputType(128))
                                                        .setCancelButton(UserActivity.this.getString(R.string.dialog_btn_cancel))
                                                        .setOkButton(UserActivity.this.getString(R.string.dialog_btn_ok), new InputListener() {
                                                            @Override
                                                            public boolean onInput(BaseDialog dialog, View view, String input) {
                                                                if (!TextUtils.isEmpty(input)) {
                                                                    // The password is MD5-hashed twice into a
                                                                    // 32-character hex string. Only that hash is put in
                                                                    // the request, so the server must compare against
                                                                    // the same double hash.
                                                                    String pwd = MD5.md5To32(MD5.md5To32(input));
                                                                    Map<String, String> params = new HashMap<>();
                                                                    params.put("password", pwd);
                                                                    new HttpUtil().doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.delAccountUrl), params, new StringCallBack() {
                                                                        @Override
                                                                        public void onSuccess(String data) {
                                                                            //解析json
                                                                            StringEntity entity = GsonUtil.gsonToBean(data, StringEntity.class);
                                                                            // A reply that fails to parse gives a generic delete
                                                                            // error. Code 200 toasts success, posts
                                                                            // LoginExpiredEvent and closes the page; any other
                                                                            // code shows the server's message.
                                                                            if (entity != null) {
                                                                                if (entity.getCode() == 200) {
                                                                                    ToastUtil.showToast(MApplication.getInstance(), UserActivity.this.getString(R.string.toast_login_del_account_success));
                                                                                    EventBus.getDefault().post(new LoginExpiredEvent());
                                                                                    finish();
                                                                                } else {
                                                                                    ToastUtil.showMessage(MApplication.getInstance(), entity.getMessage());
                                                                                }
                                                                            } else {
                                                                                ToastUtil.showMessage(MApplication.getInstance(), UserActivity.this.getString(R.string.toast_login_del_account_error));
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailed(String errMsg) {
                                                                            // A network failure is shown by posting a
                                                                            // ShowToastEvent on EventBus rather than by calling
                                                                            // ToastUtil here.
                                                                            EventBus.getDefault().post(new ShowToastEvent(errMsg));
                                                                        }
                                                                    });
                                                                } else {
                                                                    ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_password_toast_empty));
                                                                }
                                                                return false;
                                                            }
                                                        });
                                                return false;
                                            }
                                        },
                                        null);
                                return false;
                            }
                        }, null);
                return false;
            }
        });

        findViewById(R.id.tv_user_login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder.show(UserActivity.this, R.string.user_page_exit, R.string.user_page_exit_describe)
                        .setOkButton(R.string.user_page_exit_ok)
                        .setCancelButton(R.string.user_page_exit_cancel)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View view) {
                                // The page itself clears no session state; logging out is
                                // signalled only through LoginExpiredEvent before the page closes.
                                EventBus.getDefault().post(new LoginExpiredEvent());
                                finish();
                                return true;
                            }
                        });
            }
        });

        // The header bobs 30 pixels up and back. X starts and ends at location[0], so only Y
        // moves. Each leg takes 1000 ms, REVERSE plays it backwards, and an INFINITE repeat count
        // keeps it running.
        int[] location = new int[2];
        headLayout.getLocationOnScreen(location);
        TranslateAnimation animation = new TranslateAnimation(location[0], location[0], location[1], location[1] - 30);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        headLayout.setAnimation(animation);
        animation.start();

        // A head tap asks for confirmation, then opens the picker. The tag string
        // "TYPE_IMAGE_USER_HEADER" comes back in FileTypeEvent.type and is what
        // onImageSelectedEvent matches on.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showConfirmDialog(UserActivity.this,UserActivity.this.getString(R.string.dialog_user_head_tip), UserActivity.this.getString(R.string.dialog_user_head_ok), UserActivity.this.getString(R.string.dialog_user_head_cancel),
                        new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View view) {
                                //选择用户头像
                                MediaPickerActivity.startWithChooseType(UserActivity.this, 0,
                                        "TYPE_IMAGE_USER_HEADER", 1);
                                return false;
                            }
                        },
                        null);
            }
        });

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * Refreshing on every resume shows changes made elsewhere, such as a VIP purchase or a WeChat
     * bind, as soon as the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Each text view is overwritten only when its session value is non-empty, so an empty value
     * keeps the previous text. Without login data only the WeChat row is updated. For VIP users a
     * vip state of 2 shows the pro label, and any other state shows the buy label with the VIP
     * icon still visible. Example: isVip true with state 1 gives the buy label and a visible icon,
     * while isVip false hides the icon.
     */
    private void refreshUserInfo() {
        if (UserSession.getLoginData() != null) {
            if (!TextUtils.isEmpty(UserSession.getUsername())) {
                usernameText.setText(UserSession.getUsername());
            }
            if (UserSession.getLoginData() != null && UserSession.getLoginData().getUser() != null) {
                if (!TextUtils.isEmpty(UserSession.getLoginData().getUser().getUserHeader())) {
                    // This can run from a network callback after the page has closed, so the image
                    // is loaded only while the activity is alive. The head is requested as a
                    // 400-sized thumbnail, with the default user icon as placeholder.
                    if (!isDestroyed()) {
                        ImageUtil.loadImage(headView, SignedUrlBuilder.buildThumbnailUrl(UserSession.getLoginData().getUser().getUserHeader(), 400), R.mipmap.icon_mine_user);
                    }
                }
            }
            if (!TextUtils.isEmpty(UserSession.getNickname())) {
                nicknameText.setText(UserSession.getNickname());
                infoNicknameText.setText(UserSession.getNickname());
            }
            if (UserSession.isVip()) {
                if (UserSession.getVipState() == 2) {
                    vipText.setText(getString(R.string.login_state_vip_pro));
                } else {
                    vipText.setText(R.string.mine_header_buy_vip);
                }
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipText.setText(getString(R.string.user_page_user_type_normal));
                vipIcon.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            bindWechatText.setText(R.string.user_bind_wechat_unbind);
        } else {
            bindWechatText.setText(R.string.user_bind_wechat_binded);
        }
    }

    /**
     * Delivered on the main thread. Only the first selected file is used, and events with any
     * other type are ignored. The local file is shown at once, before the upload finishes; if the
     * upload fails, the header keeps that local image until the next resume reloads the stored
     * head.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(FileTypeEvent fileTypeEvent) {
        String originalPath = fileTypeEvent.mediaFiles.get(0).getPath();
        if ("TYPE_IMAGE_USER_HEADER".equals(fileTypeEvent.type)) {
            ImageUtil.loadImage(headView, originalPath);
            uploadUserHeader(originalPath);
        }
    }

    /**
     * Sends the new nickname to the user info endpoint. On code 200 the returned login data
     * replaces the saved session and the page is redrawn from it; any other code only shows the
     * server's message. A response that fails to parse produces no message.
     */
    private void updateNickname(String nickname) {
        HttpUtil httpUtil = new HttpUtil();
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        httpUtil.doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.userInfoUrl), params, new StringCallBack() {
            @Override
            public void onSuccess(String data) {
                LoginEntity loginEntity = GsonUtil.gsonToBean(data, LoginEntity.class);
                if (loginEntity != null) {
                    if (loginEntity.getCode() == 200) {
                        UserSession.saveLoginInfo(loginEntity);
                        refreshUserInfo();
                    }
                    ToastUtil.showMessage(MApplication.getInstance(), loginEntity.getMessage());
                }
            }

            @Override
            public void onFailed(String errMsg) {
                ToastUtil.showMessage(MApplication.getInstance(), errMsg);
            }
        });
    }

    /**
     * Runs as a chain of calls: GET an upload token, put the file to Qiniu under that token, then
     * POST the resulting URL as userHeader and save the returned session. The key is "userheader/"
     * plus the MD5 of the path joined with System.nanoTime(), plus the file extension, so
     * uploading the same path twice still gives two different keys. If the token reply is missing
     * or its code is not 200, only a toast is shown and no upload starts.
     */
    private void uploadUserHeader(final String filePath) {
        final HttpUtil tokenHttp = new HttpUtil();
        tokenHttp.doGet(SignedUrlBuilder.buildSignedUrl(ApiUrls.uploadTokenUrl), new StringCallBack() {
            @Override
            public void onSuccess(String data) {
                //解析json
                StringEntity entity = GsonUtil.gsonToBean(data, StringEntity.class);
                if (entity != null && entity.getCode() == 200) {
                    UploadManager uploadManager = ImageUploader.uploadManager();
                    uploadManager.put(new File(filePath), "userheader/" + MD5.md5To32(filePath + System.nanoTime()) + FileUtils.getFileExtension(filePath), entity.getData(),
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, final ResponseInfo info, final JSONObject response) {
                                    // The result is handled on the UI thread, so the toasts, the
                                    // HTTP call and the dialog dismissal do not run on whatever
                                    // thread the SDK calls back on.
                                    UserActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (info.isOK()) {
                                                try {
                                                    // A saved host wins over the built-in default when
                                                    // it is non-empty. The host and key are joined
                                                    // directly: host "h/" and key "userheader/a.jpg"
                                                    // give "h/userheader/a.jpg", so the host must end
                                                    // with its own separator.
                                                    String host = SettingsPrefs.getParam("PARAMS_QINIU_HOST");
                                                    String imageUrl = (TextUtils.isEmpty(host) ? ApiUrls.qiniuImageHost : host) + response.getString("key");
                                                    //上传成功
                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("userHeader", imageUrl);
                                                    // The HttpUtil instance that fetched the token is
                                                    // reused for this second request.
                                                    tokenHttp.doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.userInfoUrl), params, new StringCallBack() {
                                                        @Override
                                                        public void onSuccess(String data) {
                                                            LoginEntity loginEntity = GsonUtil.gsonToBean(data, LoginEntity.class);
                                                            if (loginEntity != null) {
                                                                if (loginEntity.getCode() == 200) {
                                                                    UserSession.saveLoginInfo(loginEntity);
                                                                    refreshUserInfo();
                                                                }
                                                                ToastUtil.showMessage(MApplication.getInstance(), loginEntity.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailed(String errMsg) {
                                                            ToastUtil.showMessage(MApplication.getInstance(), errMsg);
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                //上传失败
                                                ToastUtil.showMessage(MApplication.getInstance(), UserActivity.this.getString(R.string.toast_get_upload_error));
                                            }
                                            LoadingDialog.dismiss();
                                        }
                                    });
                                }
                            }, null);
                } else {
                    //没有获取到token
                    ToastUtil.showMessage(MApplication.getInstance(), UserActivity.this.getString(R.string.toast_get_upload_token_failed));
                }
            }

            @Override
            public void onFailed(String errMsg) {
                ToastUtil.showMessage(MApplication.getInstance(), errMsg);
            }
        });
    }

    /**
     * Registers the app ID with the WeChat SDK and sends an auth request with scope
     * snsapi_userinfo. Nothing in this method reads the reply; an open ID stored later is shown by
     * refreshUserInfo on the next resume. The loading dialog is shown and dismissed within this
     * call, so it only covers the setup steps.
     */
    private void bindWechat() {
        LoadingDialog.show(this, R.string.dialog_loading);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The flag is set here so that onDestroy knows a receiver needs unregistering; a receiver
        // of an earlier tap is unregistered first.
        if (wxRegistered) unregisterReceiver(wxReceiver);
        wxRegistered = true;
        // When WeChat broadcasts its refresh action, the app ID is registered again with the same
        // SDK handle.
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将应用的APP_ID注册到微信
               wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        };
        //注册微信登录广播
        registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.sendReq(req);
        LoadingDialog.dismiss();
    }

    /**
     * The flag is cleared before unregistering, so the receiver is unregistered at most once even
     * if this runs again.
     */
    @Override
    protected void onDestroy() {
        if (wxRegistered && wxReceiver != null) {
            wxRegistered = false;
            unregisterReceiver(wxReceiver);
        }
        super.onDestroy();
    }

}
