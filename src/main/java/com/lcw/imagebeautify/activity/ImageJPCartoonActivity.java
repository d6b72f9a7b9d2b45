/*
 * Lets the user pick one of three cartoon styles, or the untouched original, for a photo and save
 * the chosen result. The path given to start arrives in getData, which compresses the file with
 * Luban and then, through applyCartoonEffect, decodes it into sourceBitmap. Each tile tap goes
 * through selectCartoonType, which highlights the tile and asks applyCartoonEffect for that style.
 * That method serves a bitmap from bitmapCache when one is present; otherwise it sends the source
 * image as Base64 to a signed server endpoint on an IO thread and caches the decoded reply. The
 * save menu writes whichever cached bitmap matches cartoonType, and failures end in
 * showErrorDialog, whose buttons depend on VIP status.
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
import java.util.HashMap;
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
 * 卡通图片
 */
public class ImageJPCartoonActivity extends IBActivity {

    /**
     * Preview view; every result, original or styled, is shown here.
     */
    private RoundedImageView imageView;
    /**
     * Decoded photo that every style request is built from; it stays null until the first
     * applyCartoonEffect call decodes imagePath on the IO thread.
     */
    private Bitmap sourceBitmap;
    /**
     * Starts as the intent path and is replaced by the compressed copy once Luban succeeds, so
     * later decodes and retries read that copy.
     */
    private String imagePath;
    private PressedLinearLayout originalLayout;
    private PressedLinearLayout jpLayout;
    private PressedLinearLayout hkLayout;
    private PressedLinearLayout tcLayout;
    /**
     * Currently selected style key; the empty string means the original photo, and it is the value
     * used for the first load after compression.
     */
    private String cartoonType = "";
    /**
     * Results keyed by style string, with "" holding sourceBitmap; a hit skips both the loading
     * dialog and the network call, and save reads from here.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Launches the screen; the path travels under the "IMAGE_PATH" extra that getData reads back.
     */
    public static void start(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, ImageJPCartoonActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_title_common);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // VIP users do not see the usage-limit label.
        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }
        imageView = this.findViewById(R.id.iv_effect_view);
        originalLayout = findViewById(R.id.ll_emoji_0);
        jpLayout = findViewById(R.id.ll_emoji_1);
        hkLayout = findViewById(R.id.ll_emoji_2);
        tcLayout = findViewById(R.id.ll_emoji_3);

        // Each tile passes its style key to selectCartoonType; these four strings are the values
        // sent as cartoonType and used as cache keys.
        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageJPCartoonActivity.this.selectCartoonType("");
            }
        });
        jpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageJPCartoonActivity.this.selectCartoonType("jpcartoon");
            }
        });
        hkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageJPCartoonActivity.this.selectCartoonType("hkcartoon");
            }
        });
        tcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageJPCartoonActivity.this.selectCartoonType("tccartoon");
            }
        });
        // 顶部栏目
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_body_jp_cartoon;
    }

    @Override
    protected void getData() {
        // If the path is missing or the file is gone, nothing is compressed or decoded, so the
        // preview stays empty and save finds no cache entry and shows the error dialog.
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        if (!TextUtils.isEmpty(imagePath) && (new File(imagePath).exists())) {
            compressImage();
        }
    }

    // 压缩图片文件
    private void compressImage() {
        // Only VIP users or users with a bound WeChat id get processing; everyone else falls to
        // the binding prompt below.
        if (UserSession.isVip() || !TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            Luban.with(this)
                    .load(imagePath)
                    .ignoreBy(2048)
                    .setTargetDir(CacheDirUtil.getCacheDirPath())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // GIFs and empty paths are excluded from compression by this filter.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // The loading dialog opened here is dismissed later by
                            // applyCartoonEffect's UI posts or by showErrorDialog.
                            LoadingDialog.show(ImageJPCartoonActivity.this, getString(R.string.dialog_effect_loading));
                        }

                        @Override
                        public void onSuccess(File file) {
                            imagePath = file.getAbsolutePath();
                            // cartoonType is still "" on the first pass, so this decodes and shows
                            // the original; on a retry from the error dialog it asks again for
                            // whatever style is selected.
                            applyCartoonEffect(cartoonType);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // No image is loaded on a compression error, so the effect buttons
                            // only find an empty cache; the error dialog is shown.
                            showErrorDialog("");
                        }
                    }).launch();
        } else {
            if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
                // Users with neither VIP nor a WeChat binding must go bind or leave; both buttons
                // close this screen.
                DialogBuilder.show(this, getString(R.string.dialog_title_tip), getString(R.string.dialog_bind_wechat_get_test_tip))
                        .setCancelable(false)
                        .setOkButton(R.string.user_bind_wechat_go)
                        .setCancelButton(R.string.dialog_cancel)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                UserActivity.start(ImageJPCartoonActivity.this);
                                ImageJPCartoonActivity.this.finish();

                                return false;
                            }
                        })
                        .setOnCancelButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                ImageJPCartoonActivity.this.finish();
                                return false;
                            }
                        });
            }
        }
    }

    /**
     * When sourceBitmap is still null, the background task only decodes and shows the original,
     * caches it under "" and returns, so a style requested at that moment is not sent until its
     * tile is selected again.
     */
    private void applyCartoonEffect(final String cartoonType) {
        final Bitmap cachedBitmap = bitmapCache.get(cartoonType);
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else {
            LoadingDialog.show(ImageJPCartoonActivity.this, getString(R.string.dialog_effect_loading));
            // Decoding, Base64 encoding and the synchronous HTTP post all run on the IO pool;
            // every view change is posted back with runOnUiThread.
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    if (sourceBitmap == null) {
                        try {
                            sourceBitmap = ImageUtil.getBitmap(ImageJPCartoonActivity.this, imagePath);
                            bitmapCache.put("", sourceBitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    imageView.setImageBitmap(sourceBitmap);
                                }
                            });
                            // The early return skips the request and the final dismiss post,
                            // because the UI post above already dismisses the loading dialog.
                            return;
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                            // After a decode failure sourceBitmap stays null, so the request block
                            // is skipped and only the final dismiss runs.
                            showErrorDialog("");
                        }
                    }
                    if (sourceBitmap != null) {
                        Map<String, String> params = new HashMap<>();
                        // The whole source bitmap goes as Base64 under "image" with the style key;
                        // since sourceBitmap is only set alongside the "" cache entry, the
                        // original is served from the cache rather than sent here.
                        params.put("image", BitmapUtil.bitmap2Base64(sourceBitmap));
                        params.put("cartoonType", cartoonType);
                        // The URL is signed before posting, and ResponseChecker screens the raw
                        // body before Gson maps it to StringEntity.
                        String response = ResponseChecker.checkResponse(new HttpUtil().doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.bodyCartoonUrl), params));
                        StringEntity result = GsonUtil.gsonToBean(response, StringEntity.class);
                        if (result != null) {
                            // A 200 code means data holds the styled image as an encoded string;
                            // it is decoded and cached under the requested style, so a second tap
                            // on that tile shows it at once.
                            if (result.getCode() == 200) {
                                final Bitmap bitmap = BitmapUtil.string2Bitmap(result.getData());
                                bitmapCache.put(cartoonType, bitmap);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
                                        ToastUtil.showMessage(MApplication.getInstance(), result.getMessage());
                                    }
                                });
                            } else {
                                // Any other code shows the server's message in the error dialog;
                                // an unparseable reply, giving a null entity, shows the default
                                // text.
                                showErrorDialog(result.getMessage());
                            }
                        } else {
                            showErrorDialog("");
                        }
                    }
                    // Reached after the request and after a failed decode; the loading dialog is
                    // dismissed here even when showErrorDialog already did so.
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
        getMenuInflater().inflate(R.menu.menu_image_ai_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_save) {
                // Saves whatever is cached for the selected style, so the original photo can be
                // saved too; with nothing cached, for example a style whose request failed, the
                // error dialog is shown instead.
                final Bitmap bitmap = bitmapCache.get(cartoonType);
                if (bitmap != null) {
                    ThreadManager.getIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Path is the save directory from SavePathPrefs, a generated name and
                            // a .jpg suffix; the bitmap is written as JPEG at quality 100.
                            String filePath = SavePathPrefs.getSaveImagePath() + "/" + FileUtils.generateFileName() + ".jpg";
                            boolean isSave = BitmapUtil.saveBitmapFile(bitmap, filePath, Bitmap.CompressFormat.JPEG, 100);
                            // 最后通知图库更新
                            MediaHelper.scanFiles(ImageJPCartoonActivity.this, new String[]{filePath}, null);
                            // The media scan above runs even when the write failed; isSave only
                            // picks between the success dialog and the error toast.
                            if (isSave) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper dialogHelper = new DialogHelper();
                                        // The success dialog shows the saved path; its first
                                        // button opens RecordActivity, and the second does nothing
                                        // beyond its own handling.
                                        dialogHelper.showBackHomeDialog(ImageJPCartoonActivity.this,
                                                String.format(getString(R.string.dialog_save_image_success), filePath),
                                                new ButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        RecordActivity.start(ImageJPCartoonActivity.this);

                                                        return false;
                                                    }
                                                },
                                                new ButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        return false;
                                                    }
                                                });
                                    }
                                });
                            } else {
                                // showMessage posts to the UI thread itself, so it can be called
                                // from this IO task.
                                showMessage(getString(R.string.toast_save_image_error));
                            }
                        }
                    });
                } else {
                    showErrorDialog("");
                }
            }
        }
        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    /**
     * Toasts msg only when it is non-empty, and dismisses the loading dialog in either case.
     */
    private void showMessage(final String msg) {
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
     * Resets all four tile borders to the plain colour and then outlines only the chosen one; an
     * unknown key leaves every border plain but is still stored and requested.
     */
    private void selectCartoonType(String cartoonType) {
        this.cartoonType = cartoonType;
        originalLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        jpLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        hkLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        tcLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        switch (cartoonType) {
            case "":
                originalLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case "jpcartoon":
                jpLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case "hkcartoon":
                hkLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case "tccartoon":
                tcLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            default:
                break;
        }
        // Reads the field just set, so the save menu and the effect request agree on the selected
        // style.
        applyCartoonEffect(this.cartoonType);
    }

    /**
     * Dismisses any loading dialog, then shows a non-cancelable dialog. VIP users see the message,
     * or a default text when it is empty, with OK to close the screen and a retry. Other users see
     * an upgrade prompt that opens OpenVipActivity or simply closes the screen.
     */
    private void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                DialogBuilder dialogBuilder = DialogBuilder.build(ImageJPCartoonActivity.this)
                        .setTitle(getString(R.string.dialog_title_tip))
                        .setCancelable(false);
                if (UserSession.isVip()) {
                    dialogBuilder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.toast_ai_image_effect_error) : message)
                            .setOkButton(R.string.dialog_btn_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    ImageJPCartoonActivity.this.finish();
                                    return false;
                                }
                            })
                            .setOtherButton(R.string.dialog_btn_again, new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    // Retry re-compresses imagePath, which after a first success
                                    // is already the compressed copy, then re-applies the current
                                    // style through onSuccess.
                                    compressImage();
                                    return false;
                                }
                            })
                            .show();
                } else {
                    // Non-VIP users get the upgrade text whatever message was passed in.
                    dialogBuilder.setMessage(getString(R.string.toast_image_effect_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    OpenVipActivity.start(ImageJPCartoonActivity.this);
                                    ImageJPCartoonActivity.this.finish();
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.dialog_btn_cancel)
                            .setOnCancelButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    ImageJPCartoonActivity.this.finish();
                                    return false;
                                }
                            })
                            .show();
                }
            }
        });
    }
}
