/*
 * Entry screen for image cutout: the user picks one of three cutout styles, sees a before/after
 * sample, then takes a photo or picks an image. The radio group sets styleName and mType and
 * reloads the sample through loadPreview. The camera and picker buttons read styleName and mType
 * at click time, and onActivityResult reads mType again when the camera returns. Both buttons
 * require login first. The camera path stores mType in AppConstants.cameraImageType before opening
 * the camera. The photo is read back from AppConstants.tempImagePath and routed to a follow-up
 * screen chosen by mType.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.UserSession;

import app.util.CameraLauncher;
import app.util.ToastUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.AppConstants;
import com.lcw.imagebeautify.view.MyRadioGroup;
import com.lcw.imagebeautify.view.SlideMaskView;

import java.io.File;
import java.util.List;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.SPUtil;

public class ImageSegPreActivity extends IBActivity {


    /**
     * Starts with the same values the rb_style_1 case sets, so the first preview and any action
     * taken before choosing a style use that style.
     */
    private String styleName = "万物抠图";
    private SlideMaskView previewView;
    /**
     * Type key, passed to the picker and effect screens and switched on in loadPreview and
     * onActivityResult.
     */
    private String mType = "TYPE_IMAGE_EFFECT_IMAGE_SEG";

    /**
     * 启动页面
     *
     * @param activity 跳转activity
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ImageSegPreActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_title_common);
        setSupportActionBar(toolbar);
        //显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        previewView = findViewById(R.id.smv_pre_view);
        MyRadioGroup styleGroup = findViewById(R.id.rg_type_cut);
        styleGroup.setOnCheckedChangeListener(new MyRadioGroup.OnRadioCheckedListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // An id outside the three cases changes nothing and does not reload the preview.
                switch (checkedId) {
                    case R.id.rb_style_1:
                        styleName = "万物抠图";
                        mType = "TYPE_IMAGE_EFFECT_IMAGE_SEG";
                        loadPreview();
                        break;
                    case R.id.rb_style_2:
                        styleName = "人像抠图";
                        mType = "TYPE_IMAGE_EFFECT_IMAGE_SEG_PERSON";
                        loadPreview();
                        break;
                    case R.id.rb_style_3:
                        styleName = "手动抠图";
                        mType = "TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND";
                        loadPreview();
                        break;
                }
            }
        });
        findViewById(R.id.tv_image_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the user goes to the login screen and the camera is not opened.
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(ImageSegPreActivity.this);
                    return;
                }
                // When the permission is already held, the camera opens directly. Otherwise it is
                // requested, and the grant callback repeats the same two steps.
                if (XXPermissions.isGrantedPermission(ImageSegPreActivity.this, Permission.CAMERA)) {
                    // Writes the type to shared static state before launching the camera, so it is
                    // in place by the time the camera returns.
                    AppConstants.cameraImageType = mType;
                    CameraLauncher.openCamera(ImageSegPreActivity.this);
                } else {
                    XXPermissions.with(ImageSegPreActivity.this).permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    AppConstants.cameraImageType = mType;
                                    CameraLauncher.openCamera(ImageSegPreActivity.this);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_camera_permission));
                                    // On denial, a toast explains the need and the permission
                                    // settings page opens with the denied list.
                                    XXPermissions.startPermissionActivity(ImageSegPreActivity.this, permissions);
                                }
                            });
                }
            }
        });
        findViewById(R.id.tv_image_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(ImageSegPreActivity.this);
                    return;
                }
                // The flag defaults to true, so the tip shows until the user confirms it once.
                // Confirming saves false and opens the picker. The cancel listener is null, so
                // cancelling opens nothing and the tip shows again on the next click.
                boolean showUserImageTip = (boolean) SPUtil.get(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", true);
                if (showUserImageTip) {
                    new DialogHelper().showConfirmDialog(ImageSegPreActivity.this,
                            getString(R.string.dialog_user_head_tip),
                            getString(R.string.dialog_download_copy_right_ok),
                            getString(R.string.dialog_download_copy_right_cancel),
                            new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    SPUtil.put(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", false);
                                    // The picker gets the style title and type key directly; it
                                    // does not use cameraImageType.
                                    MediaPickerActivity.startWithTitle(ImageSegPreActivity.this, styleName, mType);
                                    return false;
                                }
                            }, null);
                } else {
                    MediaPickerActivity.startWithTitle(ImageSegPreActivity.this, styleName, mType);
                }

            }
        });
        mImmersionBar.reset().statusBarDarkFont(false).titleBar(toolbar).navigationBarColor(R.color.app_bg).init();
    }

    /**
     * Runs on an IO thread: it decodes the "on" and "off" sample images for mType and sizes the
     * preview box. It then applies both to the view on the UI thread.
     */
    private void loadPreview() {
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                int onBitmapId=0, offBitmapId=0;
                switch (mType) {
                   // AI_CUT and IMAGE_SEG_PERSON fall through to the same ai_cut sample pair.
                   case "TYPE_IMAGE_EFFECT_AI_CUT":
                   case "TYPE_IMAGE_EFFECT_IMAGE_SEG_PERSON":
                       onBitmapId = R.mipmap.ai_cut1;
                       offBitmapId = R.mipmap.ai_cut2;
                       break;
                   case "TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND":
                       onBitmapId = R.mipmap.ai_cut_hand1;
                       offBitmapId = R.mipmap.ai_cut_hand2;
                       break;
                   case "TYPE_IMAGE_EFFECT_IMAGE_SEG":
                       onBitmapId = R.mipmap.image_seg_1;
                       offBitmapId = R.mipmap.image_seg_2;
                       break;
                }
                final BitmapDrawable left = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), onBitmapId));
                final BitmapDrawable right = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), offBitmapId));

                //设置preViewLayout的宽高 根据图片算出比例
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
                // These sizes are 0 before the view is laid out, which is why getData defers the
                // first call with previewView.post.
                int maxWidth = previewView.getWidth();
                int maxHeight = previewView.getHeight();

                // The box size always comes from image_seg_1, so every style shares one box.
                int realWidth = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.image_seg_1)).getBitmap().getWidth();
                int realHeight = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.image_seg_1)).getBitmap().getHeight();
                // Fits the sample inside the view while keeping its aspect ratio. Example: a
                // 1000x800 view and a 500x500 image give min(2.0, 1.6) = 1.6, so the box is
                // 800x800.
                float scale = Math.min(maxWidth / (1.0f * realWidth), maxHeight / (1.0f * realHeight));
                layoutParams.width = (int) (realWidth * scale);
                layoutParams.height = (int) (realHeight * scale);

                // The view changes are posted to the main thread because views must only be
                // touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previewView.setLayoutParams(layoutParams);
                        previewView.setDrawableLeft(left);
                        previewView.setDrawableRight(right);
                        previewView.setArrowVisible(true);
                        previewView.setDelimiterColor(Color.WHITE);
                    }
                });
            }
        });


    }

    @Override
    protected void getData() {
        // finish() only schedules closing, and the lines below still run; mType starts non-empty,
        // so this branch does not trigger on a normal launch.
        if (TextUtils.isEmpty(mType)) {
            finish();
        }
        previewView.setVisibility(View.VISIBLE);
        // Deferring the load until after layout gives loadPreview a non-zero width and height to
        // scale against.
        previewView.post(new Runnable() {
            @Override
            public void run() {
                loadPreview();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is handled, and only when the captured file exists at
        // the shared temp path.
        if (resultCode == Activity.RESULT_OK) {
            String path = AppConstants.tempImagePath;
            if (new File(path).exists()) {
                // FACE_REENACT goes to the video effect screen and the hand style to the manual
                // cutout screen, which gets no type key. Every other type goes to the general
                // effect screen with mType.
                if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(mType)) {
                    Image2VideoEffectActivity.start(ImageSegPreActivity.this, styleName, path,mType);
                }else if("TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND".equals(mType)){
                    ImageSegHandActivity.start(ImageSegPreActivity.this, styleName, path);
                } else {
                    ImageEffectActivity.startEffect(ImageSegPreActivity.this, styleName, path, mType);
                }
            }
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_effect_cut_pre;
    }

}
