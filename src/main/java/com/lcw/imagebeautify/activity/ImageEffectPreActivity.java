/*
 * Previews one image effect, chosen by the "TYPE" string extra, and then lets a logged-in user
 * supply a photo by camera or album and sends it on to a processing screen. initView finds the
 * views and wires the two buttons. getData then reads the type and fills the title, the
 * description and either a looping muted video or a before/after SlideMaskView pair. getData uses
 * the views found in initView, so initView has to run first. mType links all three steps: the
 * camera path copies it into AppConstants.cameraImageType, the picker passes it to
 * MediaPickerActivity, and onActivityResult uses it to choose the next activity for the photo at
 * AppConstants.tempImagePath.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.UserSession;

import app.util.CameraLauncher;
import app.util.ToastUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.AppConstants;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.view.SlideMaskView;

import java.io.File;
import java.util.List;

import top.tordedor.foundation.utils.SPUtil;

/**
 * 图像特效预览页
 */
public class ImageEffectPreActivity extends IBActivity {

    /**
     * Puts the effect type under the "TYPE" extra that getData reads. A null or empty type makes
     * the activity finish at once, and an unknown non-empty type is shown and handled as
     * black-and-white.
     */
    public static void start(Activity activity, String type) {
        Intent intent = new Intent(activity, ImageEffectPreActivity.class);
        intent.putExtra("TYPE", type);
        activity.startActivity(intent);
    }

    /**
     * Only one of slideMaskView and videoView is visible after getData: the video for the three
     * animated types and the slide mask for every other type.
     */
    private SlideMaskView slideMaskView;
    private VideoView videoView;
    private TextView titleView;
    private TextView describeView;
    /**
     * Set from the intent in getData and possibly replaced by the black-and-white default inside
     * the posted layout callback. Both click handlers and onActivityResult read it later.
     */
    private String mType;

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_effect_pre;
    }

    /**
     * Only finds views and attaches listeners here; the title and description text, which the
     * picker later passes on, are filled in by getData.
     */
    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_title_common);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        slideMaskView = findViewById(R.id.smv_pre_view);
        videoView = findViewById(R.id.vv_pre_view);
        titleView = findViewById(R.id.tv_type_title);
        describeView = findViewById(R.id.tv_type_describe);
        // 拍照
        findViewById(R.id.tv_image_camera).setOnClickListener(v -> {
            // A logged-out user is sent to login, and the return skips the permission check, so no
            // camera permission prompt appears before login.
            if (!UserSession.isLoggedIn()){
                LoginActivity.start(ImageEffectPreActivity.this);
                return;
            }
            // Both the already-granted path and the onGranted callback store mType in the shared
            // static before opening the camera, so that field is set every time the camera is
            // launched from this screen.
            if (XXPermissions.isGrantedPermission(ImageEffectPreActivity.this, Manifest.permission.CAMERA)) {
                AppConstants.cameraImageType = mType;
                CameraLauncher.openCamera(ImageEffectPreActivity.this);
            } else {
                // Asks for CAMERA only; the camera opens from the callback, not from this click,
                // once the user grants it.
                XXPermissions.with(ImageEffectPreActivity.this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                AppConstants.cameraImageType = mType;
                                CameraLauncher.openCamera(ImageEffectPreActivity.this);
                            }
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_camera_permission));
                                XXPermissions.startPermissionActivity(ImageEffectPreActivity.this, permissions);
                            }
                        });
            }
        });
        // 从相册选择
        findViewById(R.id.tv_image_picker).setOnClickListener(v -> {
            if (!UserSession.isLoggedIn()){
                LoginActivity.start(ImageEffectPreActivity.this);
                return;
            }
            // The upload tip defaults to shown (true). Confirming stores false, so later clicks go
            // straight to the picker; the cancel listener is null, which leaves the flag true, so
            // the tip appears again next time.
            if ((boolean) SPUtil.get(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", true)) {
                new DialogHelper().showConfirmDialog(ImageEffectPreActivity.this,
                        getString(R.string.dialog_user_head_tip),
                        getString(R.string.dialog_download_copy_right_ok),
                        getString(R.string.dialog_download_copy_right_cancel),
                        new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View v) {
                                SPUtil.put(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", false);
                                // Passes the title text set by getData, so the picker screen shows
                                // the same effect name as this preview.
                                MediaPickerActivity.startWithTitle(ImageEffectPreActivity.this, titleView.getText().toString(), mType);
                                return false;
                            }
                        },
                        null);
            } else {
                MediaPickerActivity.startWithTitle(ImageEffectPreActivity.this, titleView.getText().toString(), mType);
            }
        });

        // Resets the immersion bar and styles the status bar with light text over the toolbar and
        // the app background colour on the navigation bar.
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        // Fills the preview from the intent type; it relies on the views that initView found.
        mType = getIntent().getStringExtra("TYPE");
        // The return stops the rest of setup, so the switch on mType further down never receives
        // null.
        if (TextUtils.isEmpty(mType)) { finish(); return; }
        if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(mType) ||
            "TYPE_IMAGE_EFFECT_3D".equals(mType) ||
            "TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND".equals(mType)) {
            // Face reenact, 3D and hand segmentation preview as video; the slide mask is hidden
            // for them.
            slideMaskView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            Uri uri;
            if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(mType)) {
                uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.main_card_face_reenact);
                titleView.setText(getString(R.string.main_card_face_reenact));
                describeView.setText(getString(R.string.main_card_face_reenact_describe2));
            } else if ("TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND".equals(mType)) {
                uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.main_card_image_seg_hand);
                titleView.setText(getString(R.string.main_card_image_seg_hand));
                describeView.setText(getString(R.string.main_card_image_seg_hand_describe2));
            } else {
                uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.main_card_3d);
                titleView.setText(getString(R.string.main_card_3d));
                describeView.setText(getString(R.string.main_card_3d_describe2));
            }
            // The else branch covers the 3D type, since only the three types checked above reach
            // this block.
            videoView.setVideoURI(uri);
            // Starts playback only after the player is prepared, then loops it with both channels
            // at zero volume so the preview plays silently on repeat.
            videoView.setOnPreparedListener(mp -> {
                mp.start();
                mp.setLooping(true);
                mp.setVolume(0F, 0F);
            });
        } else {
            videoView.setVisibility(View.GONE);
            slideMaskView.setVisibility(View.VISIBLE);
            // Posting delays this work until the view has been laid out. Before layout, getWidth
            // and getHeight return 0, which would make the scale 0 and collapse the view.
            slideMaskView.post(() -> {
                int leftResId, rightResId;
                // Maps each type to its title, description and a before (left) and after (right)
                // image shown on the two sides of the slider.
                switch (mType) {
                    case "TYPE_IMAGE_POWER_HD":
                        titleView.setText(getString(R.string.main_card_clear_plus));
                        describeView.setText(getString(R.string.main_card_clear_plus_describe2));
                        leftResId = R.mipmap.hd1;
                        rightResId = R.mipmap.hd2;
                        break;
                    case "TYPE_IMAGE_EFFECT_OPEN_EYES":
                        titleView.setText(getString(R.string.main_card_open_eyes));
                        describeView.setText(getString(R.string.main_card_open_eyes_describe2));
                        leftResId = R.mipmap.ai_open_eye_0;
                        rightResId = R.mipmap.ai_open_eye_1;
                        break;
                    case "TYPE_IMAGE_POWER_FOG":
                        titleView.setText(getString(R.string.main_card_clear_fog));
                        describeView.setText(getString(R.string.main_card_clear_fog_describe2));
                        leftResId = R.mipmap.fog1;
                        rightResId = R.mipmap.fog2;
                        break;
                    case "TYPE_IMAGE_POWER_REPAIR":
                        titleView.setText(getString(R.string.main_card_repair));
                        describeView.setText(getString(R.string.main_card_repair_describe2));
                        leftResId = R.mipmap.repair1;
                        rightResId = R.mipmap.repair2;
                        break;
                    case "TYPE_IMAGE_POWER_MOIRE":
                        titleView.setText(getString(R.string.main_card_moire));
                        describeView.setText(getString(R.string.main_card_moire_describe2));
                        leftResId = R.mipmap.moire;
                        // Moire uses the same image on both sides of the slider.
                        rightResId = R.mipmap.moire;
                        break;
                    case "TYPE_IMAGE_POWER_NOISE":
                        titleView.setText(getString(R.string.main_card_noise));
                        describeView.setText(getString(R.string.main_card_noise_describe2));
                        leftResId = R.mipmap.noise1;
                        rightResId = R.mipmap.noise2;
                        break;
                    case "TYPE_IMAGE_POWER_COMPARE":
                        titleView.setText(getString(R.string.main_card_compare_plus));
                        describeView.setText(getString(R.string.main_card_compare_plus_describe2));
                        leftResId = R.mipmap.compare1;
                        rightResId = R.mipmap.compare2;
                        break;
                    case "TYPE_IMAGE_POWER_COLOR":
                        titleView.setText(getString(R.string.main_card_color_plus));
                        describeView.setText(getString(R.string.main_card_color_plus_describe2));
                        leftResId = R.mipmap.color1;
                        rightResId = R.mipmap.color2;
                        break;
                    case "TYPE_IMAGE_EFFECT_FACE_SMILE":
                        titleView.setText(getString(R.string.main_card_face_smile));
                        describeView.setText(getString(R.string.main_card_face_smile_describe2));
                        leftResId = R.mipmap.smile1;
                        rightResId = R.mipmap.smile2;
                        break;
                    case "TYPE_IMAGE_EFFECT_PEOPLE_ANIME":
                        titleView.setText(getString(R.string.main_card_people_anime));
                        describeView.setText(getString(R.string.main_card_people_anime_describe2));
                        leftResId = R.mipmap.anime1;
                        rightResId = R.mipmap.anime2;
                        break;
                    case "TYPE_IMAGE_EFFECT_PEOPLE_FACE":
                        titleView.setText(getString(R.string.main_card_people_face));
                        describeView.setText(getString(R.string.main_card_people_face_describe2));
                        leftResId = R.mipmap.face1;
                        rightResId = R.mipmap.face2;
                        break;
                    case "TYPE_IMAGE_EFFECT_AI_CUT":
                        titleView.setText(getString(R.string.main_card_ai_cut));
                        describeView.setText(getString(R.string.main_card_ai_cut_describe2));
                        leftResId = R.mipmap.ai_cut1;
                        rightResId = R.mipmap.ai_cut2;
                        break;
                    case "TYPE_IMAGE_EFFECT_HAIR_STYLE":
                        titleView.setText(getString(R.string.main_card_hair_style));
                        describeView.setText(getString(R.string.main_card_hair_style_describe2));
                        leftResId = R.mipmap.icon_hair_style_7;
                        rightResId = R.mipmap.icon_hair_style_6;
                        break;
                    case "TYPE_IMAGE_EFFECT_IMAGE_SEG":
                        titleView.setText(getString(R.string.main_card_image_seg));
                        describeView.setText(getString(R.string.main_card_image_seg_describe2));
                        leftResId = R.mipmap.image_seg_1;
                        rightResId = R.mipmap.image_seg_2;
                        break;
                    case "TYPE_IMAGE_EFFECT_BODY_SEG":
                        titleView.setText(getString(R.string.main_card_people_photo));
                        describeView.setText(getString(R.string.main_card_people_photo_describe2));
                        // Body segmentation reuses the face images, with its own title and
                        // description.
                        leftResId = R.mipmap.face1;
                        rightResId = R.mipmap.face2;
                        break;
                    case "TYPE_IMAGE_EFFECT_BLACK_AND_WHITE":
                        titleView.setText(getString(R.string.main_card_black_and_white));
                        describeView.setText(getString(R.string.main_card_black_and_white_describe2));
                        leftResId = R.mipmap.img_photo_color_old;
                        rightResId = R.mipmap.img_photo_color_new;
                        break;
                    case "TYPE_IMAGE_EFFECT_JP_CARTOON":
                        titleView.setText(getString(R.string.main_card_jp_cartoon));
                        describeView.setText(getString(R.string.main_card_jp_cartoon_describe2));
                        leftResId = R.mipmap.jpcartoon_0;
                        rightResId = R.mipmap.jpcartoon_1;
                        break;
                    case "TYPE_IMAGE_POWER_BIGGER":
                        titleView.setText(getString(R.string.main_card_bigger_plus));
                        describeView.setText(getString(R.string.main_card_bigger_plus_describe2));
                        leftResId = R.mipmap.bigger1;
                        rightResId = R.mipmap.bigger2;
                        break;
                    case "TYPE_IMAGE_EFFECT_STYLE_TRANS":
                        titleView.setText(getString(R.string.main_card_style_trans));
                        describeView.setText(getString(R.string.main_card_style_trans_describe2));
                        leftResId = R.mipmap.img_photo_cartoon_face_old;
                        rightResId = R.mipmap.img_photo_cartoon_face_new;
                        break;
                    case "TYPE_IMAGE_EFFECT_IMAGE_HAIR_DYEING":
                        titleView.setText(getString(R.string.main_card_hair_dyeing));
                        describeView.setText(getString(R.string.main_card_hair_dyeing_describe2));
                        leftResId = R.mipmap.hair_dyeing1;
                        rightResId = R.mipmap.hair_dyeing2;
                        break;
                    default:
                        // An unknown type is rewritten to black-and-white, so onActivityResult and
                        // the picker receive that type. Because this runs inside post, mType keeps
                        // the original value until layout finishes.
                        mType = "TYPE_IMAGE_EFFECT_BLACK_AND_WHITE";
                        titleView.setText(getString(R.string.main_card_black_and_white));
                        describeView.setText(getString(R.string.main_card_black_and_white_describe2));
                        leftResId = R.mipmap.img_photo_color_old;
                        rightResId = R.mipmap.img_photo_color_new;
                        break;
                }

                // 加载图像并按比例适配视图大小
                BitmapDrawable drawableLeft = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), leftResId));
                BitmapDrawable drawableRight = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), rightResId));
                // The cast assumes the view sits in a RelativeLayout; the params are changed and
                // applied again below.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideMaskView.getLayoutParams();
                int containerWidth = slideMaskView.getWidth();
                int containerHeight = slideMaskView.getHeight();
                int elementWidth = drawableRight.getBitmap().getWidth();
                int elementHeight = drawableRight.getBitmap().getHeight();
                // Fits the image inside the container while keeping its aspect ratio. For example,
                // a 1080x1500 container and an 800x1000 image give min(1.35, 1.5) = 1.35, so the
                // view becomes 1080x1350. Only the right bitmap is measured, so the left one is
                // expected to have the same proportions.
                float scale = Math.min(containerWidth / (float) elementWidth, containerHeight / (float) elementHeight);
                layoutParams.width = (int) (elementWidth * scale);
                layoutParams.height = (int) (elementHeight * scale);
                slideMaskView.setLayoutParams(layoutParams);
                // The drawables are set after the resize so the slider draws at the fitted size.
                slideMaskView.setDrawableLeft(drawableLeft);
                slideMaskView.setDrawableRight(drawableRight);
                // Shows the drag arrow and a white divider line between the before and after
                // halves.
                slideMaskView.setArrowVisible(true);
                slideMaskView.setDelimiterColor(Color.WHITE);
            });
        }
    }

    /**
     * Reacts to any request code; only the result code and the existence of the temp file gate the
     * forwarding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // The photo path comes from the shared static and not from the result intent. If no file
        // exists there, nothing happens and the user stays on the preview.
        String path = AppConstants.tempImagePath;
        if (!new File(path).exists()) return;
        // The two image-to-video effects share one screen, and that screen receives the type to
        // tell them apart.
        if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(mType) || "TYPE_IMAGE_EFFECT_3D".equals(mType)) { // 表情驱动和3D图片
            Image2VideoEffectActivity.start(ImageEffectPreActivity.this, titleView.getText().toString(), path, mType);
        } else if ("TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND".equals(mType)) { // 手部分割
            // Hand segmentation gets the title and path but no type.
            ImageSegHandActivity.start(ImageEffectPreActivity.this, titleView.getText().toString(), path);
        } else if ("TYPE_IMAGE_EFFECT_JP_CARTOON".equals(mType)) { // 日漫风格
            // The Japanese cartoon, hair dyeing and hair style screens receive only the path.
            ImageJPCartoonActivity.start(ImageEffectPreActivity.this, path);
        } else if ("TYPE_IMAGE_EFFECT_IMAGE_HAIR_DYEING".equals(mType)) { // 染发
            ImageHairDyeingActivity.start(ImageEffectPreActivity.this, path);
        } else if ("TYPE_IMAGE_EFFECT_HAIR_STYLE".equals(mType)) { // 发型
            ImageHairStyleActivity.start(ImageEffectPreActivity.this, path);
        } else {
            // Every other type, including the black-and-white fallback, goes to the general effect
            // screen with the title, the path and the type.
            ImageEffectActivity.startEffect(ImageEffectPreActivity.this, titleView.getText().toString(), path, mType);
        }
    }

}
