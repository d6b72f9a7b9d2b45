/*
 * Lets the user recolor the hair in one photo. The photo is decoded and rotated on the IO pool, a
 * list of hair colors is fetched from the server, and the photo is shown scaled to fit its view.
 * Tapping one of five swatches highlights it, and applyEffect either shows a cached result or
 * chains three steps: download the color asset, post the image path for segmentation, then run the
 * hair-dyeing engine on the returned image and the color bitmap. Results are cached per swatch
 * index, with -1 holding the unmodified photo, and the save menu writes the current selection's
 * cached bitmap to storage.
 */
package com.lcw.imagebeautify.activity;

import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.ResponseChecker;
import app.config.SavePathPrefs;
import app.config.SignedUrlBuilder;
import app.config.UserSession;
import listener.ButtonClickListener;

import app.util.CacheDirUtil;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.ToastUtil;

import com.huawei.hms.videoeditor.ai.HVEAIColorBean;
import com.huawei.hms.videoeditor.ai.HVEAIHairDyeing;
import com.huawei.hms.videoeditor.ai.HVEAIInitialCallback;
import com.huawei.hms.videoeditor.ai.HVEAIProcessCallback;
import com.huawei.hms.videoeditor.common.utils.BitmapDecodeUtils;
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

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.view.PressedLinearLayout;

public class ImageHairDyeingActivity extends IBActivity {

    private RoundedImageView effectView;
    /**
     * Written on the IO thread when the photo is decoded and rotated, then replaced on the UI
     * thread by a copy scaled to fit effectView; that scaled copy is also cached under -1.
     */
    private Bitmap currentBitmap;
    private PressedLinearLayout hairCommonLayout;
    private PressedLinearLayout hairPurpleLayout;
    private PressedLinearLayout hairDarkBrownLayout;
    private PressedLinearLayout hairBrownLayout;
    private PressedLinearLayout hairRedLayout;
    /**
     * Starts as the intent extra; when the photo needed rotating and the rotated copy was saved,
     * it points to that cache file instead, and it is this path that is posted for segmentation.
     */
    private String imagePath;
    /**
     * onDestroy releases this engine and sets it to null, so later callbacks stop there.
     */
    private HVEAIHairDyeing hairDyeingEngine = new HVEAIHairDyeing();
    /**
     * -1 selects the unmodified photo and 0 to 3 are positions in colorBeans; the save action
     * reads the effectCache entry under this key.
     */
    private int selectedIndex = -1;
    /**
     * Maps a selection index to its displayed bitmap; entries are added only after the photo loads
     * or an engine run succeeds, so a pending or failed index has no entry and the next tap on it
     * starts the whole chain again.
     */
    private Map<Integer, Bitmap> effectCache = new HashMap<>();
    /**
     * Filled on the IO thread from the server response; while it is empty, selectColor only moves
     * the highlight and never calls applyEffect.
     */
    private List<HVEAIColorBean> colorBeans = new ArrayList<>();

    /**
     * Only the path string is passed; getData later checks that it is non-empty and names an
     * existing file.
     */
    public static void start(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, ImageHairDyeingActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_title_hair_dyeing);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // VIP users don't see the usage-limit note.
        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }

        effectView = findViewById(R.id.iv_effect_view);

        hairCommonLayout = findViewById(R.id.ll_hair_common);
        hairPurpleLayout = findViewById(R.id.ll_hair_purple);
        hairDarkBrownLayout = findViewById(R.id.ll_hair_dark_brown);
        hairBrownLayout = findViewById(R.id.ll_hair_brown);
        hairRedLayout = findViewById(R.id.ll_hair_red);
        // Swatch indices: the common layout shows the original (-1), purple is 0, dark brown 1,
        // red 2 and brown 3; selectColor uses the same mapping to draw the highlight, so both must
        // change together.
        hairCommonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColor(-1);
            }
        });
        hairPurpleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColor(0);
            }
        });
        hairDarkBrownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColor(1);
            }
        });
        hairRedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColor(2);
            }
        });
        hairBrownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColor(3);
            }
        });
        // Light status-bar text, the toolbar as title bar and the app background color on the
        // navigation bar.
        mImmersionBar
                .reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        this.imagePath = getIntent().getStringExtra("IMAGE_PATH");
        // With no usable path the method returns before the loading dialog opens, so nothing is
        // shown and colorBeans stays empty, which keeps swatch taps from reaching applyEffect.
        if (TextUtils.isEmpty(this.imagePath) || !new File(imagePath).exists()) {
            return;
        }
        LoadingDialog.show(this, getString(R.string.dialog_loading));
        // Decoding, rotation, saving and the synchronous request all block, so they run on the IO
        // pool; each outcome ends by dismissing the loading dialog on the UI thread.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // 1. 加载原图
                currentBitmap = BitmapFactory.decodeFile(imagePath);
                // A non-zero degree from BitmapUtil rotates the bitmap and saves it as a JPEG at
                // quality 90 in the cache directory; if saving fails, imagePath keeps the original
                // file.
                int degree = BitmapUtil.getBitmapDegree(imagePath);
                if (degree != 0) {
                    currentBitmap = BitmapUtil.rotateBitmapByDegree(currentBitmap, degree);
                    String path = CacheDirUtil.getCacheDirPath() + File.separator + System.currentTimeMillis() + ".jpg";
                    boolean success = BitmapUtil.saveBitmapFile(currentBitmap, path, Bitmap.CompressFormat.JPEG, 90);
                    if (success) {
                        imagePath = path;
                    }
                }

                // 2. 获取颜色数据
                String checkResponse = ResponseChecker.checkResponse(new HttpUtil().doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.hairDyeingListUrl)));
                // The raw response passes through ResponseChecker before parsing; a null entity or
                // a null list leaves colorBeans unchanged and only closes the dialog.
                StringEntity stringEntity = GsonUtil.gsonToBean(checkResponse, StringEntity.class);
                if (stringEntity != null) {
                    //请求成功
                    ArrayList<HVEAIColorBean> list = GsonUtil.gsonToList(stringEntity.getData(), HVEAIColorBean.class);
                    if (list != null) {
                        // Cleared and refilled on the IO thread before the UI task is posted, so
                        // the selectColor(-1) inside that task sees the new list and goes on to
                        // applyEffect.
                        colorBeans.clear();
                        colorBeans.addAll(list);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fits the photo inside the view while keeping its aspect ratio:
                                // for a 1080 by 1200 view and a 4000 by 3000 photo the ratios are
                                // 0.27 and 0.4, the smaller 0.27 wins, giving 1080 by 810, and the
                                // view is resized to exactly that.
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) effectView.getLayoutParams();
                                int viewWidth = effectView.getWidth();
                                int viewHeight = effectView.getHeight();
                                int imageWidth = currentBitmap.getWidth();
                                int imageHeight = currentBitmap.getHeight();
                                float fitScale = Math.min(1f * viewWidth / imageWidth, 1f * viewHeight / imageHeight);
                                imageWidth = (int) (imageWidth * fitScale);
                                imageHeight = (int) (imageHeight * fitScale);
                                params.width = imageWidth;
                                params.height = imageHeight;
                                effectView.setLayoutParams(params);
                                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, imageWidth, imageHeight, true);
                                effectView.setImageBitmap(currentBitmap);
                                // Caching the scaled original under -1 means the selectColor(-1)
                                // below finds it in applyEffect and shows it without running the
                                // engine.
                                effectCache.put(-1, currentBitmap);
                                selectColor(-1);
                                LoadingDialog.dismiss();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the cached bitmap for an index if there is one. Otherwise it runs three asynchronous
     * steps: download the color asset for colorBeans at index, post imagePath to the segmentation
     * endpoint, then initialise the engine and process. An uncached index must be a valid position
     * in colorBeans, and -1 is found in the cache once the loaded photo is shown.
     */
    private void applyEffect(int index) {
        Bitmap cachedBitmap = effectCache.get(index);
        if (cachedBitmap != null) {
            effectView.setImageBitmap(cachedBitmap);
            return;
        }

        // The dialog stays open until the engine result arrives or a failure path dismisses it.
        LoadingDialog.show(this, R.string.dialog_effect_loading);

        // The result of the color download is cast to Bitmap and becomes the second argument of
        // process below.
        hairDyeingEngine.downloadAIHairColor(colorBeans.get(index), new HVEAIProcessCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Bitmap) result);
            }

            public void handleResult(Bitmap result) {
                // Only the file path is sent as a form parameter; the data field of the answer is
                // Base64 text.
                Map<String, String> params = new HashMap<>();
                params.put("imagePath", imagePath);
                new HttpUtil().doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.handSegUrl), params, new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        String checkResponse = ResponseChecker.checkResponse(response);
                        StringEntity stringEntity = GsonUtil.gsonToBean(checkResponse, StringEntity.class);
                        if (stringEntity == null || stringEntity.getData() == null) {
                            LoadingDialog.dismiss();
                            return;
                        }
                        // A response can arrive after onDestroy has released and nulled the engine;
                        // the screen is gone then, so nothing more is done.
                        if (hairDyeingEngine == null) {
                            return;
                        }
                        hairDyeingEngine.initEngine(new HVEAIInitialCallback() {
                            @Override
                            public void onSuccess() {
                                // The Base64 data is decoded to text and passed to
                                // getFitSampleBitmap with a 1920 by 1920 bound, which gives the
                                // source image for process.
                                Bitmap originBitmap = BitmapDecodeUtils.getFitSampleBitmap(new String(Base64.decode(stringEntity.getData(), Base64.DEFAULT)), 1920, 1920);
                                // Here result is still the color bitmap from the download; the
                                // nested callback declares its own result, which shadows it.
                                hairDyeingEngine.process(originBitmap, result, new HVEAIProcessCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        handleResult((Bitmap) result);
                                    }

                                    public void handleResult(Bitmap result) {
                                        LoadingDialog.dismiss();
                                        // Stored under the index captured when applyEffect
                                        // started, even if the user has tapped another swatch
                                        // since, and then shown in effectView.
                                        effectCache.put(index, result);
                                        effectView.setImageBitmap(result);
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        // Engine failures go through showErrorDialog with reboot
                                        // set, so a VIP's OK restarts the app.
                                        showErrorDialog(errorMessage, true);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                //AI能力初始化失败
                                showErrorDialog("初始化AI算法引擎失败，请重启应用试试~", true);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String ex) {
                        // A network failure only closes the dialog; nothing is cached, so tapping
                        // the swatch again retries the whole chain.
                        LoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed color download reports the engine's message the same way a processing
                // error does.
                showErrorDialog(errorMessage, true);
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
        // Home and save are checked separately, and the method returns true for every item,
        // recognised or not.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            if (item.getItemId() == R.id.action_save) {
                // 保存编辑后的图片
                Bitmap resultBitmap = effectCache.get(selectedIndex);
                // With no cached bitmap for the current selection, such as while processing or
                // after a failure, the tap does nothing; with -1 the scaled original is saved.
                if (resultBitmap != null) {
                    ThreadManager.getIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Written as a JPEG at quality 100 under the user's save directory;
                            // the media scan runs even when the write failed.
                            String path = SavePathPrefs.getSaveImagePath() + "/" + FileUtils.generateFileName() + ".jpg";
                            boolean saved = BitmapUtil.saveBitmapFile(resultBitmap, path, Bitmap.CompressFormat.JPEG, 100);
                            MediaHelper.scanFiles(ImageHairDyeingActivity.this, new String[]{path}, null);
                            if (saved) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The message shows the saved path; the first listener
                                        // opens RecordActivity and the second does nothing more.
                                        new DialogHelper().showBackHomeDialog(ImageHairDyeingActivity.this,
                                                String.format(getString(R.string.dialog_save_image_success), path),
                                                new ButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(com.kongzue.dialog.util.BaseDialog o, View v) {
                                                        RecordActivity.start(ImageHairDyeingActivity.this);
                                                        return false;
                                                    }
                                                }, new ButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(com.kongzue.dialog.util.BaseDialog o, View v) {
                                                        return false;
                                                    }
                                                });
                                    }
                                });
                            } else {
                                // This branch runs on the IO thread, which is why the toast goes
                                // through showToastAndDismiss.
                                showToastAndDismiss(getString(R.string.toast_save_image_error));
                            }
                        }
                    });
                }
            }
        }
        return true;
    }

    /**
     * Posts to the UI thread so background work can call it; an empty or null message skips the
     * toast and only dismisses the loading dialog.
     */
    private void showToastAndDismiss(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showToast(MApplication.getInstance(), message);
                }
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Resets every swatch border to the background color, then draws the selected one in blue.
     * selectedIndex changes even while colorBeans is empty, so the save action follows the
     * highlight, but the engine is only reached once the color list has loaded.
     */
    private void selectColor(int which) {
        selectedIndex = which;
        hairCommonLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        hairPurpleLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        hairDarkBrownLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        hairBrownLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        hairRedLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        switch (selectedIndex) {
            case -1:
                hairCommonLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 0:
                hairPurpleLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 1:
                hairDarkBrownLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 2:
                hairRedLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 3:
                hairBrownLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
        }

        if (!colorBeans.isEmpty()) {
            applyEffect(selectedIndex);
        }
    }

    /**
     * Dismisses the loading dialog first. VIP users see the given message, where OK restarts the
     * app when reboot is set and finishes the screen otherwise. Non-VIP users get the pro tip
     * instead of the message, and OK opens OpenVipActivity and finishes. Cancel finishes the
     * screen in both branches.
     */
    private void showErrorDialog(String errorMessage, boolean reboot) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                if (UserSession.isVip()) {
                    DialogBuilder.build(ImageHairDyeingActivity.this)
                            .setTitle(getString(R.string.dialog_title_tip))
                            .setCancelable(false)
                            .setMessage(errorMessage)
                            .setOkButton(R.string.dialog_btn_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(com.kongzue.dialog.util.BaseDialog o, View v) {
                                    if (reboot) {
                                        // 应用错误，重启应用
                                        AppUtil.restartApp(ImageHairDyeingActivity.this);
                                    } else {
                                        finish();
                                    }
                                    return false;
                                }
                            }).setCancelButton(R.string.dialog_btn_cancel)
                            .setOnCancelButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(com.kongzue.dialog.util.BaseDialog o, View v) {
                                    finish();
                                    return false;
                                }
                            }).show();
                } else {
                    DialogBuilder.build(ImageHairDyeingActivity.this)
                            .setTitle(getString(R.string.dialog_title_tip))
                            .setCancelable(false)
                            .setMessage(getString(R.string.toast_image_effect_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(com.kongzue.dialog.util.BaseDialog o, View v) {
                                    OpenVipActivity.start(ImageHairDyeingActivity.this);
                                    finish();
                                    return false;
                                }
                            }).setCancelButton(R.string.dialog_btn_cancel)
                            .setOnCancelButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(com.kongzue.dialog.util.BaseDialog o, View v) {
                                    finish();
                                    return false;
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    protected int bindLayout() {
        // Layout resource for this screen, returned to IBActivity.
        return R.layout.activity_image_hair_dyeing;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the field is null, so a late callback stops instead of using a released
        // engine.
        if (hairDyeingEngine != null) {
            hairDyeingEngine.releaseEngine();
            hairDyeingEngine = null;
        }
    }
}
