/*
 * Shows a photo with AI hair-style effects applied. The path from the intent is compressed with
 * Luban when the user is VIP or has a WeChat open id, then decoded once on an IO thread and shown
 * as the original. Tapping one of ten style tiles stores a code in hairStyleCode, highlights that
 * tile, and either shows the cached bitmap for that code or posts the base64 original plus the
 * code to the hair-style endpoint. Results are kept in bitmapCache keyed by code, with "0" holding
 * the original, and the save menu writes whichever bitmap matches the current code.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.ResponseChecker;
import app.config.SavePathPrefs;
import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.util.CacheDirUtil;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.ToastUtil;

import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.StringEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedLinearLayout;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发型效果
 */
public class ImageHairStyleActivity extends IBActivity implements View.OnClickListener {

    /** 效果图 */
    private RoundedImageView effectView;
    /**
     * The ten tiles are wired in initView, and their order in hairItems decides the index passed
     * to selectHairItem.
     */
    private PressedLinearLayout hairItem01;
    private PressedLinearLayout hairItem02;
    private PressedLinearLayout hairItem03;
    private PressedLinearLayout hairItem04;
    private PressedLinearLayout hairItem05;
    private PressedLinearLayout hairItem06;
    private PressedLinearLayout hairItem07;
    private PressedLinearLayout hairItem08;
    private PressedLinearLayout hairItem09;
    /**
     * Common tile, index 0 in hairItems, mapped to code "0" in onClick.
     */
    private PressedLinearLayout hairCommonItem;
    /**
     * Starts as the intent path and is replaced by the compressed file path in onSuccess, so a
     * retry through compressAndProcess compresses that copy.
     */
    private String imagePath;
    /**
     * Decoded lazily on the first applyHairStyle call. While it is null, that call only displays
     * the original and sends no request.
     */
    private Bitmap sourceBitmap;
    /** 发型列表 */
    private List<PressedLinearLayout> hairItems = new ArrayList<>();
    /** 选中发型的样式(默认是通用发型) */
    private String hairStyleCode = "0";
    /** 缓存发型特效图片（避免多次请求） */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();

    /** 启动当前页面 */
    public static void start(Activity activity, String imagePath) {
        // The "IMAGE_PATH" key must match the one getData reads back.
        Intent intent = new Intent(activity, ImageHairStyleActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    /**
     * Binds the toolbar, effect view and tiles. Also sets this activity as the click listener for
     * every tile.
     */
    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_title_hair_style);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // VIP users have no usage limit label to show.
        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }
        effectView = findViewById(R.id.iv_effect_view);
        hairCommonItem = findViewById(R.id.ll_hair_common);
        hairItem01 = findViewById(R.id.ll_hair_01);
        hairItem02 = findViewById(R.id.ll_hair_02);
        hairItem03 = findViewById(R.id.ll_hair_03);
        hairItem04 = findViewById(R.id.ll_hair_04);
        hairItem05 = findViewById(R.id.ll_hair_05);
        hairItem06 = findViewById(R.id.ll_hair_06);
        hairItem07 = findViewById(R.id.ll_hair_07);
        hairItem08 = findViewById(R.id.ll_hair_08);
        hairItem09 = findViewById(R.id.ll_hair_09);
        hairCommonItem.setOnClickListener(this);
        hairItem01.setOnClickListener(this);
        hairItem02.setOnClickListener(this);
        hairItem03.setOnClickListener(this);
        hairItem04.setOnClickListener(this);
        hairItem05.setOnClickListener(this);
        hairItem06.setOnClickListener(this);
        hairItem07.setOnClickListener(this);
        hairItem08.setOnClickListener(this);
        hairItem09.setOnClickListener(this);
        // Tiles are added in the same order as the indexes used in onClick: common at 0, then 01
        // to 09 at 1 to 9.
        hairItems.add(hairCommonItem);
        hairItems.add(hairItem01);
        hairItems.add(hairItem02);
        hairItems.add(hairItem03);
        hairItems.add(hairItem04);
        hairItems.add(hairItem05);
        hairItems.add(hairItem06);
        hairItems.add(hairItem07);
        hairItems.add(hairItem08);
        hairItems.add(hairItem09);
        // Resets the immersion bar with light status-bar text and pads the toolbar below the
        // status bar.
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * If the extra is missing, empty or points to a file that no longer exists, nothing is loaded
     * and no dialog appears, so the effect view stays empty.
     */
    @Override
    protected void getData() {
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            compressAndProcess();
        }
    }

    /**
     * <p>压缩处理图片</p>
     */
    private void compressAndProcess() {
        // VIP用户直接处理，免费用户需先绑定微信
        if (UserSession.isVip() || !TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            // 小于 2048KB 的图片不压缩
            Luban.with(ImageHairStyleActivity.this)
                    .load(imagePath)
                    .ignoreBy(2048)
                    .setTargetDir(CacheDirUtil.getCacheDirPath())
                    .filter(new CompressionPredicate() {
                        // Luban compresses only the paths this predicate accepts. GIFs, matched
                        // case-insensitively by extension, and empty paths are left as they are.
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用，可以在方法内启动 loading UI
                            LoadingDialog.show(ImageHairStyleActivity.this, getString(R.string.dialog_effect_loading));
                        }

                        // The loading dialog opened in onStart is still up here. applyHairStyle
                        // shows it again, and its IO task dismisses it.
                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            imagePath = file.getAbsolutePath();
                            // 开始进行发型处理
                            applyHairStyle(hairStyleCode);
                        }

                        // Shows the generic error dialog. For VIP users, its retry button calls
                        // compressAndProcess again.
                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                            showErrorDialog("");
                        }
                    }).launch();
        } else if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            // Reached when the user is neither VIP nor bound to WeChat. Both buttons finish this
            // activity, and OK opens UserActivity first, so the user leaves this screen either
            // way.
            DialogBuilder.show(this, getString(R.string.dialog_title_tip),
                            getString(R.string.dialog_bind_wechat_get_test_tip))
                    .setCancelable(false)
                    .setOkButton(R.string.user_bind_wechat_go)
                    .setCancelButton(R.string.dialog_cancel)
                    .setOnOkButtonClickListener(new ButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog dialog, View v) {
                            UserActivity.start(ImageHairStyleActivity.this);
                            finish();
                            return false;
                        }
                    }).setOnCancelButtonClickListener(new ButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog dialog, View v) {
                            finish();
                            return false;
                        }
                    });
        }
    }

    /**
     * 调用发型 AI 接口
     */
    private void applyHairStyle(String hairStyleCode) {
        // Looks up the cache by the argument. The request below reads the hairStyleCode field
        // instead, which onClick sets before this call.
        Bitmap bitmap = bitmapCache.get(hairStyleCode);
        if (bitmap != null) {
            // 显示之前存储的发型效果
            effectView.setImageBitmap(bitmap);
        } else {
            // Dismissed either by the runnable posted at the end of the IO task or by
            // showErrorDialog.
            LoadingDialog.show(ImageHairStyleActivity.this, getString(R.string.dialog_effect_loading));
            // Decoding, base64 encoding and the blocking HTTP call all run off the UI thread.
            // Every view change is posted back with runOnUiThread.
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    // 第一次处理加载原图
                    if (sourceBitmap == null) {
                        try {
                            // Decodes from imagePath, which by this point is the file Luban
                            // returned.
                            sourceBitmap = ImageUtil.getBitmap(ImageHairStyleActivity.this, imagePath);
                            // 缓存原图
                            bitmapCache.put("0", sourceBitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    effectView.setImageBitmap(sourceBitmap);
                                }
                            });
                            // Returns before any request. The first call, coming from onSuccess
                            // with code "0", only shows the original, and its own runnable
                            // dismisses the loading dialog.
                            return;
                        } catch (ExecutionException | InterruptedException e) {
                            // If decoding fails, sourceBitmap stays null. The request below is
                            // then skipped; the error dialog is shown and the final dismiss runs.
                            e.printStackTrace();
                            showErrorDialog("");
                        }
                    }
                    if (sourceBitmap != null) {
                        Map<String, String> params = new HashMap<>();
                        // The full original is re-encoded to base64 on every request. Cached
                        // results are never sent back.
                        params.put("image", BitmapUtil.bitmap2Base64(sourceBitmap));
                        params.put("hairStyle", ImageHairStyleActivity.this.hairStyleCode);
                        // Synchronous post to the signed hair-style URL, which is acceptable only
                        // because this runs on the IO pool.
                        String resultJson = new HttpUtil().doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.hairStyleUrl),
                                params);
                        // The checked text is parsed into StringEntity. A null parse result falls
                        // through to the generic error dialog.
                        resultJson = ResponseChecker.checkResponse(resultJson);
                        StringEntity response = GsonUtil.gsonToBean(resultJson, StringEntity.class);
                        if (response != null) {
                            // Only code 200 is treated as success. Its data string is decoded into
                            // the effect bitmap.
                            if (response.getCode() == 200) {
                                Bitmap bitmap = BitmapUtil.string2Bitmap(response.getData());
                                // 缓存发型效果图
                                bitmapCache.put(ImageHairStyleActivity.this.hairStyleCode, bitmap);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        effectView.setImageBitmap(bitmap);
                                        // Shows the server's message as a toast next to the new
                                        // image.
                                        ToastUtil.showMessage(MApplication.getInstance(), response.getMessage());
                                    }
                                });
                            } else {
                                // Passes the server message along. Only VIP users see it; non-VIP
                                // users get the upgrade tip instead.
                                showErrorDialog(response.getMessage());
                            }
                        } else {
                            showErrorDialog("");
                        }
                    }
                    // Runs after both success and failure. On failure, showErrorDialog has already
                    // dismissed the loading dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save action.
        getMenuInflater().inflate(R.menu.menu_image_ai_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The toolbar's up arrow behaves like the back key.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_save) {
                // Only the bitmap for the current code is saved. If that code has no cached result
                // yet, the tap does nothing.
                Bitmap bitmap = bitmapCache.get(hairStyleCode);
                if (bitmap != null) {
                    // 开启子线程去进行图片保存
                    ThreadManager.getIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The target is the user's configured save folder plus a generated
                            // name with a .jpg extension.
                            String savePath = SavePathPrefs.getSaveImagePath() + File.separator
                                    + FileUtils.generateFileName() + ".jpg";
                            // Writes a JPEG at quality 100 and returns whether the write
                            // succeeded.
                            boolean isSuccess = BitmapUtil.saveBitmapFile(bitmap, savePath, Bitmap.CompressFormat.JPEG, 100);
                            // 通知图库更新
                            MediaHelper.scanFiles(ImageHairStyleActivity.this, new String[]{savePath}, null);
                            if (isSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The success dialog shows the saved path. One button
                                        // opens RecordActivity; the other only closes the dialog.
                                        new DialogHelper().showBackHomeDialog(ImageHairStyleActivity.this,
                                                String.format(ImageHairStyleActivity.this.getString(R.string.dialog_save_image_success), savePath),
                                                new ButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog dialog, View v) {
                                                        RecordActivity.start(ImageHairStyleActivity.this);
                                                        return false;
                                                    }
                                                }, new ButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog dialog, View v) {
                                                        return false;
                                                    }
                                                });
                                    }
                                });
                            } else {
                                // showToast posts the message to the UI thread, since this branch
                                // runs on the IO pool.
                                showToast(getString(R.string.toast_save_image_error));
                            }
                        }
                    });
                }
            }
        }
        return true;
    }

    /**
     * 在UI线程中显示Toast消息
     * @param msg 提示信息
     */
    private void showToast(String msg) {
        // Always dismisses the loading dialog, even when msg is empty, so callers on worker
        // threads can use it to close loading.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(MApplication.getInstance(), msg);
                }
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * 选中发型并应用到必要的布局样式
     */
    private void selectHairItem(int index) {
        // Gives the tile at index the blue stroke and resets every other tile to the background
        // color. For example, tapping ll_hair_04 passes 4, so only hairItems.get(4) turns blue.
        for (int i = 0; i < hairItems.size(); i++) {
            if (index == i) {
                hairItems.get(i).setStrokeColor(getResources().getColor(R.color.blue_108ee9));
            } else {
                hairItems.get(i).setStrokeColor(getResources().getColor(R.color.layout_bg));
            }
        }
        // 调用 AI 接口
        applyHairStyle(hairStyleCode);
    }

    /**
     * <p>显示错误提示弹出框</p>
     */
    private void showErrorDialog(String errorMsg) {
        // Posted to the UI thread because callers include the IO task and the Luban callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the loading dialog before the error dialog opens, so the two are never
                // stacked.
                LoadingDialog.dismiss();
                DialogBuilder builder = DialogBuilder.build(ImageHairStyleActivity.this)
                        .setTitle(getString(R.string.dialog_title_tip)).setCancelable(false);
                // VIP users get the actual error, a finish button and a retry button. Non-VIP
                // users only get the upgrade prompt.
                if (UserSession.isVip()) {
                    // An empty errorMsg, as passed on decode or compression failure, falls back to
                    // the generic effect error text.
                    builder.setMessage(TextUtils.isEmpty(errorMsg) ? getString(R.string.toast_ai_image_effect_error): errorMsg)
                            .setOkButton(R.string.dialog_btn_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog dialog, View v) {
                            // Leaves the screen, since there may be no usable image to stay on.
                            finish();
                            return false;
                        }
                    }).setOtherButton(R.string.dialog_btn_again, new ButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog dialog, View v) {
                            // 重新处理
                            compressAndProcess();
                            return false;
                        }
                    }).show();
                } else {
                    // Non-VIP users always see the upgrade tip here, whatever errorMsg holds.
                    builder.setMessage(getString(R.string.toast_image_effect_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog dialog, View v) {
                            // 开通VIP
                            OpenVipActivity.start(ImageHairStyleActivity.this);
                            finish();
                            return false;
                        }
                    }).setCancelButton(R.string.dialog_btn_cancel).setOnCancelButtonClickListener(new ButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog dialog, View v) {
                            finish();
                            return false;
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case sets hairStyleCode before calling selectHairItem, because the request in
        // applyHairStyle reads the field. The code strings are sent to the API unchanged; for
        // example, ll_hair_05 sends "402" and highlights index 5.
        switch (v.getId()) {
            case R.id.ll_hair_common:
                hairStyleCode = "0";
                selectHairItem(0);
                break;
            case R.id.ll_hair_01:
                hairStyleCode = "101";
                selectHairItem(1);
                break;
            case R.id.ll_hair_02:
                hairStyleCode = "201";
                selectHairItem(2);
                break;
            case R.id.ll_hair_03:
                hairStyleCode = "301";
                selectHairItem(3);
                break;
            case R.id.ll_hair_04:
                hairStyleCode = "901";
                selectHairItem(4);
                break;
            case R.id.ll_hair_05:
                hairStyleCode = "402";
                selectHairItem(5);
                break;
            case R.id.ll_hair_06:
                hairStyleCode = "503";
                selectHairItem(6);
                break;
            case R.id.ll_hair_07:
                hairStyleCode = "603";
                selectHairItem(7);
                break;
            case R.id.ll_hair_08:
                hairStyleCode = "801";
                selectHairItem(8);
                break;
            case R.id.ll_hair_09:
                hairStyleCode = "1201";
                selectHairItem(9);
                break;
        }
    }

    /**
     * The layout must contain every view id looked up in initView.
     */
    @Override
    protected int bindLayout() {
        return R.layout.activity_image_hair_style;
    }
}
