/*
 * Hosts the main screen: a two-page pager (home and mine) kept in step with a bubble bottom
 * navigation. `getData` starts third-party SDKs and cache directories only when
 * `MANAGE_EXTERNAL_STORAGE` is granted, and always loads remote config. Each resume reapplies the
 * status-bar style and syncs login state. EventBus handlers show toasts and clear the session on
 * expiry. A successful activity result re-publishes the shared temp image as an `ImageItem`.
 */
package com.lcw.imagebeautify.activity;

import navigation.OnNavigationChangeListener;

import netrequest.StartupRequests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.UserSession;

import app.util.CacheDirUtil;
import app.util.ToastUtil;

import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.hjq.permissions.XXPermissions;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.hms.videoeditor.ai.HVEAIApplication;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.AppConstants;
import com.lcw.imagebeautify.adapter.MainTabAdapter;
import com.lcw.imagebeautify.fragment.HomeFragment;
import com.lcw.imagebeautify.fragment.MineFragment;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.LogUtil;
import top.tordedor.foundation.view.HackyViewPager;

import app.events.ImageItem;
import app.events.LoginExpiredEvent;

public class MainActivity extends IBActivity {
    public static void start (AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    private HackyViewPager contentPager;
    private BubbleNavigationConstraintView bottomNav;

    @Override
    protected int bindLayout() {
        return R.layout.activity_new_main;
    }

    @Override
    protected void initView() {
        contentPager = findViewById(R.id.vp_main_content);
        // A limit of 3 exceeds the two pages, so both fragments stay alive when switching tabs.
        contentPager.setOffscreenPageLimit(3);
        bottomNav = findViewById(R.id.bottom_navigation_view_linear);
        List<Fragment> fragmentList = Arrays.asList(
                HomeFragment.newInstance(),
                MineFragment.newInstance()
        );
        MainTabAdapter adapter = new MainTabAdapter(fragmentList, getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // Swiping the pager marks the matching nav item active. A nav tap moves the pager, whose
        // `onPageSelected` then sets the same item again and reapplies the status bar.
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bottomNav.setCurrentActiveItem(position);
                // 修改沉浸式状态栏
                initStatusBar();
            }
        });
        bottomNav.setNavigationChangeListener(new OnNavigationChangeListener() {
            @Override
            public void onNavigationChanged(View view, int position) {
                contentPager.setCurrentItem(position);
            }
        });
    }

    @Override
    protected void getData() {
        // SDK setup and cache directories depend on the storage permission; the config request
        // below runs either way.
        if (XXPermissions.isGrantedPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            initThirdPartySdk();

            CacheDirUtil.init();
        }

        new StartupRequests().loadConfig();
    }

    /**
     * Because `super` is not called, nothing is written to `outState`, so a recreated activity
     * builds its pages afresh in `initView`.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // 不保存页面状态
    }

    @Override
    public void onResume() {
        super.onResume();
        // 修改沉浸式状态栏
        initStatusBar();
        // Syncs login state on every resume, including a return from the login screen.
        new StartupRequests().syncLogin();
    }

    /**
     * 显示提示事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showToastEvent(ShowToastEvent event) {
        // Empty or null messages are ignored.
        if (!TextUtils.isEmpty(event.msg)) {
            ToastUtil.showMessage(MApplication.getInstance(), event.msg);
        }
    }

    private void initThirdPartySdk() {
        // 华为视频编辑服务初始化
        String apiKey = AGConnectInstance.getInstance().getOptions().getString("client/api_key");
        HVEAIApplication.getInstance().setApiKey(apiKey);
        // 友盟统计初始化
        UMConfigure.init(MApplication.getInstance(), "YOUR_UMENG_APP_KEY", "cool", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO); // 设置自动采集
        // Debug builds enable verbose logging for LogUtil and RxFFmpeg. Release builds turn both
        // off and start Bugly crash reporting.
        if (AppUtil.isDebug(MApplication.getInstance())) {
            LogUtil.setDebug(true);
            RxFFmpegInvoke.getInstance().setDebug(true);
        } else {
            LogUtil.setDebug(false);
            RxFFmpegInvoke.getInstance().setDebug(false);
            // 初始化Bugly
            if (UserSession.getLoginData() != null) {
                // 已登录，设置用户id
                CrashReport.initCrashReport(MApplication.getInstance(), "YOUR_BUGLY_APP_ID", false);
                // When a session exists, its login id is attached to crash reports as a string.
                CrashReport.setUserId(MApplication.getInstance(), String.valueOf(UserSession.getLoginData().getLoginId()));
            } else {
                // 未登录
                CrashReport.initCrashReport(MApplication.getInstance(), "YOUR_BUGLY_APP_ID", false);
            }
        }
    }

    /**
     * 收到退出登录事件，清除登录信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginOutEvent(LoginExpiredEvent event) {
        // Clears the stored session whenever a `LoginExpiredEvent` is received.
        UserSession.clearLoginInfo();
    }

    private void initStatusBar() {
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                // 修改沉浸式状态栏底部导航栏的颜色
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // Exits only on a second press within 2000 ms. A press at t=10000 shows the toast and
        // stores the time; a press at t=11500 exits, since 12000 > 11500. A press at t=12500 would
        // toast again and reset the time.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.app_exit));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `requestCode` is ignored, so any `RESULT_OK` result posts an `ImageItem` as long as a
        // file exists at `tempImagePath`.
        if (resultCode == Activity.RESULT_OK) {
            // 处理工具箱相册/拍照图片
            File image = new File(AppConstants.tempImagePath);
            if (image.exists()) {
                EventBus.getDefault().post(new ImageItem(AppConstants.tempImagePath, AppConstants.cameraImageType));
            }
        }
    }
}
