/*
 * Shows a scrolling list of other apps whose entries come from the "PARAMS_OTHERS_APP" setting as
 * JSON, or from an embedded default array when that setting is empty. The list object is built
 * once, handed to the adapter in initView, and refilled in place by getData. Tapping an entry
 * opens a two-button dialog, and each button opens one of that entry's two links through an
 * ACTION_VIEW intent. The toolbar gives an up arrow that closes the screen and a menu item that
 * shares the app.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.DialogBuilder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ShareHelper;
import app.config.SettingsPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.OtherAppListAdapter;
import com.lcw.imagebeautify.entity.OtherAppEntity;

import java.util.ArrayList;
import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

/**
 * 开发者的其他APP
 */

public class OthersAppActivity extends IBActivity {
    /**
     * Fallback JSON array of two objects, each with name, describe, icon, url and markerUrl
     * fields; url and markerUrl are the links the item dialog's buttons open.
     */
    private static String defaultAppsJson = "[{\"name\":\"便捷下载\",\"describe\":\"「便捷下载」是一款方便大家批量下载图片、视频、音频、文档的下载工具，操作非常简单，只需要复制链接，就可以轻松完成下载，还支持音视频提取，视频压缩，视频封面修改，视频MD5替换，任意网页一键转换PDF，氢壁纸制作，图文卡片制作，头像/壁纸下载，微信语音提取等功能，作者虽然很胖，但App却很小~\",\"icon\":\"http://images.example/icons/easydownload.png\",\"url\":\"https://files.example/s/easydownload\",\"markerUrl\":\"https://appstore.example/apk/easydownload\"},{\"name\":\"图叨叨\",\"describe\":\"「图叨叨」一款专注玩图的应用，拥有接近100种图片处理相关功能：宫格切图、长图拼接（纵横向）、电影台词制作、图片水印、图片打码、批量图片压缩、图片MD5值修改，视频转动图，图片色卡制作，图片边框制作、氢壁纸制作、徕卡水印制作等，它是一个无广告，无后台的绿色应用，请放心食用。\",\"icon\":\"http://images.example/icons/daodaopic.png\",\"url\":\"https://files.example/s/daodaopic\",\"markerUrl\":\"https://appstore.example/apk/daodaopic\"}]";

    private RecyclerView appRecyclerView;
    private OtherAppListAdapter appAdapter;
    /**
     * The adapter is given this same instance, so getData clears and refills it rather than
     * assigning a new list; reassigning the field would leave the adapter reading the old list.
     */
    private List<OtherAppEntity> appList = new ArrayList<>();

    /**
     * 跳转
     * @param activity 来源Activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OthersAppActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_support_platform;
    }

    @Override
    protected void initView() {
        //初始化
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(getString(R.string.others_app_title));
        setSupportActionBar(toolbar);
        //设置Toolbar
        ActionBar actionBar = getSupportActionBar();
        //返回按钮显示
        actionBar.setDisplayHomeAsUpEnabled(true);

        // 找到RecyclerView视图
        appRecyclerView = findViewById(R.id.rv_list);
        // 设置布局管理器
        appRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 创建数据适配器
        appAdapter = new OtherAppListAdapter(R.layout.item_recyclerview_other_app, appList);
        // 设置数据适配器
        appRecyclerView.setAdapter(appAdapter);

        appAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dialog's OK button opens the tapped entry's markerUrl, and its cancel button
                // opens the entry's url. Both look up the entry by the clicked position in
                // appList.
                DialogBuilder.show(OthersAppActivity.this,
                        getString(R.string.title_dialog_app),getString(R.string.describe_dialog_app),
                        getString(R.string.ok_dialog_app),getString(R.string.cancel_dialog_app)).
                        setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View v) {
                                // Any exception from parsing or launching is only printed, so when
                                // nothing can open the link (for example
                                // ActivityNotFoundException), the tap just closes the dialog path
                                // with no visible result.
                                try {
                                    Uri uri = Uri.parse(appList.get(position).getMarkerUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        }).setOnCancelButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                try {
                                    // Same launch steps as the OK button, but it uses the entry's
                                    // url instead of markerUrl.
                                    Uri uri = Uri.parse(appList.get(position).getUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        });
            }
        });
        //设置状态栏
        mImmersionBar.reset().statusBarDarkFont(false).titleBar(toolbar).
                navigationBarColor(R.color.app_bg).init();
    }

    @Override
    protected void getData() {
        String paramsAppJson = SettingsPrefs.getParam("PARAMS_OTHERS_APP");
        // TextUtils.isEmpty is true for both null and "", so a missing setting and a blank one
        // both fall back to the embedded JSON.
        if(TextUtils.isEmpty(paramsAppJson)){
            paramsAppJson = defaultAppsJson;
        }
        //更新数据
        List<OtherAppEntity> appEntities = GsonUtil.gsonToList(paramsAppJson, OtherAppEntity.class);
        // If Gson parsing yields null, appList keeps whatever it held before instead of being
        // emptied.
        if (appEntities != null) {
            appList.clear();
            appList.addAll(appEntities);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The share item hands off to ShareHelper, and the up arrow finishes the activity;
            // other ids do nothing here.
            switch (item.getItemId()) {
                case R.id.action_share:
                    ShareHelper.shareApp(this);
                    break;
                case android.R.id.home:
                    finish();
                    break;
                default:
            }
        }
        // The superclass is called even after an item is handled, so its return value is the one
        // reported.
        return super.onOptionsItemSelected(item);
    }
}
