/*
 * Collects a text prompt and one image for an AI image effect and forwards them to
 * Image2VideoEffectActivity. The TYPE extra read in getData becomes mType, which goes both to the
 * media picker and to the effect screen. Tapping the add-image view requires login, may first show
 * a one-time tip saved under SHOW_UPLOAD_IMAGE_TIP, then opens MediaPickerActivity. The chosen
 * file comes back as a FileTypeEvent that sets imagePath. commit can be run from the commit button
 * or the menu, and it only shows a toast until imagePath is set.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.UserSession;

import app.events.FileTypeEvent;

import app.util.ToastUtil;

import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.SPUtil;
import top.tordedor.foundation.view.PressedImageView;
import top.tordedor.foundation.view.PressedTextView;

public class ImageAIPreActivity extends IBActivity {
    private Toolbar toolbar;
    private AppCompatEditText contentEditText;
    private PressedImageView addImageView;
    /**
     * Taken from the TYPE extra and passed unchanged to MediaPickerActivity and
     * Image2VideoEffectActivity.
     */
    private String mType;
    //图片路径
    private String imagePath;

    public static void start(Activity activity, String type) {
        Intent intent = new Intent(activity, ImageAIPreActivity.class);
        intent.putExtra("TYPE", type);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_ai_image;
    }

    @Override
    protected void initView() {

        toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_title_make_image);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //如果是VIP用户，不显示限制内容
        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }
        contentEditText = findViewById(R.id.et_ai_content);
        addImageView = findViewById(R.id.iv_ai_add_image);
        findViewById(R.id.tv_ai_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEditText.setText("");
            }
        });
        PressedTextView exampleTextView = findViewById(R.id.tv_ai_example);
        exampleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The example label's text, minus its "示例：" prefix, becomes the prompt, and the
                // cursor is placed at its end.
                String content = exampleTextView.getText().toString();
                content = content.replace("示例：", "");
                contentEditText.setText(content);
                contentEditText.setSelection(content.length());
            }
        });
        findViewById(R.id.iv_ai_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in are sent to login and the picker is not opened.
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(ImageAIPreActivity.this);
                    return;
                }
                //上传真实头像提示
                boolean isShow = (boolean) SPUtil.get(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", true);
                if (isShow) {
                    DialogHelper helper = new DialogHelper();
                    // The cancel listener is null, so only the confirm button goes on to the
                    // picker.
                    helper.showConfirmDialog(ImageAIPreActivity.this,
                            getString(R.string.dialog_user_head_tip),
                            getString(R.string.dialog_download_copy_right_ok),
                            getString(R.string.dialog_download_copy_right_cancel),
                            new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View view) {
                                    SPUtil.put(MApplication.getInstance(), "SHOW_UPLOAD_IMAGE_TIP", false);
                                    // The toolbar title is passed as the picker's title, so both
                                    // screens show the same heading.
                                    MediaPickerActivity.startWithTitle(ImageAIPreActivity.this, toolbar.getTitle().toString(), mType);
                                    return false;
                                }
                            }, null);
                } else {
                    MediaPickerActivity.startWithTitle(ImageAIPreActivity.this, toolbar.getTitle().toString(), mType);
                }

            }
        });
        findViewById(R.id.tv_ai_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        mImmersionBar
                .reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    private void commit() {
        //判断是否有图片
        if (!TextUtils.isEmpty(imagePath)) {
            String content = contentEditText.getText().toString();
            //内容为空时使用默认提示词
            if (TextUtils.isEmpty(content))
                content = "magical sense, clean background, chibi style";
            // The toolbar title is passed along as the remarks value.
            String remarks = toolbar.getTitle().toString();
            Image2VideoEffectActivity.startWithDescribe(ImageAIPreActivity.this, remarks, imagePath, mType, content);
        } else {
            ToastUtil.displayToast(MApplication.getInstance(), getString(R.string.toast_ai_image_add_image_tip));
        }
    }

    @Override
    protected void getData() {
        mType = getIntent().getStringExtra("TYPE");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(FileTypeEvent event) {
        // Only the first selected file is used, and a later selection replaces the earlier path.
        imagePath = event.mediaFiles.get(0).getPath();
        // Padding is zeroed so the loaded image fills the whole view.
        addImageView.setPadding(0, 0, 0, 0);
        ImageUtil.loadImage(addImageView, imagePath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_ai_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every call returns true, even for a null item, so no menu selection is passed on to the
        // superclass.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_commit) {
                commit();
            } else {
                // Any item other than home and commit opens the FAQ address in an external viewer.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.faqUrl3));
                startActivity(intent);
            }
        }
        return true;
    }
}
