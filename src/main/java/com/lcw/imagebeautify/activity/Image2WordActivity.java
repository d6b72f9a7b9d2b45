/*
 * Shows a chosen image and turns it into a list of text lines sent back by a server, and tapping a
 * line copies it. getData loads the image named by the IMAGE_PATH extra and calls compressImage.
 * compressImage checks for VIP status or a bound WeChat id, compresses the image with Luban and
 * passes the output file to uploadImage. uploadImage runs on an IO thread, posts the image as
 * Base64 to a signed URL and, on a code-200 reply with data, refills mData on the UI thread.
 * Compression failures and unusable replies go to showErrorDialog, whose retry button for VIP
 * users starts again at compressImage.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ResponseChecker;
import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.util.CacheDirUtil;
import app.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.Image2WordAdapter;
import com.lcw.imagebeautify.entity.Image2WordEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class Image2WordActivity extends IBActivity {
    private PressedImageView imageView;

    /**
     * Set once in getData and read by compressImage, so a retry from the error dialog recompresses
     * the same original file.
     */
    private String imagePath;

    private RecyclerView wordListView;

    private Image2WordAdapter wordAdapter;

    /**
     * The adapter is built over this list and the click handler indexes it by position, so
     * uploadImage clears and refills it in place and never reassigns it.
     */
    private List<String> mData = new ArrayList<>();

    /**
     * Only the IMAGE_PATH extra is passed; getData reads the same key.
     */
    public static void start(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, Image2WordActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_2_word;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_image_2_word);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //如果是VIP用户，不显示限制内容
        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }
        imageView = findViewById(R.id.iv_effect_view);
        wordListView = findViewById(R.id.rv_list_word);
        wordListView.setLayoutManager(new LinearLayoutManager(this));
        wordAdapter = new Image2WordAdapter(R.layout.item_rv_image_2_word, mData);
        wordListView.setAdapter(wordAdapter);
        // Tapping a row copies that recognised line to the clipboard and confirms with a toast.
        wordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String content = mData.get(position);
                ClipBoardUtil.copyTextOnClipBoard(Image2WordActivity.this, content);
                ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_copy_success));
            }
        });
        mImmersionBar
                .reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        // With an empty path or a missing file the method returns before compressImage, so the
        // screen stays empty and nothing is uploaded.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            ImageUtil.loadImage(imageView, imagePath);
        } else {
            return;
        }
        compressImage();
    }

    private void compressImage() {
        //非VIP用户必须绑定微信才能识别
        if (UserSession.isVip() || !TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            //压缩图片
            Luban.with(this)
                    .load(imagePath)
                    .ignoreBy(2 * 1024)
                    .setTargetDir(CacheDirUtil.getCacheDirPath())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // The loading dialog stays up through compression and upload until a
                            // success or error path dismisses it.
                            LoadingDialog.show(Image2WordActivity.this, getString(R.string.dialog_effect_loading));
                        }

                        @Override
                        public void onSuccess(File file) {
                            //上传图片
                            uploadImage(file.getAbsolutePath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed compression shows the error dialog, which closes the
                            // loading dialog; nothing is uploaded.
                            showErrorDialog();
                        }
                    })
                    .launch();
        } else {
            // Reached by non-VIP users with no WeChat id; both buttons finish the activity, and
            // the OK button opens UserActivity first.
            if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
                DialogBuilder.show(this, getString(R.string.dialog_title_tip),
                                getString(R.string.dialog_bind_wechat_get_test_tip))
                        .setCancelable(false)
                        .setOkButton(R.string.user_bind_wechat_go)
                        .setCancelButton(R.string.dialog_cancel)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View view) {
                                UserActivity.start(Image2WordActivity.this);
                                finish();
                                return false;
                            }
                        })
                        .setOnCancelButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View view) {
                                finish();
                                return false;
                            }
                        });
            }
        }
    }

    private void uploadImage(String compressImagePath) {
        // The dialog is shown again here because uploadImage opens it itself, not relying on
        // Luban's onStart having run.
        LoadingDialog.show(Image2WordActivity.this, getString(R.string.dialog_effect_loading));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The compressed file is decoded back into a Bitmap; a null result goes
                    // straight to the error dialog.
                    Bitmap bitmap = ImageUtil.getBitmap(Image2WordActivity.this, compressImagePath);
                    if (null != bitmap) {
                        Map<String, String> bodyMap = new HashMap<>();
                        bodyMap.put("image", BitmapUtil.bitmap2Base64(bitmap));

                        // doSyncPost blocks until the reply arrives, which is why this whole block
                        // runs on the IO executor and not the UI thread.
                        String result = new HttpUtil().doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.image2WordUrl), bodyMap);
                        result = ResponseChecker.checkResponse(result);

                        // A reply that does not parse into an entity gives null and leads to the
                        // error dialog.
                        Image2WordEntity entity = GsonUtil.gsonToBean(result, Image2WordEntity.class);
                        if (null != entity) {
                            // Both checks must pass: for example, code 200 with data ["a", "b"]
                            // shows two rows, while code 200 with null data, or code 500, shows
                            // the error dialog.
                            if (entity.getCode() == 200 && entity.getData() != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Replacing rather than appending means a retry never
                                        // stacks old results under new ones.
                                        mData.clear();
                                        mData.addAll(entity.getData());
                                        wordAdapter.notifyDataSetChanged();
                                        LoadingDialog.dismiss();
                                    }
                                });
                            } else {
                                showErrorDialog();
                            }
                        } else {
                            showErrorDialog();
                        }
                    } else {
                        showErrorDialog();
                    }
                } catch (ExecutionException | InterruptedException e) {
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    private void showErrorDialog() {
        // Posted to the UI thread because uploadImage calls this from its IO thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                DialogBuilder builder = DialogBuilder.build(Image2WordActivity.this)
                        .setTitle(getString(R.string.dialog_title_tip))
                        .setCancelable(false);
                // VIP users get a plain error with a retry; others get an upsell, and both of
                // their buttons finish the activity.
                if (UserSession.isVip()) {
                    builder.setMessage(getString(R.string.toast_ai_image_effect_error))
                            .setOkButton(R.string.dialog_btn_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View view) {
                                    finish();
                                    return false;
                                }
                            })
                            .setOtherButton(R.string.dialog_btn_again, new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View view) {
                                    // Retrying goes back through compressImage, so the VIP and
                                    // WeChat checks and compression run again before a new upload.
                                    compressImage();
                                    return false;
                                }
                            }).show();
                } else {
                    builder.setMessage(getString(R.string.toast_image_effect_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View view) {
                                    OpenVipActivity.start(Image2WordActivity.this);
                                    finish();
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.dialog_btn_cancel)
                            .setOnCancelButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View view) {
                                    finish();
                                    return false;
                                }
                            })
                            .show();
                }
            }
        });
    }
}
