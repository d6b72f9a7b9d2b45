/*
 * Base activity. onCreate sets the layout from bindLayout, creates the ImmersionBar, runs
 * initView, registers with EventBus and then runs getData. onDestroy unregisters. Subclasses can
 * therefore use their views in getData and receive events posted during loading. Every page
 * subscribes to ShowCommonDialogEvent on the main thread, but only a resumed page builds the
 * dialog.
 */
package com.lcw.imagebeautify.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.gyf.immersionbar.ImmersionBar;
import com.lcw.imagebeautify.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.base.ShowCommonDialogEvent;
import waitdialog.DialogBuilder;

/**
 * 页面基类：设置布局，初始化视图，注册 EventBus，再加载数据；前台页面显示通用对话框事件
 */
public abstract class IBActivity extends AppCompatActivity {
    protected ImmersionBar mImmersionBar;

    protected abstract int bindLayout();

    protected abstract void initView();

    protected abstract void getData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayout());
        // Created before initView so that subclasses can use mImmersionBar there.
        mImmersionBar = ImmersionBar.with(this);
        initView();
        // EventBus register requires at least one @Subscribe method. showCommonDialogEvent
        // supplies one for every subclass.
        EventBus.getDefault().register(this);
        getData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 显示通用对话框：只有前台页面显示。有链接时多一个打开链接的按钮，强制时不能取消，finish 时确定后关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCommonDialogEvent(ShowCommonDialogEvent event) {
        // Events that arrive while the page is paused or stopped are dropped, not queued.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        DialogBuilder dialog = DialogBuilder.build(this).setTitle(event.title).setMessage(event.text)
                .setCancelable(event.cancelable)
                .setOkButton(R.string.dialog_ok, (d, v) -> {
                    if (event.finish) {
                        finish();
                    }
                    return false;
                });
        if (!event.force) {
            dialog.setCancelButton(R.string.dialog_cancel);
        }
        // The link button appears only for a non-empty url, and it opens the page under the same
        // title.
        if (!TextUtils.isEmpty(event.url)) {
            dialog.setOtherButton(R.string.common_dialog_open_link, (d, v) -> {
                CommonWebActivity.start(this, event.title, event.url);
                return event.force;
            });
        }
        dialog.show();
    }
}
