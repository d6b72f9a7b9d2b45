/*
 * Takes a local image path and an effect type from the launching intent, lets the user pick a
 * sub-option for some types, compresses the image with Luban, and sends it down one of several
 * processing paths to produce an effected bitmap. Most types upload the compressed file and post
 * its URL to the effect endpoint on a worker thread. A few send base64 data or run an on-device
 * face smile engine; outside release mode, others fetch a request description from the server and
 * call the returned URL directly, falling back to the upload path on failure. The paths write
 * originalBitmap and resultBitmap into shared fields and end in showResult, showToast or
 * showErrorDialog, which post back to the UI thread and close the loading dialog. The three bottom
 * tabs switch between original, slider comparison and result views, and the save menu item writes
 * resultBitmap to the save folder.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;
import waitdialog.ListDialog;

import app.listener.OptionListener;
import app.listener.SaveListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.ImageUploader;
import app.config.ResponseChecker;
import app.config.SavePathPrefs;
import app.config.SettingsPrefs;
import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.util.CacheDirUtil;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.ToastUtil;

import com.huawei.hms.videoeditor.ai.HVEAIFaceSmile;
import com.huawei.hms.videoeditor.ai.HVEAIProcessCallback;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.dialog.ImageEffectActionTypeDialog;
import com.lcw.imagebeautify.dialog.ImageEffectBodyAnimeDialog;
import com.lcw.imagebeautify.dialog.ImageEffectOptionsDialog;
import com.lcw.imagebeautify.entity.AiBodyAnimeEntity;
import com.lcw.imagebeautify.entity.AiEffectEntity;
import com.lcw.imagebeautify.entity.AiEffectFaceEntity;
import com.lcw.imagebeautify.entity.BaiDuAiDebugEntity;
import com.lcw.imagebeautify.entity.BaiDuAiEffectDebugResponseEntity;
import com.lcw.imagebeautify.entity.BaiDuAiFaceEffectDebugResponseEntity;
import com.lcw.imagebeautify.entity.BodySegDebugResponseEntity;
import com.lcw.imagebeautify.entity.StringEntity;
import com.lcw.imagebeautify.view.SlideMaskView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedLinearLayout;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/** 图片视觉特效 */
public class ImageEffectActivity extends IBActivity {

    /** 华为AI，人脸微笑对象 */
    private HVEAIFaceSmile faceSmileProcessor;
    /**
     * Slider view that draws the original on the left and the result on the right; showResult
     * resizes it to the original's aspect ratio before showing it.
     */
    private SlideMaskView effectView;
    /**
     * Full-size views for panel 0 (original) and panel 2 (result); getData also uses preView to
     * show the picked image before any processing starts.
     */
    private ImageView preView, afterView;
    /**
     * Bottom tab buttons; showPanel resets all three strokes and then highlights only the selected
     * one.
     */
    private PressedLinearLayout beforeLayout, compareLayout, afterLayout;
    /**
     * Both come from the intent extras in getData; mType then selects the option dialog, the
     * processing path, the response parsing, background filling and the save format throughout the
     * class.
     */
    private String imagePath, mType;
    /**
     * Written from worker threads by the process methods and read on the UI thread by showPanel
     * and the save action; showPanel refuses to switch panels until both are non-null.
     */
    private Bitmap originalBitmap, resultBitmap;
    /** 是否为发布模式 */
    private boolean releaseMode;
    /** 动漫特效 */
    private String actionType = "TO_KID";
    /** 风格转换 */
    private String effectOption = "cartoon";

    /**
     * 启动图片特效界面
     *
     * @param context   来源界面
     * @param title     标题
     * @param imagePath 图片路径
     * @param mType     特效类型
     */
    public static void startEffect(Activity context, String title, String imagePath, String mType) {
        // The extra keys must match the ones read back in initView (TITLE) and getData (TYPE,
        // IMAGE_PATH).
        Intent intent = new Intent(context, ImageEffectActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", mType);
        intent.putExtra("IMAGE_PATH", imagePath);
        context.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_effect;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        // The generic effect title is set first and replaced only when the caller passed a
        // non-empty TITLE extra.
        toolbar.setTitle(R.string.ai_effect_title_common);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
        // Release mode is the default; only a setting exactly equal to "debug" turns it off, which
        // sends default-routed effect types through processBaiduImage instead of uploadImage.
        if ("debug".equals(SettingsPrefs.getParam("PARAMS_AI_EFFECT_TYPE"))) {
            releaseMode = false;
        } else {
            releaseMode = true;
        }
        // VIP users have the usage-limit label hidden; INVISIBLE keeps its space in the layout.
        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.INVISIBLE);
        }
        effectView = findViewById(R.id.smv_effect_view);
        preView = findViewById(R.id.iv_effect_view_pre);
        afterView = findViewById(R.id.iv_effect_view_after);
        beforeLayout = findViewById(R.id.ll_effect_before);
        compareLayout = findViewById(R.id.ll_effect_compare);
        afterLayout = findViewById(R.id.ll_effect_after);

        // Before a result exists these clicks reach showPanel's null check and show the error
        // dialog instead of switching panels.
        beforeLayout.setOnClickListener(v -> showPanel(0));
        compareLayout.setOnClickListener(v -> showPanel(1));
        afterLayout.setOnClickListener(v -> showPanel(2));

        // Light status bar icons, the toolbar padded below the status bar, and the navigation bar
        // in the app background color.
        mImmersionBar.reset().statusBarDarkFont(false).titleBar(toolbar).navigationBarColor(R.color.app_bg).init();
    }

    @Override
    protected void getData() {
        // Processing starts only when IMAGE_PATH is non-empty and the file exists; otherwise the
        // screen stays empty and no dialog or message appears.
        mType = getIntent().getStringExtra("TYPE");
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        if (!TextUtils.isEmpty(imagePath)) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                // Before processing, only the plain original is shown and the before tab is
                // highlighted, the same state showPanel(0) produces.
                preView.setVisibility(View.VISIBLE);
                effectView.setVisibility(View.INVISIBLE);
                afterView.setVisibility(View.INVISIBLE);
                ImageUtil.loadImage(preView, imagePath);
                beforeLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));

                // Three types ask for a sub-option first: the chosen value is stored in actionType
                // or effectOption, which the later process methods send to the server, and
                // cancelling closes the screen. Every other type starts processing at once with
                // the default values.
                switch (mType) {
                    case "TYPE_IMAGE_EFFECT_PEOPLE_ANIME":
                        // 人像动漫化
                        new ImageEffectBodyAnimeDialog(this, new OptionListener() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void onOptionSelected(String msg) {
                                // The body-anime and face dialogs both write the same actionType
                                // field, so the TO_KID default is replaced by whichever dialog
                                // ran.
                                actionType = msg;
                                startProcessing();
                            }
                        }).show();
                        break;
                    case "TYPE_IMAGE_EFFECT_PEOPLE_FACE":
                        // 人脸特效
                        new ImageEffectActionTypeDialog(this, new OptionListener() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void onOptionSelected(String msg) {
                                actionType = msg;
                                startProcessing();
                            }
                        }).show();
                        break;
                    case "TYPE_IMAGE_EFFECT_STYLE_TRANS":
                        // 风格转换
                        new ImageEffectOptionsDialog(this, new OptionListener() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void onOptionSelected(String msg) {
                                // effectOption keeps its cartoon default for every type except
                                // style transfer.
                                effectOption = msg;
                                startProcessing();
                            }
                        }).show();
                        break;
                    default:
                        startProcessing();
                        break;
                }
            }
        }
    }

    /** 开始图片处理 */
    private void startProcessing() {
        // Non-VIP users without a bound account id from UserSession.getWechatOpenId are stopped
        // here with a prompt; its ok button opens UserActivity and both buttons finish this
        // activity, and the method returns without compressing anything.
        if (!UserSession.isVip() && TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
                // 需要绑定微信
                DialogBuilder.show(this, getString(R.string.dialog_title_tip),
                                getString(R.string.dialog_bind_wechat_get_test_tip))
                        .setCancelable(false)
                        .setOkButton(R.string.user_bind_wechat_go)
                        .setCancelButton(R.string.dialog_cancel)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                UserActivity.start(ImageEffectActivity.this);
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
        // Luban leaves files below 2048 KB uncompressed and writes its outputs to the app cache
        // directory; the filter passes GIFs and empty paths on without compressing them, so
        // onSuccess may receive the original file.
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
                        // The loading dialog opened here stays up until a later showToast,
                        // showErrorDialog or the onError callback below dismisses it.
                        LoadingDialog.show(ImageEffectActivity.this, getString(R.string.dialog_effect_loading));
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Routing by type: segmentation, body anime and open-eyes always go
                        // through uploadImage; black-and-white repair lets the user choose the
                        // upload path (index 0) or the base64 path (index 1); face smile goes
                        // through processFaceSmile; all other types use uploadImage in release
                        // mode and processBaiduImage otherwise.
                        switch (mType) {
                            case "TYPE_IMAGE_EFFECT_IMAGE_SEG":
                                // 抠图
                                uploadImage(file.getAbsolutePath());
                                break;
                            case "TYPE_IMAGE_EFFECT_BLACK_AND_WHITE":
                                // 黑白照片修复
                                CharSequence[] strings = {"模型一（自然）", "模型二（艳丽）"};
                                ListDialog.show(ImageEffectActivity.this, "请选择老照片修复模型", Arrays.asList(strings), (value, index) -> {
                                    if (index == 0) {
                                        uploadImage(file.getAbsolutePath());
                                    } else {
                                        processBase64Image(file.getAbsolutePath());
                                    }
                                });
                                break;
                            case "TYPE_IMAGE_EFFECT_PEOPLE_ANIME":
                                // 人像动漫化
                                uploadImage(file.getAbsolutePath());
                                break;
                            case "TYPE_IMAGE_EFFECT_FACE_SMILE":
                                // 人脸微笑
                                processFaceSmile(file.getAbsolutePath());
                                break;
                            case "TYPE_IMAGE_EFFECT_OPEN_EYES":
                                // 睁眼
                                uploadImage(file.getAbsolutePath());
                                break;
                            default:
                                // 其他特效
                                if (releaseMode) {
                                    uploadImage(file.getAbsolutePath());
                                } else {
                                    processBaiduImage(file.getAbsolutePath());
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure only closes the loading dialog; no message or
                        // retry dialog is shown.
                        LoadingDialog.dismiss();
                    }
                })
                .launch();
    }

    /**
     * 发送 base64 图片数据修复
     *
     * @param imagePath 本地图片路径
     */
    private void processBase64Image(String imagePath) {
        // The bitmap load and the blocking doSyncPost run on the IO thread. The decoded bitmap is
        // sent as a base64 "image" form field to the signed repair URL, and a code of 200 in the
        // parsed StringEntity means getData holds the result image as a string that
        // BitmapUtil.string2Bitmap decodes.
        LoadingDialog.show(ImageEffectActivity.this, getString(R.string.dialog_effect_loading));
        ThreadManager.getIO().execute(() -> {
            try {
                originalBitmap = ImageUtil.getBitmap(ImageEffectActivity.this, imagePath);
                if (originalBitmap != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("image", BitmapUtil.bitmap2Base64(originalBitmap));
                    // ResponseChecker.checkResponse filters the raw body first; its return value
                    // is parsed as StringEntity, and a null parse or a code other than 200 falls
                    // through to the error dialog.
                    String response = ResponseChecker.checkResponse(
                            new HttpUtil().doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.effectRepairUrl), map));
                    StringEntity entity = GsonUtil.gsonToBean(response, StringEntity.class);
                    if (entity != null) {
                        if (entity.getCode() == 200) {
                            resultBitmap = BitmapUtil.string2Bitmap(entity.getData());
                            if (originalBitmap != null && resultBitmap != null) {
                                showResult(originalBitmap, resultBitmap);
                            }
                            // The success toast also dismisses the loading dialog, and the return
                            // skips the error dialog below.
                            showToast(getString(R.string.toast_ai_image_effect_success));
                            return;
                        }
                    }
                    showErrorDialog();
                }
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                showErrorDialog();
            }
        });
    }

    /**
     * 人脸微笑特效
     *
     * @param imagePath 本地图片路径
     */
    private void processFaceSmile(String imagePath) {
        // The request fields are first posted to the signed effect endpoint; the smile itself is
        // then produced on the device by HVEAIFaceSmile from the local compressed file, and its
        // output file is loaded back as resultBitmap. The local engine runs only when the checked
        // response is non-empty.
        LoadingDialog.show(ImageEffectActivity.this, getString(R.string.dialog_effect_loading));
        Map<String, String> map = new HashMap<>();
        map.put("imageUrl", imagePath);
        map.put("effectType", this.mType);
        map.put("effectOption", this.effectOption);
        map.put("action_type", this.actionType);
        new HttpUtil().doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiEffectUrl), map, new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                String newResult = ResponseChecker.checkResponse(result);
                if (!TextUtils.isEmpty(newResult)) {
                    // The processor is kept in a field so the object stays referenced while
                    // process works asynchronously.
                    faceSmileProcessor = new HVEAIFaceSmile();
                    faceSmileProcessor.process(imagePath, new HVEAIProcessCallback<String>() {
                        @Override
                        public void onSuccess(String filePath) {
                            try {
                                // Both bitmaps are loaded from file paths: the compressed input
                                // becomes the original and the engine's output file becomes the
                                // result.
                                originalBitmap = ImageUtil.getBitmap(ImageEffectActivity.this, imagePath);
                                resultBitmap = ImageUtil.getBitmap(ImageEffectActivity.this, filePath);
                                if (originalBitmap != null && resultBitmap != null) {
                                    showResult(originalBitmap, resultBitmap);
                                }
                            } catch (ExecutionException | InterruptedException e) {
                                e.printStackTrace();
                                showToast(getString(R.string.toast_ai_image_effect_error));
                                return;
                            }
                            showToast(getString(R.string.toast_ai_image_effect_success));
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Engine error codes are turned into messages on the UI thread: 20107
                            // and 20108 show a no-face message, 20124 shows an engine-start
                            // message when the error text is "Unauthorized" and a rejected-image
                            // message otherwise, and any other code shows the engine's own
                            // message.
                            runOnUiThread(() -> {
                                if (errorCode == 20107 || errorCode == 20108) {
                                    showToast("未检测到人脸数据");
                                } else if (errorCode == 20124) {
                                    if ("Unauthorized".equals(errorMessage)) {
                                        showToast("初始化AI引擎失败，请重启APP试试");
                                    } else {
                                        showToast("请勿上传违规图像");
                                    }
                                } else {
                                    showToast(errorMessage);
                                }
                            });
                        }
                    });
                } else {
                    // showToast skips empty messages, so this branch only closes the loading
                    // dialog.
                    showToast("");
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // A request failure shows its message and closes the loading dialog; no retry
                // dialog is offered on this path.
                showToast(errMsg);
            }
        });
    }

    /** 上传图片 */
    private void uploadImage(String imagePath) {
        // The compressed file is uploaded through ImageUploader with the "aieffect" argument, and
        // the returned URL goes to processRemoteImage, which runs the effect; an upload error
        // shows its message and closes the loader.
        ImageUploader.uploadImage(this, imagePath, "aieffect", true, new SaveListener() {
            @Override
            public void onSaveStart() {
                LoadingDialog.show(ImageEffectActivity.this, getString(R.string.dialog_effect_loading));
            }

            @Override
            public void onSaveSuccess(String url) {
                processRemoteImage(url);
            }

            @Override
            public void onSaveError(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 发送远程url地址的图片
     *
     * @param imageUrl 远程图片地址
     */
    private void processRemoteImage(String imageUrl) {
        // All work runs on the IO thread: the original is fetched from the remote URL, the URL and
        // the three option fields are posted synchronously to the effect endpoint, and the
        // StringEntity's data string is parsed a second time according to mType, because each
        // effect family returns a different JSON shape or a bare base64 image. Any exception
        // inside the try ends in the error dialog.
        ThreadManager.getIO().execute(() -> {
            if (!TextUtils.isEmpty(imageUrl)) {
                try {
                    // The original used for comparison is loaded from the uploaded URL, not from
                    // the local file.
                    originalBitmap = ImageUtil.getBitmap(ImageEffectActivity.this, imageUrl);
                    Map<String, String> map = new HashMap<>();
                    map.put("imageUrl", imageUrl);
                    map.put("effectType", this.mType);
                    map.put("effectOption", this.effectOption);
                    map.put("action_type", this.actionType);
                    String response = ResponseChecker.checkResponse(
                            new HttpUtil().doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiEffectUrl), map));
                    StringEntity entity = GsonUtil.gsonToBean(response, StringEntity.class);
                    if (entity != null) {
                        // Body anime and segmentation share one nested reply: a status code of 200
                        // and a non-empty body.data.imageURL are required, and the result image is
                        // then downloaded from that URL.
                        if (mType.equals("TYPE_IMAGE_EFFECT_PEOPLE_ANIME") ||
                                mType.equals("TYPE_IMAGE_EFFECT_IMAGE_SEG")) {
                            // 人像动漫化 或 图像分割
                            AiBodyAnimeEntity animeEntity = GsonUtil.gsonToBean(entity.getData(), AiBodyAnimeEntity.class);
                            if (animeEntity.getStatusCode() == 200 && animeEntity.getBody() != null && animeEntity.getBody().getData() != null &&
                                    !TextUtils.isEmpty(animeEntity.getBody().getData().getImageURL())) {
                                try {
                                    resultBitmap = ImageUtil.getBitmap(ImageEffectActivity.this, animeEntity.getBody().getData().getImageURL());
                                    if (resultBitmap != null) {
                                        // For segmentation the result is drawn over a new bitmap
                                        // filled with the app background color, so transparent
                                        // areas show that color on screen; only this copy is
                                        // displayed, while resultBitmap keeps the unfilled image
                                        // that the save action writes.
                                        if (mType.equals("TYPE_IMAGE_EFFECT_IMAGE_SEG")) {
                                            // 图像分割结果铺上背景色
                                            Bitmap bgBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                                            Canvas canvas = new Canvas(bgBitmap);
                                            canvas.drawColor(getResources().getColor(R.color.app_bg));
                                            canvas.drawBitmap(resultBitmap, 0, 0, new Paint());
                                            showResult(originalBitmap, bgBitmap);
                                        } else {
                                            showResult(originalBitmap, resultBitmap);
                                        }
                                        showToast(getString(R.string.toast_ai_image_effect_success));
                                    }
                                } catch (Exception e) {
                                    showErrorDialog();
                                    e.printStackTrace();
                                }
                            } else {
                                showErrorDialog();
                            }
                        } else if (mType.equals("TYPE_IMAGE_EFFECT_AI_CUT")) {
                            // AI抠图
                            BodySegDebugResponseEntity.DataBean dataBean = GsonUtil.gsonToBean(
                                    entity.getData(), BodySegDebugResponseEntity.DataBean.class);
                            // AI cut returns the foreground as a base64 string inside a DataBean;
                            // like segmentation it is displayed over the background color while
                            // resultBitmap keeps the bare foreground.
                            if (dataBean != null && dataBean.getForeground() != null) {
                                resultBitmap = BitmapUtil.string2Bitmap(dataBean.getForeground());
                                if (resultBitmap != null) {
                                    // 抠图结果铺上背景色
                                    Bitmap bgBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                                    Canvas canvas = new Canvas(bgBitmap);
                                    canvas.drawColor(getResources().getColor(R.color.app_bg));
                                    canvas.drawBitmap(resultBitmap, 0, 0, new Paint());
                                    showResult(originalBitmap, bgBitmap);
                                    showToast(getString(R.string.toast_ai_image_effect_success));
                                }
                            } else {
                                showErrorDialog();
                            }
                        } else if (mType.equals("TYPE_IMAGE_EFFECT_OPEN_EYES")) {
                            // 睁眼
                            resultBitmap = BitmapUtil.string2Bitmap(entity.getData());
                            // Open-eyes returns the result image directly as the data string, with
                            // no nested JSON to parse.
                            if (originalBitmap != null && resultBitmap != null) {
                                showResult(originalBitmap, resultBitmap);
                                showToast(getString(R.string.toast_ai_image_effect_success));
                            } else {
                                showErrorDialog();
                            }
                        } else {
                            // 其他AI功能
                            AiEffectEntity effectEntity = GsonUtil.gsonToBean(entity.getData(), AiEffectEntity.class);
                            // When parsing as AiEffectEntity yields null, only the face effect
                            // type is tried again as AiEffectFaceEntity: an error code of 0 with a
                            // non-null result is copied into a new AiEffectEntity so the shared
                            // code below can use it; other types stay null and reach the toast at
                            // the end.
                            if (effectEntity == null) {
                                // 返回值不一致的处理
                                if (mType.equals("TYPE_IMAGE_EFFECT_PEOPLE_FACE")) {
                                    // 人脸特效
                                    AiEffectFaceEntity faceEntity = GsonUtil.gsonToBean(
                                            entity.getData(), AiEffectFaceEntity.class);
                                    if (faceEntity != null && faceEntity.getError_code() == 0 && faceEntity.getResult() != null) {
                                        effectEntity = new AiEffectEntity();
                                        effectEntity.setLog_id(String.valueOf(faceEntity.getLog_id()));
                                        effectEntity.setImage(faceEntity.getResult().getImage());
                                    }
                                }
                            } else {
                                // 返回值一致特殊处理
                                if (mType.equals("TYPE_IMAGE_POWER_MOIRE")) {
                                    // 图像去摩尔纹
                                    effectEntity.setImage(effectEntity.getImage_processed());
                                }
                                // Denoise returns its image in result, and moire removal, just
                                // above, in image_processed; copying either into image lets the
                                // shared check below handle all types the same way.
                                if (mType.equals("TYPE_IMAGE_POWER_NOISE")) {
                                    // 图像去噪
                                    effectEntity.setImage(effectEntity.getResult());
                                }
                            }
                            if (effectEntity != null && effectEntity.getImage() != null) {
                                resultBitmap = BitmapUtil.string2Bitmap(effectEntity.getImage());
                                if (originalBitmap != null && resultBitmap != null) {
                                    showResult(originalBitmap, resultBitmap);
                                    showToast(getString(R.string.toast_ai_image_effect_success));
                                } else {
                                    showErrorDialog();
                                }
                            } else {
                                // With no image, the raw data string itself is shown as the toast,
                                // which also closes the loader.
                                showToast(entity.getData());
                            }
                        }
                    } else {
                        showErrorDialog();
                    }
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                }
            } else {
                // An empty URL from the uploader ends with the upload-error toast.
                showToast(getString(R.string.toast_upload_image_error));
            }
        });
    }

    /**
     * 发送图片转 base64 进行测试
     *
     * @param imagePath 本地图片路径
     */
    private void processBaiduImage(String imagePath) {
        // Reached only outside release mode for default-routed types. The server is first asked,
        // with the effect fields but no image, for a request description made of a target URL, a
        // header list and a form field list; the request is then built and sent from the device,
        // and a failed or unusable reply falls back to uploadImage with the same file.
        ThreadManager.getIO().execute(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("effectType", mType);
            map.put("effectOption", this.effectOption);
            map.put("action_type", this.actionType);
            HttpUtil httpUtil = new HttpUtil();
            String response = ResponseChecker.checkResponse(
                    httpUtil.doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiEffectDebugUrl), map));
            BaiDuAiDebugEntity entity = GsonUtil.gsonToBean(response, BaiDuAiDebugEntity.class);
            if (entity != null) {
                try {
                    originalBitmap = ImageUtil.getBitmap(ImageEffectActivity.this, imagePath);
                    Map<String, String> headersMap = new HashMap<>();
                    Map<String, String> formDataMap = new HashMap<>();
                    // Headers are copied pair by pair; a repeated key keeps its last value because
                    // HashMap.put replaces the earlier one.
                    for (int i = 0; i < entity.getData().getHeaders().size(); i++) {
                        headersMap.put(entity.getData().getHeaders().get(i).getKey(),
                                entity.getData().getHeaders().get(i).getValue());
                    }
                    for (int i = 0; i < entity.getData().getFormData().size(); i++) {
                        // For the "image" field the server's value is used as a prefix and the
                        // base64 of the original bitmap is appended to it; every other field is
                        // copied as given.
                        if ("image".equals(entity.getData().getFormData().get(i).getKey())) {
                            String base64String = entity.getData().getFormData().get(i).getValue() + BitmapUtil.bitmap2Base64(originalBitmap);
                            formDataMap.put("image", base64String);
                        } else {
                            formDataMap.put(entity.getData().getFormData().get(i).getKey(),
                                    entity.getData().getFormData().get(i).getValue());
                        }
                    }
                    // This second post goes to the URL from the description, not to a signed app
                    // URL, carrying the copied headers and form data.
                    String result = httpUtil.doSyncPost(entity.getData().getRequestUrl(), headersMap, formDataMap);
                    BaiDuAiEffectDebugResponseEntity effectEntity = null;
                    // Face effect and AI cut replies are rebuilt into a
                    // BaiDuAiEffectDebugResponseEntity so one check below covers every type; other
                    // types parse into it directly.
                    if (mType.equals("TYPE_IMAGE_EFFECT_PEOPLE_FACE")) {
                        // 人脸特效
                        BaiDuAiFaceEffectDebugResponseEntity responseEntity = GsonUtil.gsonToBean(
                                result, BaiDuAiFaceEffectDebugResponseEntity.class);
                        if (responseEntity != null) {
                            // This errno is answered with a request to use a non-cartoon face
                            // image, and the method stops without the upload fallback.
                            if (responseEntity.getErrno() == 222214) {
                                showToast("请使用非卡通的人脸图像");
                                return;
                            }
                            if (responseEntity.getErrno() == 0 && responseEntity.getData() != null &&
                                    responseEntity.getData().getResult() != null) {
                                effectEntity = new BaiDuAiEffectDebugResponseEntity();
                                effectEntity.setErrno(responseEntity.getErrno());
                                BaiDuAiEffectDebugResponseEntity.DataBean dataBean = new BaiDuAiEffectDebugResponseEntity.DataBean();
                                dataBean.setImage(responseEntity.getData().getResult().getImage());
                                effectEntity.setData(dataBean);
                            }
                        }
                    } else if (mType.equals("TYPE_IMAGE_EFFECT_AI_CUT")) {
                        // AI 抠图
                        BodySegDebugResponseEntity segEntity = GsonUtil.gsonToBean(
                                result, BodySegDebugResponseEntity.class);
                        if (segEntity != null && segEntity.getData() != null && segEntity.getData().getForeground() != null) {
                            effectEntity = new BaiDuAiEffectDebugResponseEntity();
                            effectEntity.setErrno(segEntity.getErrno());
                            BaiDuAiEffectDebugResponseEntity.DataBean dataBean = new BaiDuAiEffectDebugResponseEntity.DataBean();
                            dataBean.setImage(segEntity.getData().getForeground());
                            effectEntity.setData(dataBean);
                        }
                    } else {
                        effectEntity = GsonUtil.gsonToBean(result, BaiDuAiEffectDebugResponseEntity.class);
                    }
                    // Fallback rule: a missing entity, a non-zero errno, or no image in any of
                    // image, result and image_processed sends the file to the upload path instead,
                    // which shows its own loading dialog and result.
                    if (effectEntity == null || effectEntity.getErrno() != 0 || (effectEntity.getData().getImage() == null &&
                            effectEntity.getData().getResult() == null && effectEntity.getData().getImage_processed() == null)) {
                        // 处理失败，改为上传图片处理
                        uploadImage(imagePath);
                        return;
                    }
                    // The first non-null of image, result and image_processed is decoded, checked
                    // in that order.
                    if (effectEntity.getData().getImage() != null) {
                        resultBitmap = BitmapUtil.string2Bitmap(effectEntity.getData().getImage());
                    } else if (effectEntity.getData().getResult() != null) {
                        resultBitmap = BitmapUtil.string2Bitmap(effectEntity.getData().getResult());
                    } else {
                        resultBitmap = BitmapUtil.string2Bitmap(effectEntity.getData().getImage_processed());
                    }
                    if (originalBitmap == null || resultBitmap == null) {
                        showToast(getString(R.string.toast_ai_image_effect_error));
                        return;
                    }
                    // AI cut is displayed over the background color, the same way as in
                    // processRemoteImage.
                    if (mType.equals("TYPE_IMAGE_EFFECT_AI_CUT")) {
                        // 抠图结果铺上背景色
                        Bitmap bgBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                        Canvas canvas = new Canvas(bgBitmap);
                        canvas.drawColor(getResources().getColor(R.color.app_bg));
                        canvas.drawBitmap(resultBitmap, 0, 0, new Paint());
                        showResult(originalBitmap, bgBitmap);
                    } else {
                        showResult(originalBitmap, resultBitmap);
                    }
                    showToast(getString(R.string.toast_ai_image_effect_success));
                } catch (Exception e) {
                    // Any exception here, including a failed bitmap load, also falls back to the
                    // upload path rather than the error dialog.
                    e.printStackTrace();
                    uploadImage(imagePath);
                }
            } else {
                // On this path the error dialog appears only when the description reply itself
                // fails to parse.
                showErrorDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_image_ai_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // Home goes through onBackPressed so the usual back handling applies.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_save) {
                // 保存图片
                if (resultBitmap != null) {
                    // Saving runs on the IO thread; with no result yet, the error dialog appears
                    // instead.
                    ThreadManager.getIO().execute(() -> {
                        String savePath;
                        boolean isSuccess;
                        // Segmentation and AI cut always save as PNG; other types save as PNG when
                        // MediaHelper.isPng says the input is PNG and as JPEG at quality 100
                        // otherwise, named by FileUtils.generateFileName inside the preferred save
                        // folder.
                        if (mType.equals("TYPE_IMAGE_EFFECT_AI_CUT") ||
                                mType.equals("TYPE_IMAGE_EFFECT_IMAGE_SEG")) {
                            savePath = SavePathPrefs.getSaveImagePath() + "/" + FileUtils.generateFileName() + ".png";
                            isSuccess = BitmapUtil.saveBitmapFile(resultBitmap, savePath, Bitmap.CompressFormat.PNG, 100);
                        } else {
                            if (MediaHelper.isPng(imagePath)) {
                                savePath = SavePathPrefs.getSaveImagePath() + "/" + FileUtils.generateFileName() + ".png";
                                isSuccess = BitmapUtil.saveBitmapFile(resultBitmap, savePath, Bitmap.CompressFormat.PNG, 100);
                            } else {
                                savePath = SavePathPrefs.getSaveImagePath() + "/" + FileUtils.generateFileName() + ".jpg";
                                isSuccess = BitmapUtil.saveBitmapFile(resultBitmap, savePath, Bitmap.CompressFormat.JPEG, 100);
                            }
                        }
                        if (isSuccess) {
                            // The media scan registers the new file with the system media store
                            // before the success dialog is shown on the UI thread.
                            MediaHelper.scanFiles(ImageEffectActivity.this, new String[]{savePath}, null);
                            runOnUiThread(() ->
                                    new DialogHelper().showBackHomeDialog(ImageEffectActivity.this,
                                            String.format(getString(R.string.dialog_save_image_success), savePath),
                                            new ButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    // The first button opens RecordActivity without
                                                    // finishing this screen; the second has no action of
                                                    // its own.
                                                    RecordActivity.start(ImageEffectActivity.this);
                                                    return false;
                                                }
                                            },
                                            new ButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    return false;
                                                }
                                            })
                            );
                        } else {
                            showToast(getString(R.string.toast_save_image_error));
                        }
                    });
                } else {
                    showErrorDialog();
                }
            }
        }
        // Every menu item is reported as handled, including items not matched above.
        return true;
    }

    /**
     * 显示提示信息并关闭加载框
     *
     * @param msg 提示信息，为空时只关闭加载框
     */
    private void showToast(String msg) {
        // Work is posted to the UI thread, so worker threads can call this directly. The loading
        // dialog is dismissed in every case, which is why a toast also ends each processing path.
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(MApplication.getInstance(), msg);
            }
            LoadingDialog.dismiss();
        });
    }

    /** 显示结果 */
    private void showResult(Bitmap beforeBitmap, Bitmap afterBitmap) {
        // The comparison view is sized to the original's aspect ratio inside its current size
        // using the smaller scale factor; e.g. a 1080x1200 view and a 2000x1000 image give
        // min(0.54, 1.2) = 0.54, so the view becomes 1080x540.
        runOnUiThread(() -> {
            if (beforeBitmap == null || afterBitmap == null) {
                showToast(getString(R.string.toast_ai_image_effect_error));
                return;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) effectView.getLayoutParams();
            int containerWidth = effectView.getWidth();
            int containerHeight = effectView.getHeight();
            int imageWidth = beforeBitmap.getWidth();
            int imageHeight = beforeBitmap.getHeight();
            // 计算缩放比例（匹配外框）
            float scale = Math.min(
                    containerWidth / (float) imageWidth,
                    containerHeight / (float) imageHeight
            );
            params.width = (int) (imageWidth * scale);
            params.height = (int) (imageHeight * scale);
            effectView.setLayoutParams(params);
            effectView.setArrowVisible(true);
            effectView.setDelimiterColor(Color.WHITE);
            effectView.setDrawableLeft(new BitmapDrawable(getResources(), beforeBitmap));
            // Upscaling returns a result larger than the original, so for the slider only it is
            // scaled back to the original's width and height; afterView still gets the full-size
            // result.
            if (mType.equals("TYPE_IMAGE_POWER_BIGGER")) {
                // 放大后的结果缩放到原图尺寸再对比
                Bitmap bitmap = BitmapUtil.scaleBitmap2WidthAndHeight(afterBitmap, imageWidth, imageHeight);
                effectView.setDrawableRight(new BitmapDrawable(getResources(), bitmap));
            } else {
                effectView.setDrawableRight(new BitmapDrawable(getResources(), afterBitmap));
            }
            // preView and afterView are filled here too, so panels 0 and 2 already hold the images
            // before showPanel(1) opens the comparison.
            ImageUtil.loadImage(preView, beforeBitmap);
            ImageUtil.loadImage(afterView, afterBitmap);
            showPanel(1);
        });
    }

    /**
     * 切换面板
     *
     * @param type 0：原图，1：对比，2：结果图
     */
    private void showPanel(int type) {
        // All three strokes are reset before the null check, so without a result every tab loses
        // its highlight and only the error dialog appears.
        beforeLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        compareLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        afterLayout.setStrokeColor(getResources().getColor(R.color.layout_bg));
        if (originalBitmap == null || resultBitmap == null) {
            showErrorDialog();
            return;
        }
        // A type outside 0 to 2 leaves the views as they were with no tab highlighted.
        switch (type) {
            case 0:
                // 仅显示原图像
                preView.setVisibility(View.VISIBLE);
                effectView.setVisibility(View.INVISIBLE);
                afterView.setVisibility(View.INVISIBLE);
                ImageUtil.loadImage(preView, originalBitmap);
                beforeLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 1:
                // 显示对比图
                preView.setVisibility(View.INVISIBLE);
                effectView.setVisibility(View.VISIBLE);
                afterView.setVisibility(View.INVISIBLE);
                compareLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
            case 2:
                // 显示处理后的图片
                preView.setVisibility(View.INVISIBLE);
                effectView.setVisibility(View.INVISIBLE);
                afterView.setVisibility(View.VISIBLE);
                ImageUtil.loadImage(afterView, resultBitmap);
                afterLayout.setStrokeColor(getResources().getColor(R.color.blue_108ee9));
                break;
        }
    }

    /** 显示异常 */
    private void showErrorDialog() {
        // Posted to the UI thread, and the loading dialog is closed first. The dialog cannot be
        // cancelled, so one of its buttons must be used.
        runOnUiThread(() -> {
            LoadingDialog.dismiss();
            DialogBuilder dialog = DialogBuilder.build(ImageEffectActivity.this)
                    .setTitle(getString(R.string.dialog_title_tip))
                    .setCancelable(false);
            // VIP users can close the screen or retry, which reruns startProcessing from
            // compression with the same type and options; non-VIP users get an upgrade prompt
            // whose buttons both finish this screen, the ok button after opening OpenVipActivity.
            if (UserSession.isVip()) {
                dialog.setMessage(getString(R.string.toast_ai_image_effect_error))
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
                                startProcessing();
                                return false;
                            }
                        })
                        .show();
            } else {
                dialog.setMessage(getString(R.string.toast_image_effect_pro_tip))
                        .setOkButton(R.string.settings_open_vip)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                OpenVipActivity.start(ImageEffectActivity.this);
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
        });
    }
}
