/*
 * Turns a photo path passed in the intent into an ID-style portrait at the pixel size described by
 * a JSON parameter. The image is compressed, a body pose is detected and used to crop the head and
 * shoulders to the requested aspect ratio, and the crop is segmented and scaled to exactly pxWidth
 * by pxHeight. getData reads the size parameters and starts compressImage, whose callback picks
 * processBodyLocal or processBodyRemote by the flag set in initView. Both pipelines work on an IO
 * thread and hand the result to applyColorEffect on the UI thread, which shows the single photo
 * over the chosen background and asynchronously builds the tiled multi-photo sheet. The shared
 * fields currentBitmap, borderColor and multipleResultBitmap feed the save menu, which writes a
 * JPEG locally at density 72 or uploads it and downloads a copy for density 300.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;
import listener.InputListener;
import listener.ItemClickListener;

import waitdialog.DialogBuilder;
import waitdialog.InputDialog;
import waitdialog.ListDialog;
import waitdialog.LoadingDialog;

import app.listener.BitmapListener;
import app.listener.ConfirmListener;
import app.listener.SaveListener;
import app.listener.TaskListener;

import netrequest.AiEffectApi;
import netrequest.StartupRequests;

import app.config.DialogHelper;
import app.config.ImageUploader;
import app.config.SavePathPrefs;
import app.config.SettingsPrefs;
import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.task.TileBitmapTask;

import app.util.CacheDirUtil;
import app.util.DownloadHelper;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.ToastUtil;

import label.LabelOptions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.BodyPoseDebugResponseEntity;
import com.lcw.imagebeautify.entity.BodySegTypeEntity;
import com.lcw.imagebeautify.entity.StringEntity;
import com.lcw.imagebeautify.view.MyRadioGroup;
import com.watermark.androidwm_light.WatermarkBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.DisplayUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Per-photo state lives in instance fields that are written from both the IO thread and the UI
 * thread; the pose, segmentation and tiling work runs on ThreadManager.getIO() and posts its view
 * updates back through runOnUiThread.
 */
public class ImageBodySegActivity
        extends IBActivity {

    /**
     * Path of the uncompressed source photo taken from the IMAGE_PATH extra; only the compressed
     * copy made by compressImage is fed to the pipelines.
     */
    private String imagePath;
    /**
     * segmentedBitmap is the pipeline result scaled to pxWidth by pxHeight; beautifiedBitmap
     * caches the beautify response so later toggles skip the request; currentBitmap points at
     * whichever of those two is shown; multipleResultBitmap is the latest tiled sheet from
     * TileBitmapTask.
     */
    private Bitmap currentBitmap, segmentedBitmap, beautifiedBitmap, multipleResultBitmap;
    /**
     * -8 and -9 act as markers rather than colors: applyColorEffect and saveImage map -8 to the
     * blue gradient and -9 to the red one, and treat any other value as an ARGB color. Blue is the
     * default, and each new segmentation result resets the value to -8.
     */
    private int borderColor = -8;
    private LinearLayout multipleContentLayout;
    private ImageView multipleImageView;
    private PressedImageView resultImageView;
    private ProgressDialog progressDialog;
    /**
     * False only when the SettingsPrefs value "PARAMS_AI_EFFECT_TYPE" equals "debug";
     * compressImage reads this flag to choose between processBodyRemote and processBodyLocal.
     */
    private boolean useLocalProcessing;
    /**
     * Parsed from the BODY_SEG_PARAM JSON; pxWidth and pxHeight set the crop aspect ratio, the
     * final scale and the preview size, while the mm and dpi values are only displayed.
     */
    private BodySegTypeEntity bodySegType;

    /**
     * Shared by both pipelines: processBodyLocal calls detectBodyPose and segmentBodyRemote, and
     * processBodyRemote calls getBodyPose and segmentBody.
     */
    AiEffectApi aiProcessor = new AiEffectApi();

    /**
     * params must be JSON for BodySegTypeEntity. getData finishes the new activity when that extra
     * is empty or when imagePath does not name an existing file.
     */
    public static void start(Activity activity, String imagePath, String params) {
        Intent intent = new Intent(activity, ImageBodySegActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        intent.putExtra("BODY_SEG_PARAM", params);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.main_card_people_photo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //首先判断是什么方式去处理证件照  本地处理还是远程处理
        if ("debug".equals(SettingsPrefs.getParam("PARAMS_AI_EFFECT_TYPE"))) {
            //远程处理证件照
            useLocalProcessing = false;
        } else {
            //本地处理证件照
            useLocalProcessing = true;
        }

        // Single-photo preview; getData resizes it from bodySegType, and applyColorEffect sets
        // both its image and its background.
        resultImageView = findViewById(R.id.iv_image_body_seg);

        multipleContentLayout = findViewById(R.id.fl_image_body_seg_content);
        multipleImageView = findViewById(R.id.iv_image_body_seg_multiple);

        //这个方法监听了证件照展示类型   一寸照 single   多寸照 multiple
        ((MyRadioGroup) findViewById(R.id.rg_type_body_seg)).setOnCheckedChangeListener(new MyRadioGroup.OnRadioCheckedListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup checkedGroup, int checkedId) {
                // Switches between the single preview and the tiled sheet. INVISIBLE keeps each
                // view's space in the layout, so the toggle does not shift surrounding controls.
                // Any other checked id is ignored.
                switch (checkedId) {
                    case R.id.rb_type_body_seg_single: // 一寸照
                        // 隐藏多寸照布局，显示单寸照布局
                        resultImageView.setVisibility(View.VISIBLE);
                        multipleContentLayout.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rb_type_body_seg_multiple: // 多寸照
                        // 显示多寸照布局，隐藏单寸照布局
                        resultImageView.setVisibility(View.INVISIBLE);
                        multipleContentLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        //这个方法监听了美颜选择框
        CheckBox beautifyCheckBox = findViewById(R.id.cb_body_seg_beautify);
        // Beautify toggle: checking it swaps the displayed photo for a server-beautified version,
        // which is fetched once and then cached; unchecking it restores the plain segmentation.
        beautifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before any segmentation exists, the box is forced back to unchecked. The nested
                // callback sees false, calls setChecked(false) on a box that is already unchecked,
                // and that call fires no further event, so there is no loop.
                if (segmentedBitmap == null) {
                    beautifyCheckBox.setChecked(false);
                } else {
                    if (isChecked) {
                        // A cached result is reused, so only the first check after segmentation
                        // makes a network request.
                        if (beautifiedBitmap != null) {
                            currentBitmap = beautifiedBitmap;
                            applyColorEffect(currentBitmap, borderColor);
                        } else {
                            LoadingDialog.show(ImageBodySegActivity.this, getString(R.string.dialog_loading));

                            Map<String, String> map = new HashMap<>();
                            // The request always sends segmentedBitmap, never the already
                            // beautified image, so beautifying does not stack on repeated toggles.
                            map.put("image", BitmapUtil.bitmap2Base64(segmentedBitmap));

                            HttpUtil httpUtil = new HttpUtil();
                            String url = SignedUrlBuilder.buildSignedUrl(ApiUrls.bodyBeautifyUrl);
                            httpUtil.doPost(url, map, new StringCallBack() {
                                @Override
                                public void onSuccess(String jsonData) {
                                    LoadingDialog.dismiss();
                                    StringEntity entity = GsonUtil.gsonToBean(jsonData, StringEntity.class);
                                    if (entity != null) {
                                        // Only code 200 decodes data into a bitmap; any other code
                                        // shows the server message. An unparseable response gives
                                        // a null entity and leaves the box checked with the photo
                                        // unchanged.
                                        if (entity.getCode() == 200) {
                                            beautifiedBitmap = BitmapUtil.string2Bitmap(entity.getData());
                                            currentBitmap = beautifiedBitmap;
                                            applyColorEffect(currentBitmap, borderColor);
                                        } else {
                                            ToastUtil.showMessage(MApplication.getInstance(), entity.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    ToastUtil.showMessage(MApplication.getInstance(), msg);
                                    LoadingDialog.dismiss();
                                }
                            });
                        }
                    } else {
                        // Unchecking keeps beautifiedBitmap cached, so re-checking later restores
                        // it without another request.
                        currentBitmap = segmentedBitmap;
                        applyColorEffect(currentBitmap, borderColor);
                    }
                }
            }
        });

        //这个方法监听了自定义背景
        findViewById(R.id.tv_body_seg_color_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 opens a color picker and position 1 asks for a hex string; both write
                // borderColor as a plain ARGB value, which is never -8 or -9 from these paths
                // except by explicit input.
                ListDialog.show(ImageBodySegActivity.this, getString(R.string.image_long_jigsaw_border_color_title), Arrays.asList(new CharSequence[]{getString(R.string.image_long_jigsaw_border_color_auto), getString(R.string.image_long_jigsaw_border_color_hand)}), new ItemClickListener() {
                    @Override
                    public void onItemSelected(String text, int position) {

                        if (position == 0) {
                            new top.defaults.colorpicker.ColorPickerPopup.Builder(ImageBodySegActivity.this)
                                    .initialColor(Color.WHITE)
                                    .enableBrightness(true)
                                    .enableAlpha(false)
                                    .okTitle(getString(R.string.dialog_ok))
                                    .cancelTitle(getString(R.string.dialog_cancel))
                                    .showIndicator(true)
                                    .showValue(false)
                                    .build()
                                    .show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                        @Override
                                        public void onColorPicked(int nowColor) {
                                            // The background is set directly as well as through
                                            // applyColorEffect, because applyColorEffect returns
                                            // early when currentBitmap is still null and would
                                            // leave the preview unchanged.
                                            borderColor = nowColor;
                                            resultImageView.setBackgroundColor(borderColor);
                                            applyColorEffect(currentBitmap, borderColor);
                                        }
                                    });
                        } else if (position == 1) {
                            InputDialog inputDialog = InputDialog.show(ImageBodySegActivity.this, getString(R.string.image_long_jigsaw_border_color_hand), getString(R.string.dialog_border_color_describe), getString(R.string.dialog_ok), getString(R.string.dialog_cancel));
                            inputDialog.setOnOkButtonClickListener(new InputListener() {
                                @Override
                                public boolean onInput(com.kongzue.dialog.util.BaseDialog baseDialog, View v, String inputText) {
                                    // Empty input falls through to return false without touching
                                    // borderColor. Text without a leading '#' and text that fails
                                    // to parse both show the error toast and return true.
                                    if (!TextUtils.isEmpty(inputText)) {
                                        if (!inputText.startsWith("#")) {
                                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_border_color_error));
                                            return true;
                                        }
                                        try {
                                            // Color.parseColor accepts #RRGGBB and #AARRGGBB; the
                                            // '#' check above rejects its named-color forms, and a
                                            // malformed hex string throws
                                            // IllegalArgumentException, which the catch turns into
                                            // the error toast.
                                            borderColor = Color.parseColor(inputText);
                                            resultImageView.setBackgroundColor(borderColor);
                                            applyColorEffect(currentBitmap, borderColor);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_border_color_error));
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });
            }
        });

        //这个方法监听了预设背景  蓝色
        findViewById(R.id.tv_body_seg_color_blue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 蓝色
                borderColor = -8;
                // Only the -8 and -9 presets get a gradient in preview and on save. The *_1 and
                // white presets below store a resolved resource color and therefore render as a
                // flat fill.
                applyColorEffect(currentBitmap, borderColor);
            }
        });

        //这个方法监听了预设背景  红色
        findViewById(R.id.tv_body_seg_color_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 红色
                borderColor = -9;
                applyColorEffect(currentBitmap, borderColor);
            }
        });

        //这个方法监听了预设背景  蓝色
        findViewById(R.id.tv_body_seg_color_blue_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 蓝色
                borderColor = getResources().getColor(R.color.body_seg_color_blue);
                // getColor resolves the resource to an ARGB int, so this choice takes the
                // ColorDrawable branch in applyColorEffect and the drawColor branch in saveImage.
                applyColorEffect(currentBitmap, borderColor);
            }
        });

        //这个方法监听了预设背景  红色
        findViewById(R.id.tv_body_seg_color_red_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 红色
                borderColor = getResources().getColor(R.color.body_seg_color_red);
                applyColorEffect(currentBitmap, borderColor);
            }
        });

        //这个方法监听了预设背景  白色
        findViewById(R.id.tv_body_seg_color_white).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 白色
                borderColor = getResources().getColor(R.color.body_seg_color_white);
                applyColorEffect(currentBitmap, borderColor);
            }
        });

        // Created once and reused: compression onStart shows it; it is dismissed by compression
        // onError, showSuccessToast, showErrorDialog, or the no-usable-body dialog path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_effect_loading));

        //设置沉浸式状态栏
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {


        // Read before the params check but only used after both checks below pass.
        imagePath = getIntent().getStringExtra("IMAGE_PATH");

        // 获取证件照的相关参数
        String params = getIntent().getStringExtra("BODY_SEG_PARAM");
        // Without size parameters the screen cannot crop or scale, so it finishes and returns
        // before bodySegType is dereferenced.
        if (!TextUtils.isEmpty(params)) {
            // 获取证件照的相关参数
            bodySegType = GsonUtil.gsonToBean(params, BodySegTypeEntity.class);

            // 显示证件照的相关信息
            TextView tvSizeMm = findViewById(R.id.tv_body_seg_mm_size);
            TextView tvSizePx = findViewById(R.id.tv_body_seg_px_size);
            TextView tvSizeDpi = findViewById(R.id.tv_body_seg_dpi_size);

            //显示证件照的尺寸
            tvSizeMm.setText(String.format(getString(R.string.body_seg_mm), bodySegType.mmWidth, bodySegType.mmHeight));
            // Pixel and dpi labels come from the same entity that later drives cropping and
            // scaling, so the labels match the saved output size.
            tvSizePx.setText(String.format(getString(R.string.body_seg_px), bodySegType.pxWidth, bodySegType.pxHeight));
            tvSizeDpi.setText(String.format(getString(R.string.body_seg_dpi), bodySegType.dpiValue));
        } else {
            finish();
            return;
        }

        // 更新单寸照显示，根据图片尺寸进行预览调整
        RelativeLayout.LayoutParams singularImagePara = (RelativeLayout.LayoutParams) resultImageView.getLayoutParams();
        // Small formats are enlarged five times and others twice before px2dip. For example,
        // pxWidth 295 and pxHeight 413 satisfy both tests and use px2dip of 1475 and 2065, while a
        // 600-pixel width takes the doubling branch.
        if (bodySegType.pxWidth < 500 && bodySegType.pxHeight <= 500) {
            singularImagePara.width = DisplayUtil.px2dip(ImageBodySegActivity.this, (bodySegType.pxWidth * 5));
            singularImagePara.height = DisplayUtil.px2dip(ImageBodySegActivity.this, (bodySegType.pxHeight * 5));
        } else {
            singularImagePara.width = DisplayUtil.px2dip(ImageBodySegActivity.this, (bodySegType.pxWidth * 2));
            singularImagePara.height = DisplayUtil.px2dip(ImageBodySegActivity.this, (bodySegType.pxHeight * 2));
        }

        resultImageView.setLayoutParams(singularImagePara);

        // Processing starts only for an existing file; otherwise the activity finishes with no
        // dialog.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            compressImage();
        } else {
            finish();
        }

    }


    //压缩图片
    private void compressImage() {
        // The compressed copy is written to the cache directory and passed on in onSuccess. Files
        // at or below the ignoreBy(4096) size threshold are not recompressed.
        Luban.with(this)
                .load(imagePath)//传人要压缩的图片
                .ignoreBy(4096)//忽略不压缩图片的大小
                .setTargetDir(CacheDirUtil.getCacheDirPath())//设置压缩后图片的保存路径
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false excludes empty paths and .gif files from compression;
                        // the check is case-insensitive because the path is lowercased first.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                //设置压缩监听
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // The progress dialog stays up through compression, pose detection and
                        // segmentation; showLoadingMessage only changes its text.
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Receives the compressed file and dispatches it once, based on the flag
                        // fixed in initView.
                        if (useLocalProcessing) {
                            //从本地处理证件照
                            processBodyLocal(file.getAbsolutePath());
                        } else {
                            //从网络处理证件照
                            processBodyRemote(file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On compression failure the dialog closes with no message. currentBitmap
                        // stays null, so the save menu item returns early.
                        progressDialog.dismiss();
                    }
                }).launch();
    }

    /**
     * Cuts a head-and-shoulders box from the pose keypoints, then trims it to the pxWidth:pxHeight
     * ratio. It returns null when the face and neck are not detected confidently, and both callers
     * treat null as "no usable person".
     */
    private Bitmap cropToPose(Bitmap bitmap, BodyPoseDebugResponseEntity.DataBean.PersonInfoBean personInfo) {

        BodyPoseDebugResponseEntity.DataBean.PersonInfoBean.BodyPartsBean bodyPartsBean = personInfo.getBody_parts();
        // All six of eyes, nose, mouth corners and neck must score at least 0.60; one low score
        // rejects the photo. Shoulder and top-of-head scores are not checked.
        if (bodyPartsBean.getLeft_eye().getScore() < 0.60 || bodyPartsBean.getRight_eye().getScore() < 0.60 || bodyPartsBean.getNose().getScore() < 0.60 || bodyPartsBean.getLeft_mouth_corner().getScore() < 0.60 || bodyPartsBean.getRight_mouth_corner().getScore() < 0.60 || bodyPartsBean.getNeck().getScore() < 0.60) {
            return null;
        }

        // Fixed 200-pixel margin added above top_head so the crop leaves room over the hair.
        int limitHeadLength = 200;//  身体头顶到脖颈之间的边界会加上一条高度为limitHeight的长度

        //  计算肩宽
        int shoulderWidth = (int) (bodyPartsBean.getLeft_shoulder().getX() - bodyPartsBean.getRight_shoulder().getX());

        //  开始截取图片
        int x = (int) bodyPartsBean.getNose().getX() - (shoulderWidth / 2);
        // The box is centered on the nose and is one shoulder width wide; clamping the left edge
        // to 0 keeps createBitmap from receiving a negative x.
        x = Math.max(x, 0);
        // Same clamp for the top edge after lifting it by the head margin.
        int y = (int) (bodyPartsBean.getTop_head().getY() - limitHeadLength);
        y = Math.max(y, 0);
        int width = shoulderWidth;
        // The bottom edge is the lower of the two shoulders (larger y), measured from the clamped
        // top edge.
        int height = (int) Math.max(bodyPartsBean.getRight_shoulder().getY(), bodyPartsBean.getLeft_shoulder().getY()) - y;

        // These clamps shrink the box so that x plus width and y plus height stay inside the
        // source bitmap, which Bitmap.createBitmap requires.
        if (x + width > bitmap.getWidth()) {
            width = bitmap.getWidth() - x;
        }
        if (y + height > bitmap.getHeight()) {
            height = bitmap.getHeight() - y;
        }

        // The first crop replaces the local bitmap; width and height now describe this
        // intermediate image.
        bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

        /*
         * 按证件照的宽高比裁剪图片
         * */
        int outputX = bodySegType.pxWidth, outputY = bodySegType.pxHeight;
        // Target width-to-height ratio from the requested output; the second crop matches it so
        // the final scale does not distort the face.
        float aspectRatio = outputX / (float) outputY;
        float cropWidth = width;
        float cropHeight = height;

        float diffX = 0.0F;
        float diffY = 0.0F;

        // Example: a 400 by 650 box for a 295 by 413 target gives ratios 0.615 against 0.714, so
        // the else branch computes newHeight 400 / 0.714 = 560 and diffY 90.
        if (cropWidth / cropHeight > aspectRatio) {
            // bitmap利用高度进行适配，裁掉左右一部分
            float newWidth = aspectRatio * cropHeight;
            diffX = (cropWidth - newWidth) / 2.0F;
            cropWidth = newWidth;
        } else {
            // bitmap利用宽度进行适配，裁掉上方一部分
            float newHeight = cropWidth / aspectRatio;
            // The whole excess height is removed from the top, keeping the shoulders on the bottom
            // edge, whereas excess width is split evenly between left and right.
            diffY = cropHeight - newHeight;
            cropHeight = newHeight;
        }
        // Float offsets and sizes are truncated to int, so the result can be a pixel short of the
        // exact ratio; the later scale to pxWidth by pxHeight absorbs that.
        return Bitmap.createBitmap(bitmap, (int) diffX, (int) diffY, (int) cropWidth, (int) cropHeight);
    }

    /**
     * 开始ai抠图（本地处理）
     */
    private void processBodyLocal(String compressedImagePath) {
        // Pipeline run on an IO thread: load the compressed file, detect the pose, crop, segment,
        // scale, and post the result. Every UI change goes through runOnUiThread or a helper that
        // posts itself.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads the compressed copy, not imagePath.
                    Bitmap originalBitmap = ImageUtil.getBitmap(ImageBodySegActivity.this, compressedImagePath);   //获得原始图片
                    showLoadingMessage(getString(R.string.toast_ai_image_body_seg_loading_pose));

                    BodyPoseDebugResponseEntity.DataBean.PersonInfoBean personInfo = aiProcessor.detectBodyPose(originalBitmap);
                    // A null pose goes straight to showErrorDialog; this path has no further
                    // fallback.
                    if (personInfo != null) {
                        // A null crop means the keypoint confidence test failed, which takes the
                        // dialog branch below that finishes the activity.
                        originalBitmap = cropToPose(originalBitmap, personInfo);
                        if (originalBitmap != null) {
                            showLoadingMessage(getString(R.string.toast_ai_image_body_seg_loading_seg));

                            Bitmap outputBitmap = aiProcessor.segmentBodyRemote(originalBitmap);
                            if (outputBitmap != null) {
                                // Scaling to the exact requested pixels makes segmentedBitmap the
                                // size that saveImage later writes for the single-photo options.
                                segmentedBitmap = BitmapUtil.scaleBitmap2WidthAndHeight(outputBitmap, bodySegType.pxWidth, bodySegType.pxHeight);
                                currentBitmap = segmentedBitmap;

                                //结构放入主线程
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSuccessToast(getString(R.string.toast_ai_image_body_seg_success));
                                        // Reset to blue for every new result, so a color picked
                                        // before segmentation finished is replaced here.
                                        borderColor = -8;
                                        applyColorEffect(currentBitmap, borderColor);

                                    }
                                });
                            } else {
                                // Segmentation returning null is handled like a missing pose.
                                showErrorDialog();
                            }
                        } else {
                            //结构放入主线程
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog must be closed before the tip dialog,
                                    // because showErrorDialog is not used on this path.
                                    progressDialog.dismiss();
                                    DialogBuilder
                                            .show(ImageBodySegActivity.this, getString(R.string.dialog_title_tip), getString(R.string.dialog_ai_image_body_seg_error_body))
                                            .setCancelable(false)
                                            .setOkButton(R.string.dialog_btn_ok)
                                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                                @Override
                                                public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                                    // With no confident face and neck there is nothing
                                                    // to retry, so confirming closes the screen.
                                                    finish();
                                                    return false;
                                                }
                                            });
                                }
                            });


                        }
                    } else {
                        showErrorDialog();
                    }
                } catch (Exception e) {
                    // showErrorDialog posts itself to the UI thread, so it can be called here from
                    // the IO thread.
                    showErrorDialog();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 开始ai抠图（远程）
     */
    private void processBodyRemote(String compressedImagePath) {
        // Same steps as processBodyLocal with the other pair of API calls. Here a missing pose, a
        // null segmentation or any exception falls back to processBodyLocal when
        // UserSession.isVip() is true, and goes to showErrorDialog otherwise.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap originalBitmap = ImageUtil.getBitmap(ImageBodySegActivity.this, compressedImagePath);
                    showLoadingMessage(getString(R.string.toast_ai_image_body_seg_loading_pose));

                    // Pose detection uses getBodyPose here; a null result is handled in the final
                    // else branch.
                    BodyPoseDebugResponseEntity.DataBean.PersonInfoBean personInfo = aiProcessor.getBodyPose(originalBitmap);
                    if (personInfo != null) {
                        originalBitmap = cropToPose(originalBitmap, personInfo);
                        if (originalBitmap != null) {
                            showLoadingMessage(getString(R.string.toast_ai_image_body_seg_loading_seg));
                            // Segmentation uses segmentBody here; a null result triggers the
                            // fallback below.
                            Bitmap outputBitmap = aiProcessor.segmentBody(originalBitmap);
                            if (outputBitmap != null) {
                                segmentedBitmap = BitmapUtil.scaleBitmap2WidthAndHeight(outputBitmap, bodySegType.pxWidth, bodySegType.pxHeight);
                                currentBitmap = segmentedBitmap;

                                //结构放入主线程
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSuccessToast(getString(R.string.toast_ai_image_body_seg_success));
                                        borderColor = -8;
                                        applyColorEffect(currentBitmap, borderColor);
                                    }
                                });

                            } else {

                                // The fallback submits a new IO task that starts again from the
                                // compressed file. The progress dialog stays open, and its text is
                                // reset by the local run.
                                if (UserSession.isVip()) {
                                    processBodyLocal(compressedImagePath);
                                } else {
                                    showErrorDialog();
                                }


                            }
                        } else {
                            //结构放入主线程
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    DialogBuilder
                                            .show(ImageBodySegActivity.this, getString(R.string.dialog_title_tip), getString(R.string.dialog_ai_image_body_seg_error_body))
                                            .setCancelable(false)
                                            .setOkButton(R.string.dialog_btn_ok)
                                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                                @Override
                                                public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                                    finish();
                                                    return false;
                                                }
                                            });
                                }
                            });


                        }
                    } else {

                        // Same fallback for a missing pose. The no-confident-face case above has
                        // no fallback and always ends the activity.
                        if (UserSession.isVip()) {
                            processBodyLocal(compressedImagePath);
                        } else {
                            showErrorDialog();
                        }

                    }
                } catch (Exception e) {
                    // Exceptions from loading, detection, cropping or segmentation all reach this
                    // fallback.
                    if (UserSession.isVip()) {
                        processBodyLocal(compressedImagePath);
                    } else {
                        showErrorDialog();
                    }


                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 生成多寸照
     *
     * @param bitmap 处理好的一寸照
     */
    private void applyColorEffect(final Bitmap bitmap, int borderColor) {
        // Does nothing before a segmentation exists, so color buttons pressed early only change
        // borderColor.
        if (bitmap == null) {
            return;
        }

        /*
         * 设置多寸照预览及类型
         * */
        WatermarkBuilder
                .create(ImageBodySegActivity.this, bitmap)
                .setLabel(new LabelOptions(getString(R.string.app_name))
                        .setTextColor(getResources().getColor(R.color.text_content))//文本颜色
                        .setAlpha(100)//水印透明度
                        .setShadowRadius(45.0)//阴影深度
                        .setTextSize(12.0))
                .setTileMode(true)
                .getWatermark()
                .setToImageView(resultImageView);

        // 根据选择的边框颜色更新预览背景
        if (borderColor == -8) {
            // The two markers map to drawables; any other value becomes a flat ColorDrawable. The
            // borderColor parameter shadows the field, so callers decide which value is drawn.
            resultImageView.setBackground(getResources().getDrawable(R.drawable.body_seg_bg_blue));
        } else if (borderColor == -9) {
            resultImageView.setBackground(getResources().getDrawable(R.drawable.body_seg_bg_red));
        } else {
            resultImageView.setBackground(new ColorDrawable(borderColor));
        }

        //开始子线程处理图片
        ThreadManager.getIO().execute(new TileBitmapTask(bitmap, borderColor, new BitmapListener() {
            @Override
            public void onBitmapReady(Bitmap imageBitmap) {
                //结构放入主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The save menu later writes the bitmap stored here for the multi-photo
                        // options. Each applyColorEffect call starts a new task, and the one that
                        // finishes last sets this field and the preview.
                        multipleResultBitmap = imageBitmap;
                        WatermarkBuilder
                                .create(ImageBodySegActivity.this, imageBitmap)
                                .setLabel(new LabelOptions(getString(R.string.app_name))
                                        .setTextColor(getResources().getColor(R.color.text_content))//文本颜色
                                        .setAlpha(100)//水印透明度
                                        .setShadowRadius(45.0)//阴影深度
                                        .setTextSize(20.0))
                                .setTileMode(true)
                                .getWatermark()
                                .setToImageView(multipleImageView);
                    }
                });
            }

            @Override
            public void onBitmapError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message from the task is ignored and a fixed error string is shown
                        // instead; multipleResultBitmap keeps its previous value.
                        ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_save_image_error));
                    }
                });
            }
        }));

    }

    /**
     * 显示失败弹出框
     */
    private void showErrorDialog() {
        //结构放入主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message and buttons depend on UserSession.isVip(): those users get a
                // data-error message with one button, others get an upgrade prompt. Every button
                // finishes the activity, and setCancelable(false) prevents leaving by dismissing
                // the dialog.
                progressDialog.dismiss();
                DialogBuilder dialogBuilder = DialogBuilder
                        .build(ImageBodySegActivity.this)
                        .setTitle(getString(R.string.dialog_title_tip))
                        .setCancelable(false);
                if (UserSession.isVip()) {
                    dialogBuilder
                            .setMessage(getString(R.string.toast_ai_image_body_seg_data_error))
                            .setOkButton(R.string.dialog_btn_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                    finish();
                                    return false;
                                }
                            })
                            .show();
                } else {
                    dialogBuilder
                            .setMessage(getString(R.string.toast_body_seg_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                    // The upgrade screen opens first, then this screen finishes,
                                    // so returning from it does not come back here.
                                    OpenVipActivity.start(ImageBodySegActivity.this);
                                    finish();
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.dialog_btn_cancel)
                            .setOnCancelButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                    finish();
                                    return false;
                                }
                            })
                            .show();
                }
            }
        });

    }

    /**
     * 更新小弹框
     *
     * @param msgText 内容
     */
    private void showLoadingMessage(final String msgText) {
        //结构放入主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the text changes; the dialog stays open across pipeline stages.
                progressDialog.setMessage(msgText);
            }
        });
    }

    /**
     * 成功提示
     *
     * @param msgText 内容
     */
    private void showSuccessToast(final String msgText) {
        //结构放入主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing the progress dialog here marks the successful end of either pipeline.
                progressDialog.dismiss();
                ToastUtil.showToast(MApplication.getInstance(), msgText);
            }
        });
    }


    /**
     * 开始保存图片
     *
     * @param bitmap     传入的图片
     * @param density    像素数
     * @param isOriginal 是否是原始照（true 多寸照  false 单寸照）
     */
    private void saveImage(final Bitmap bitmap, final int density, final boolean isOriginal) {

        //开始子线程处理图片
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // isOriginal true writes the tiled sheet unchanged. false draws the single photo
                // over its background at full size first, because the segmented bitmap itself does
                // not include that background.
                final Bitmap newBitmap;
                if (isOriginal) {
                    newBitmap = bitmap;
                } else {
                    /*
                     * 为单寸照绘制背景
                     * */
                    newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // 创建Canvas对象，在新图片上绘制
                    Canvas canvas = new Canvas(newBitmap);

                    // 创建Paint对象，并设置渐变效果
                    Paint paint = new Paint();
                    // The -8 and -9 markers become a diagonal gradient from the blue or red
                    // resource color to white; other values use a flat fill.
                    if (borderColor == -8) {
                        int[] colors = {MApplication.getInstance().getResources().getColor(R.color.body_seg_color_blue), Color.WHITE};
                        // The gradient runs from the top-left to the bottom-right corner. Every
                        // point of the rectangle drawn below projects inside that span, so the
                        // MIRROR mode never repeats.
                        Shader shader = new LinearGradient(0, 0, bitmap.getWidth(), bitmap.getHeight(), colors, null, Shader.TileMode.MIRROR);
                        paint.setShader(shader);
                        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
                    } else if (borderColor == -9) {
                        int[] colors = {MApplication.getInstance().getResources().getColor(R.color.body_seg_color_red), Color.WHITE};
                        Shader shader = new LinearGradient(0, 0, bitmap.getWidth(), bitmap.getHeight(), colors, null, Shader.TileMode.MIRROR);
                        paint.setShader(shader);
                        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
                    } else {
                        // drawColor fills the canvas with the ARGB value stored from the picker,
                        // the hex input or a resource preset.
                        canvas.drawColor(borderColor);
                    }

                    // 将目标图片绘制到Canvas上，覆盖背景
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                }


                // The first copy always goes to the cache directory under a generated name, and
                // both save branches start from this file.
                String path = CacheDirUtil.getCacheDirPath() + File.separator + FileUtils.generateFileName() + ".jpeg"; //原图输出
                // JPEG at quality 100; if writing fails, only a toast is shown.
                if (BitmapUtil.saveBitmapFile(newBitmap, path, Bitmap.CompressFormat.JPEG, 100)) {    //先保存到本地
                    // Density 72 is saved by copying the cache file and rescanning media. Any
                    // other density, which the menu only ever passes as 300, goes through
                    // saveWithDensity.
                    if (density == 72) {
                        //本地保存图片
                        String outPutPath = SavePathPrefs.getSaveImagePath() + File.separator + FileUtils.generateFileName() + ".jpeg";
                        // The copy in the user's save directory is the visible result; the cache
                        // file stays where it was.
                        FileUtils.copyFile(new File(path), new File(outPutPath));
                        //刷新文件夹
                        MediaHelper.scanFiles(ImageBodySegActivity.this, new String[]{outPutPath}, null);
                        //弹出交互弹出框（放入主线程）
                        runOnUiThread(() -> new DialogHelper().showBackHomeDialog(ImageBodySegActivity.this, String.format(getString(R.string.dialog_save_image_success), outPutPath), new ButtonClickListener() {
                                    @Override
                                    public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                        // One dialog button opens RecordActivity; the other
                                        // returns false without doing anything.
                                        RecordActivity.start(ImageBodySegActivity.this);
                                        return false;
                                    }
                                },
                                new ButtonClickListener() {
                                    @Override
                                    public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                        return false;
                                    }
                                }));
                    } else {
                        // Runs on the IO thread; saveWithDensity starts the upload and handles its
                        // result through SaveListener callbacks.
                        saveWithDensity(path, density);
                    }
                } else {
                    //结构放入主线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_save_image_error));
                        }
                    });
                }
            }
        });
    }

    /**
     * 进行照片保存
     *
     * @param filePath 原始照片
     * @param density  像素
     */
    private void saveWithDensity(String filePath, int density) {
        //上传到网络服务器
        ImageUploader.uploadScaledImage(this, filePath, "bodyseg", new SaveListener() {
            @Override
            public void onSaveStart() {
                LoadingDialog.show(ImageBodySegActivity.this, getString(R.string.dialog_loading));
            }

            @Override
            public void onSaveSuccess(String url) {
                // Keeps the URL up to the first '?' and replaces the query with a density request;
                // for example "a.jpg?token=t" with density 300 becomes
                // "a.jpg?imageMogr2/density/300".
                String newUrl = url.substring(0, url.indexOf("?")) + "?imageMogr2/density/" + density;

                // 创建要保存的文件 File 对象
                String savePath = SavePathPrefs.getSaveImagePath() + File.separator + FileUtils.generateFileName() + ".jpeg";
                File saveFile = new File(savePath);

                // 下载文件到本地磁盘
                DownloadHelper.downloadFile(newUrl, saveFile, new TaskListener() {
                    @Override
                    public void onTaskFinish() {
                        // The downloaded file goes to the same user save directory as the
                        // 72-density path and is rescanned the same way.
                        String filePath = saveFile.getAbsolutePath();
                        LoadingDialog.dismiss();
                        //刷新文件夹
                        MediaHelper.scanFiles(ImageBodySegActivity.this, new String[]{filePath}, null);
                        //弹出交互弹出框
                        new DialogHelper().showBackHomeDialog(ImageBodySegActivity.this, String.format(getString(R.string.dialog_save_image_success), filePath), new ButtonClickListener() {
                                    @Override
                                    public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                        RecordActivity.start(ImageBodySegActivity.this);
                                        return false;
                                    }
                                },
                                new ButtonClickListener() {
                                    @Override
                                    public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                        return false;
                                    }
                                });
                    }

                    @Override
                    public void onTaskProgress(int progress) {
                    }

                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskError(String errorMsg) {
                        // A download error only closes the loading dialog and shows the message;
                        // the uploaded file and the cache copy are left as they are.
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(MApplication.getInstance(), errorMsg);
                    }
                });
            }

            @Override
            public void onSaveError(String msg) {
                // An upload failure ends the save without trying the local copy.
                LoadingDialog.dismiss();
                ToastUtil.showToast(MApplication.getInstance(), msg);
            }
        });
    }

    @Override
    protected int bindLayout() {
        // Layout that supplies every view id looked up in initView and getData.
        return R.layout.activity_image_body_seg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_ai_body_seg, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true for a null item marks it as handled without doing anything.
        if (item == null) {
            return true;
        }
        // 处理Toolbar上按钮的点击事件
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_help) {
            //跳转到系统默认浏览器
            Uri uri = Uri.parse(ApiUrls.faqUrl2);
            // Opens the help address in whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_save) {
            // Saving needs both the single photo and at least one finished tile sheet; until then
            // the menu item does nothing.
            if (currentBitmap == null || multipleResultBitmap == null) {
                return true;
            }

            //文件保存
            //选择保存的尺寸
            ListDialog.show(this, getString(R.string.dialog_menu_title), getResources().getStringArray(R.array.body_seg_save_items), new ItemClickListener() {
                @Override
                public void onItemSelected(String text, int index) {
                    // Users for whom UserSession.isVip() is false see a toast and the upgrade
                    // screen for every option, and login is never checked.
                    if (!UserSession.isVip()) {
                        ToastUtil.displayToast(MApplication.getInstance(), getString(R.string.toast_body_seg_pro_tip));
                        OpenVipActivity.start(ImageBodySegActivity.this);
                        return;
                    }
                    // The save runs only after verifyLogin confirms; the switch reads
                    // currentBitmap and multipleResultBitmap at that moment, so it picks up any
                    // later color or beautify change.
                    new StartupRequests().verifyLogin(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Indexes 0 and 1 save the single photo at 72 or 300, and indexes 2
                            // and 3 save the sheet at 72 or 300; any other index does nothing.
                            switch (index) {
                                case 0:
                                    //72像素  单寸照片保存
                                    saveImage(currentBitmap, 72, false);
                                    break;
                                case 1:
                                    //300像素  单寸照片保存
                                    saveImage(currentBitmap, 300, false);
                                    break;
                                case 2:
                                    //72像素  多寸照片保存
                                    saveImage(multipleResultBitmap, 72, true);
                                    break;
                                case 3:
                                    //300像素  多寸照片保存
                                    saveImage(multipleResultBitmap, 300, true);
                                    break;
                            }
                        }
                    });
                }
            });
        }
        // Every item, including unrecognised ones, is reported as handled.
        return true;
    }
}
