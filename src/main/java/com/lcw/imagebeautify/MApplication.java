/*
 * Sets up process-wide state when the app starts: a static handle to the application, forced dark
 * mode, global dialog styling and one shared OkGo HTTP client. onCreate stores the instance first
 * because initHttpClient reads it through getInstance. Every request then carries the common
 * headers built once here, so their values reflect the state at launch. On terminate, any open
 * dialogs are dismissed.
 */
package com.lcw.imagebeautify;

import android.Manifest;
import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import app.config.SettingsPrefs;

import com.hjq.permissions.XXPermissions;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.DeviceUtil;
import top.tordedor.foundation.utils.NetUtil;

public class MApplication extends Application {

    /**
     * Set in onCreate; null until then, so getInstance must not be relied on before the
     * application is created.
     */
    public static MApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initHttpClient, which passes getInstance() to the version, signature
        // and OkGo init calls.
        instance = this;
        //开启夜间模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        //对话框全局样式
        DialogSettings.buttonTextInfo = new TextInfo()
                .setFontColor(getResources().getColor(R.color.colorPrimary));
        DialogSettings.debugMode = true;
        DialogSettings.cancelable = false;
        DialogSettings.theme = DialogSettings.Theme.DARK;
        DialogSettings.backgroundColor = getResources().getColor(R.color.layout_bg);
        //okHttp初始化
        initHttpClient();
    }

    /**
     * okHttp初始化
     */
    private void initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (AppUtil.isDebug(MApplication.getInstance())) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
        }
        // 300 * 1000 ms gives each of read, write and connect a five-minute limit.
        builder.readTimeout(300 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(300 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(300 * 1000, TimeUnit.MILLISECONDS);
        // Connects directly, ignoring any proxy configured on the device.
        builder.proxy(Proxy.NO_PROXY);
        HttpHeaders headers = new HttpHeaders();
        headers.put("version", String.valueOf(AppUtil.getAppVersionCode(MApplication.getInstance())));
        headers.put("secret", AppUtil.getPackageSignature(MApplication.getInstance(), MApplication.getInstance().getPackageName()));
        headers.put("User-Agent", NetUtil.getUserAgent());
        headers.put("Accept-Language", "zh-CN,zh;q=0.9");

        // Checked only once at launch: if the permission or privacy consent arrive later, the
        // deviceId header stays absent until the process restarts.
        if (XXPermissions.isGrantedPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE) && SettingsPrefs.isPrivacyAccepted()) {
            headers.put("deviceId", DeviceUtil.getDeviceId(this));
        }
        OkGo.getInstance()
                .setOkHttpClient(builder.build())
                .addCommonHeaders(headers)
                .init(MApplication.getInstance());
    }

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        // Closes any dialogs still showing before the application ends.
        BaseDialog.dismissAll();
        super.onTerminate();
    }
}
