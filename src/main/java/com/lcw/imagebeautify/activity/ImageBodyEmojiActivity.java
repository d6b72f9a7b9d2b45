/*
 * Lets the user pick one of several body-emoji effects for a chosen image and save the result.
 * getData reads the image path and calls processImage, which checks the user's access and
 * compresses the image with Luban. It then calls loadEffectBitmap, which decodes the original on
 * an IO thread. Each tile tap goes through selectEmoji into loadEffectBitmap. That method either
 * reuses a bitmap from bitmapCache or posts the base64 original plus the emoji index to a remote
 * endpoint and caches the decoded reply. The fields imagePath, originalBitmap, selectedEmoji and
 * bitmapCache are shared between the UI thread and the IO tasks. The save menu item writes the
 * bitmap cached for the current selection as a JPEG.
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

public class ImageBodyEmojiActivity extends IBActivity {

    /**
     * Starts as the intent extra; compression then overwrites it with the compressed file's
     * absolute path, and that path is what gets decoded.
     */
    private String imagePath;

    private RoundedImageView effectView;
    private PressedLinearLayout emojiView0;
    private PressedLinearLayout emojiView1;
    private PressedLinearLayout emojiView2;
    private PressedLinearLayout emojiView3;
    private PressedLinearLayout emojiView4;
    /**
     * Decoded lazily once by loadEffectBitmap and never reset, so every later effect request
     * re-encodes this same bitmap to base64.
     */
    private Bitmap originalBitmap;
    /**
     * -1 means the unmodified original and 0 to 3 are the four effect tiles; the same value is the
     * request's emoji parameter and the bitmapCache key.
     */
    private int selectedEmoji = -1;
    /**
     * Key -1 holds the original and keys 0 to 3 hold server results. Entries are put from the IO
     * thread and read on the UI thread, and nothing ever removes them.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    /**
     * The extra key must match the one getData reads back, or the screen loads nothing.
     */
    public static void start(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, ImageBodyEmojiActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_body_emoji;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_title_body_emoji);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // VIP users do not see the usage-limit label.
        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }

        effectView = findViewById(R.id.iv_effect_view);
        emojiView0 = findViewById(R.id.ll_emoji_0);
        emojiView1 = findViewById(R.id.ll_emoji_1);
        emojiView2 = findViewById(R.id.ll_emoji_2);
        emojiView3 = findViewById(R.id.ll_emoji_3);
        emojiView4 = findViewById(R.id.ll_emoji_4);

        // Tiles are offset by one from emoji indices: emojiView0 maps to -1 (the original), and
        // emojiView1 to emojiView4 map to 0 to 3.
        emojiView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmoji(-1);
            }
        });

        emojiView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmoji(0);
            }
        });

        emojiView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmoji(1);
            }
        });

        emojiView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmoji(2);
            }
        });

        emojiView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmoji(3);
            }
        });

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        // Processing starts only for a non-empty path to an existing file; otherwise the screen
        // stays blank with no message.
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            processImage();
        }
    }

    private void processImage() {
        // Non-VIP users without a WeChat open id get a non-cancelable prompt instead of
        // processing. OK opens UserActivity and both buttons close this screen; the return skips
        // compression entirely.
        if (!UserSession.isVip() && TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
                DialogBuilder.show(this, getString(R.string.dialog_title_tip), getString(R.string.dialog_bind_wechat_get_test_tip))
                        .setCancelable(false)
                        .setOkButton(R.string.user_bind_wechat_go)
                        .setCancelButton(R.string.dialog_cancel)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                UserActivity.start(ImageBodyEmojiActivity.this);
                                finish();
                                return false;
                            }
                        })
                        .setOnCancelButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                finish();
                                return false;
                            }
                        });
            }
            return;
        }

        // Luban leaves files under the ignoreBy threshold (2048, in its KB units) uncompressed.
        // The filter also excludes empty paths and any path ending in .gif (case-insensitive).
        // Output goes to the app cache directory.
        Luban.with(this)
                .load(imagePath)
                .ignoreBy(2048)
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
                        LoadingDialog.show(ImageBodyEmojiActivity.this, getString(R.string.dialog_effect_loading));
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Later decoding, and the base64 payload sent to the server, use the
                        // compressed file from here on.
                        imagePath = file.getAbsolutePath();

                        // On the first run the field is still -1, so this only decodes and shows
                        // the original; on a retry from the error dialog it is the current
                        // selection.
                        loadEffectBitmap(selectedEmoji);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An empty message makes showErrorDialog fall back to the generic
                        // effect-error text for VIP users.
                        showErrorDialog("");
                    }
                }).launch();
    }

    /**
     * The parameter shadows the field, so the task uses the value passed in even if the selection
     * changes meanwhile. A cache hit is shown at once with no loading dialog; a miss shows the
     * dialog and moves the work to an IO thread.
     */
    private void loadEffectBitmap(int selectedEmoji) {
        Bitmap cacheBitmap = bitmapCache.get(selectedEmoji);
        if (null != cacheBitmap) {
            effectView.setImageBitmap(cacheBitmap);
            return;
        }
        LoadingDialog.show(this, getString(R.string.dialog_effect_loading));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // While the original is undecoded, this call only decodes it, caches it under -1,
                // shows it and returns; whatever emoji was passed is not requested. Because -1 is
                // cached here, selecting the original tile later always hits the cache and never
                // reaches the server.
                if (null == originalBitmap) {
                    // 加载图片
                    try {
                        originalBitmap = ImageUtil.getBitmap(ImageBodyEmojiActivity.this, imagePath);
                        bitmapCache.put(-1, originalBitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                effectView.setImageBitmap(originalBitmap);
                            }
                        });
                        // Returning skips the trailing dismiss, since the posted runnable has
                        // already dismissed the loading dialog.
                        return;
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        showErrorDialog("");
                    }
                }

                // If decoding threw, originalBitmap is still null, so the request is skipped: the
                // error dialog is shown and the dismiss below runs.
                if (null != originalBitmap) {
                    Map<String, String> params = new HashMap<>();
                    // The request carries the whole original as base64 plus the index as a string;
                    // for example, selecting the third effect tile sends "2".
                    params.put("image", BitmapUtil.bitmap2Base64(originalBitmap));
                    params.put("emoji", String.valueOf(selectedEmoji));
                    HttpUtil httpUtil = new HttpUtil();
                    // A blocking post, allowed here only because this runs on the IO thread;
                    // ResponseChecker processes the raw body before Gson parses it into a
                    // StringEntity.
                    String checkResponse = ResponseChecker.checkResponse(httpUtil.doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.bodyEmojiUrl), params));
                    StringEntity entity = GsonUtil.gsonToBean(checkResponse, StringEntity.class);

                    if (null != entity) {
                        // Only code 200 counts as success: the data string is decoded to a bitmap
                        // and cached under the requested index, so reselecting that tile later
                        // shows it without another request.
                        if (entity.getCode() == 200) {
                            Bitmap bitmap = BitmapUtil.string2Bitmap(entity.getData());
                            bitmapCache.put(selectedEmoji, bitmap);
                            // 加载效果图
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    effectView.setImageBitmap(bitmap);
                                    ToastUtil.showMessage(MApplication.getInstance(), entity.getMessage());
                                }
                            });
                        } else {
                            // A non-200 reply shows the server's message; a null parse result
                            // shows the generic one.
                            showErrorDialog(entity.getMessage());
                        }
                    } else {
                        showErrorDialog("");
                    }
                }
                // Reached after success and after both failure paths so the loading dialog always
                // closes; showErrorDialog also dismisses it first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Posts to the UI thread, so both IO tasks and UI code can call it. VIP users see errorMsg, or
     * a generic text when it is empty, with OK closing the screen and "again" rerunning
     * processImage on the already compressed file. Non-VIP users always get the upgrade prompt
     * whatever errorMsg says; OK opens OpenVipActivity and both buttons close the screen.
     */
    private void showErrorDialog(String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                DialogBuilder builder = DialogBuilder.build(ImageBodyEmojiActivity.this)
                        .setTitle(getString(R.string.dialog_title_tip))
                        .setCancelable(false);
                if (UserSession.isVip()) {
                    builder.setMessage(TextUtils.isEmpty(errorMsg) ?
                                    getString(R.string.toast_ai_image_effect_error) : errorMsg)
                            .setOkButton(R.string.dialog_btn_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    finish();
                                    return false;
                                }
                            })
                            .setOtherButton(R.string.dialog_btn_again, new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    processImage();
                                    return false;
                                }
                            })
                            .show();
                } else {
                    builder.setMessage(getString(R.string.toast_image_effect_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    OpenVipActivity.start(ImageBodyEmojiActivity.this);
                                    finish();
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.dialog_btn_cancel)
                            .setOnCancelButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    finish();
                                    return false;
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_ai_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is treated as handled and does nothing.
        if (null == item) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_save) {
            // Saves whatever is cached for the current selection; -1 saves the decoded original.
            // With nothing cached, for example after a failed request, the error dialog appears
            // instead.
            Bitmap bitmap = bitmapCache.get(selectedEmoji);
            if (null != bitmap) {
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The file name comes from FileUtils.generateFileName plus ".jpg" inside
                        // the configured save directory; the bitmap is written as a JPEG at
                        // quality 100.
                        String savePath = SavePathPrefs.getSaveImagePath() + "/" +
                                FileUtils.generateFileName() + ".jpg";
                        boolean saveSuccess = BitmapUtil.saveBitmapFile(bitmap, savePath,
                                Bitmap.CompressFormat.JPEG, 100);

                        // The media scan is requested whether or not the write succeeded.
                        MediaHelper.scanFiles(ImageBodyEmojiActivity.this,
                                new String[]{savePath}, null);
                        if (saveSuccess) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    // The first listener opens RecordActivity; the second does
                                    // nothing but return.
                                    dialogHelper.showBackHomeDialog(ImageBodyEmojiActivity.this,
                                            String.format(getString(R.string.dialog_save_image_success), savePath),
                                            new ButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    RecordActivity.start(ImageBodyEmojiActivity.this);
                                                    return false;
                                                }
                                            }, new ButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    return false;
                                                }
                                            });
                                }
                            });
                        } else {
                            // Called from the IO thread; showToast moves the work to the UI thread
                            // and also dismisses any loading dialog.
                            showToast(getString(R.string.toast_save_image_error));
                        }
                    }
                });
            } else {
                showErrorDialog("");
            }
        }
        return true;
    }

    /**
     * Empty messages are not toasted, but the loading dialog is still dismissed.
     */
    private void showToast(String msg) {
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
     * All five strokes are reset before one is highlighted, so exactly one tile is outlined for
     * values -1 to 3. The tile index is the emoji value plus one: 2 outlines emojiView3. Any other
     * value outlines nothing but is still loaded.
     */
    private void selectEmoji(int selectedEmoji) {
        this.selectedEmoji = selectedEmoji;

        emojiView0.setStrokeColor(getResources().getColor(R.color.layout_bg));
        emojiView1.setStrokeColor(getResources().getColor(R.color.layout_bg));
        emojiView2.setStrokeColor(getResources().getColor(R.color.layout_bg));
        emojiView3.setStrokeColor(getResources().getColor(R.color.layout_bg));
        emojiView4.setStrokeColor(getResources().getColor(R.color.layout_bg));

        switch (this.selectedEmoji) {
            case -1:
                emojiView0.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 0:
                emojiView1.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 1:
                emojiView2.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 2:
                emojiView3.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 3:
                emojiView4.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            default:
                break;
        }

        loadEffectBitmap(this.selectedEmoji);
    }
}
