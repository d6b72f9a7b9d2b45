/*
 * Lets the user pick a photo size preset, shows its millimetre, pixel and DPI figures, and passes
 * the chosen preset as JSON to either the camera flow or the media picker. initView fills the
 * preset map and wires the radio group, camera and picker buttons. getData, posted to the mask
 * view, sizes the before/after preview and resets the selection to the first preset. selectedType
 * and typeEntities are shared state, and every launch path serializes
 * typeEntities.get(selectedType). Camera results come back through onActivityResult, which opens
 * ImageBodySegActivity with the image at AppConstants.tempImagePath.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;
import app.listener.SizeListener;
import app.config.DialogHelper;
import app.config.UserSession;
import app.util.CameraLauncher;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.AppConstants;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.dialog.BodySegCustomSizeDialog;
import com.lcw.imagebeautify.entity.BodySegTypeEntity;
import com.lcw.imagebeautify.view.MyRadioGroup;
import com.lcw.imagebeautify.view.SlideMaskView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

/**
 * 人像分割功能入口界面
 */
public class ImageBodySegPreActivity extends IBActivity {

    /**
     * Key into typeEntities. It must name a key present in the map, because refreshSizeLabels
     * dereferences the looked-up entity without a null check.
     */
    private String selectedType = "BODY_SEG_TYPE_1";

    private TextView mmSizeText;

    private TextView pxSizeText;

    private TextView dpiSizeText;

    private SlideMaskView maskView;

    /**
     * Filled with the fixed presets in initView. The onSize callback adds or overwrites the
     * "BODY_SEG_TYPE_CUSTOM" entry each time the custom dialog is confirmed.
     */
    Map<String,BodySegTypeEntity> typeEntities = new HashMap<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ImageBodySegPreActivity.class));
    }

    @Override
    protected void initView() {
        final Toolbar tl_actionBar = findViewById(R.id.tl_actionBar);
        tl_actionBar.setTitle(R.string.main_card_people_photo);
        setSupportActionBar(tl_actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mmSizeText = findViewById(R.id.tv_body_seg_mm_size);
        pxSizeText = findViewById(R.id.tv_body_seg_px_size);
        dpiSizeText = findViewById(R.id.tv_body_seg_dpi_size);
        maskView = findViewById(R.id.smv_pre_view);

        MyRadioGroup rg_type_photo = findViewById(R.id.rg_type_photo);

        // Cleared first so a repeated initView leaves only the presets and drops any earlier
        // custom entry.
        typeEntities.clear();
        // Constructor arguments follow the order used by the custom entry: millimetre width and
        // height, pixel width and height, then DPI. For example, 295 px at 300 DPI is 295*25.4/300
        // ≈ 24.98 mm, listed as 25.
        typeEntities.put("BODY_SEG_TYPE_1",new BodySegTypeEntity(25,35,295,413,300));
        typeEntities.put("BODY_SEG_TYPE_2",new BodySegTypeEntity(35,49,413,579,300));
        typeEntities.put("BODY_SEG_TYPE_WORK",new BodySegTypeEntity(25,35,295,413,300));
        typeEntities.put("BODY_SEG_TYPE_TEACHER",new BodySegTypeEntity(32,43,377,507,300));
        typeEntities.put("BODY_SEG_TYPE_PC",new BodySegTypeEntity(33,48,144,192,300));
        typeEntities.put("BODY_SEG_TYPE_ENGLISH",new BodySegTypeEntity(33,48,389,566,300));
        typeEntities.put("BODY_SEG_TYPE_GWY",new BodySegTypeEntity(33,45,413,531,300));

        // Captured for the dialog's cancel callback, so the visible selection can fall back to the
        // first style.
        RadioButton defaultStyleButton = findViewById(R.id.rb_style_1);

        rg_type_photo.setOnCheckedChangeListener(new MyRadioGroup.OnRadioCheckedListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_style_1:
                        selectedType = "BODY_SEG_TYPE_1";
                        refreshSizeLabels();
                        break;
                    case R.id.rb_style_2:
                        selectedType = "BODY_SEG_TYPE_2";
                        refreshSizeLabels();
                        break;
                    case R.id.rb_style_3:
                        selectedType = "BODY_SEG_TYPE_WORK";
                        refreshSizeLabels();
                        break;
                    case R.id.rb_style_4:
                        selectedType = "BODY_SEG_TYPE_TEACHER";
                        refreshSizeLabels();
                        break;
                    case R.id.rb_style_5:
                        selectedType = "BODY_SEG_TYPE_PC";
                        refreshSizeLabels();
                        break;
                    case R.id.rb_style_6:
                        selectedType = "BODY_SEG_TYPE_ENGLISH";
                        refreshSizeLabels();
                        break;
                    case R.id.rb_style_7:
                        selectedType = "BODY_SEG_TYPE_GWY";
                        refreshSizeLabels();
                        break;
                    case R.id.rb_style_8:
                        // For the eighth button, selectedType is not changed here. It changes only
                        // when the dialog reports a size, so the previous preset stays active
                        // until then.
                        BodySegCustomSizeDialog dialog = new BodySegCustomSizeDialog(ImageBodySegPreActivity.this,new SizeListener() {
                            @Override
                            public void onSize(int pxWidth,int pxHeight) {
                                selectedType = "BODY_SEG_TYPE_CUSTOM";
                                // Millimetres are derived from pixels at a fixed 300 DPI and
                                // truncated by the int cast. For example, 600 px gives
                                // 600*25.4/300 = 50.8, stored as 50.
                                typeEntities.put("BODY_SEG_TYPE_CUSTOM",new BodySegTypeEntity((int)(pxWidth*25.4/300),(int)(pxHeight*25.4/300),pxWidth,pxHeight,300));
                                refreshSizeLabels();
                            }

                            @Override
                            public void cancel() {
                                defaultStyleButton.setChecked(true);
                            }
                        });
                        dialog.show();
                        break;
                }
            }
        });

        //拍摄图片
        findViewById(R.id.tv_image_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both launch buttons stop here and open the login screen when there is no
                // session, so no camera or picker starts while logged out.
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(ImageBodySegPreActivity.this);
                    return;
                }
                //判断权限
                boolean hasPermission = XXPermissions.isGrantedPermission(ImageBodySegPreActivity.this, Permission.CAMERA);
                if (hasPermission) {
                    // The static image type is set just before each camera launch, on both the
                    // already-granted path and the newly-granted path.
                    AppConstants.cameraImageType = "TYPE_IMAGE_EFFECT_BODY_SEG";
                    CameraLauncher.openCamera(ImageBodySegPreActivity.this);
                } else {
                    XXPermissions.with(ImageBodySegPreActivity.this)
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    AppConstants.cameraImageType = "TYPE_IMAGE_EFFECT_BODY_SEG";
                                    CameraLauncher.openCamera(ImageBodySegPreActivity.this);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_camera_permission));
                                    // After the toast, the user is sent to the system permission
                                    // screen for the denied permissions. The camera is not opened
                                    // on this path.
                                    XXPermissions.startPermissionActivity(ImageBodySegPreActivity.this, permissions);
                                }
                            });
                }
            }
        });

        //选择图片
        findViewById(R.id.tv_image_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(ImageBodySegPreActivity.this);
                    return;
                }
                // The preference defaults to true, so the upload tip is shown until the user
                // confirms it once.
                final Boolean isOpen = (Boolean) SPUtil.get(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", true);
                if (isOpen) {
                    new DialogHelper().showConfirmDialog(ImageBodySegPreActivity.this, getString(R.string.dialog_user_head_tip), getString(R.string.dialog_download_copy_right_ok)
                            , getString(R.string.dialog_download_copy_right_cancel), new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View v) {
                                    // Writing false before launching the picker means later taps
                                    // skip the dialog and go straight to the else branch. The
                                    // cancel button is given a null listener, so cancelling
                                    // neither stores the flag nor opens the picker.
                                    SPUtil.put(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", false);
                                    // The preset is serialized at tap time, so it reflects the
                                    // selection current when the dialog is confirmed.
                                    MediaPickerActivity.startBodySeg(ImageBodySegPreActivity.this,GsonUtil.beanToGson(typeEntities.get(selectedType)));
                                    return false;
                                }
                            }, null);
                } else {
                    MediaPickerActivity.startBodySeg(ImageBodySegPreActivity.this,GsonUtil.beanToGson(typeEntities.get(selectedType)));
                }
            }
        });

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(tl_actionBar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * Reads the entity for selectedType and formats its millimetre size, pixel size and DPI into
     * the three labels using string resources.
     */
    private void refreshSizeLabels() {
        BodySegTypeEntity entity = typeEntities.get(selectedType);
        mmSizeText.setText(String.format(getString(R.string.body_seg_mm),entity.mmWidth,entity.mmHeight));
        pxSizeText.setText(String.format(getString(R.string.body_seg_px),entity.pxWidth,entity.pxHeight));
        dpiSizeText.setText(String.format(getString(R.string.body_seg_dpi),entity.dpiValue));
    }

    @Override
    protected void getData() {
        // Posted so the code runs after layout, when getWidth and getHeight return the measured
        // size instead of zero.
        maskView.post(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawableAfter = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.mipmap.seg1));
                BitmapDrawable drawableBefore = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.mipmap.seg2));

                //设置预览大小
                RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
                int width = maskView.getWidth(), height = maskView.getHeight();
                int picWidth = drawableAfter.getBitmap().getWidth(), picHeight = drawableBefore.getBitmap().getHeight();
                // Scales the image to fit inside the view while keeping its aspect ratio. For
                // example, a 1000x800 view and a 500x500 image give ratios 2.0 and 1.6; the
                // smaller one, 1.6, yields an 800x800 preview.
                float widthRatio = width / (1.0f * picWidth), heightRatio = height / (1.0f * picHeight);
                float minRatio = Math.min(widthRatio, heightRatio);
                layoutP.width = (int) (picWidth * minRatio);
                layoutP.height = (int) (picHeight * minRatio);
                maskView.setLayoutParams(layoutP);

                // The left drawable is the seg1 image and the right drawable is the seg2 image.
                maskView.setDrawableLeft(drawableAfter);
                maskView.setDrawableRight(drawableBefore);

                // The default is set here, after the preview is laid out, and this is the first
                // time the size labels are filled.
                selectedType = "BODY_SEG_TYPE_1";
                refreshSizeLabels();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK is treated as a camera result. The next screen opens
        // only if the temp image file exists; otherwise nothing happens.
        if (resultCode == RESULT_OK) {
            File file = new File(AppConstants.tempImagePath);
            if (file.exists()) {
                // The next screen receives the image path and the currently selected preset as
                // JSON.
                ImageBodySegActivity.start(ImageBodySegPreActivity.this,AppConstants.tempImagePath,GsonUtil.beanToGson(typeEntities.get(selectedType)));
            }
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_body_seg_pre;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_ai_body_seg, menu);
        // Hides the menu's second item. This relies on the inflated menu having at least two
        // items, otherwise getItem(1) fails.
        menu.getItem(1).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every selected item counts as handled and is not passed further.
        if (item != null) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                onBackPressed();
            } else {
                // Any item other than the home arrow opens ApiUrls.faqUrl2 in an external viewer
                // through an ACTION_VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.faqUrl2)));
            }
        }
        return true;
    }

}
