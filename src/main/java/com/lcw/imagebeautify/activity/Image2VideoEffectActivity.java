/*
 * Turns one local image into an AI effect result, either a looping video or a processed still
 * image, and lets the user save it. getData reads the launch extras, shows the image and calls
 * startProcessing; for the 3D type it first waits for a style chosen in a dialog. startProcessing
 * compresses the image and re-saves it if it is rotated, then routes by mType to process3DEffect,
 * to requestEffect with the local path, or to an upload followed by requestEffect with the
 * returned URL. Results land in the shared fields videoPath or mBitmap, which the save menu action
 * later reads. Work moves between IO threads and the UI thread, and every helper that reports
 * success or failure dismisses the loading dialog.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;

import app.listener.OptionListener;
import app.listener.SaveListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.ImageUploader;
import app.config.ResponseChecker;
import app.config.SavePathPrefs;
import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.util.CacheDirUtil;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.ToastUtil;

import com.github.chrisbanes.photoview.PhotoView;
import com.huawei.hms.videoeditor.ai.HVEAIFaceReenact;
import com.huawei.hms.videoeditor.ai.HVEAIProcessCallback;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.dialog.ImageEffect3DTypeDialog;
import com.lcw.imagebeautify.entity.StringEntity;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * getData uses photoView, which initView assigns, so the base class must call initView before
 * getData.
 */
public class Image2VideoEffectActivity extends IBActivity {
    private PhotoView photoView;
    private VideoView videoView;
    /**
     * mType picks the processing branch and the save format. videoPath is set only by the 3D and
     * face reenact paths. imagePath is the source image from the launch intent.
     */
    private String mType, videoPath, imagePath;
    /**
     * Holds the result image of the server-side effects; the save action writes it only for types
     * other than face reenact and 3D.
     */
    private Bitmap mBitmap;
    /**
     * Sent unchanged as action_type with every effect request; nothing in this class reassigns it.
     */
    private String actionType = "TO_KID";
    /**
     * Initial value only: getData overwrites it from the AI_IMAGE_DESCRIBE extra and falls back to
     * the same cartoon value when that extra is missing or empty. The 3D dialog may replace it
     * again.
     */
    private String effectOption = "cartoon";

    /**
     * Launches without the describe extra, so effectOption ends up as cartoon unless the 3D dialog
     * changes it.
     */
    public static void start(Activity context, String title, String path, String type) {
        Intent intent = new Intent(context, Image2VideoEffectActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", type);
        intent.putExtra("IMAGE_PATH", path);
        context.startActivity(intent);
    }

    /**
     * Same as start, but describe is passed on; getData takes it as effectOption, which is later
     * sent as the effect option or 3D style.
     */
    public static void startWithDescribe(Activity context, String title, String path, String type, String describe) {
        Intent intent = new Intent(context, Image2VideoEffectActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", type);
        intent.putExtra("IMAGE_PATH", path);
        intent.putExtra("AI_IMAGE_DESCRIBE", describe);
        context.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_2_video_effect;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        // Default title, replaced below when a non-empty TITLE extra was passed.
        toolbar.setTitle(R.string.ai_effect_title_common);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        // VIP users don't see the usage limit counter; INVISIBLE keeps its space in the layout.
        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.INVISIBLE);
        }

        photoView = findViewById(R.id.iv_image_content);
        videoView = findViewById(R.id.vv_video_content);

        // Light status bar icons, the toolbar set as the title bar for the immersion layout, and
        // the navigation bar tinted to the app background.
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        mType = getIntent().getStringExtra("TYPE");
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        effectOption = getIntent().getStringExtra("AI_IMAGE_DESCRIBE");
        if (TextUtils.isEmpty(effectOption)) effectOption = "cartoon";

        // imagePath must name an existing file; otherwise nothing is shown, no processing starts
        // and the screen stays empty.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            photoView.setVisibility(View.VISIBLE);
            ImageUtil.loadImage(photoView, imagePath);

            // The 3D type waits for the user's choice in the dialog. onOptionSelected delivers the
            // chosen style as msg, which becomes effectOption before processing starts.
            // onCancel closes the screen.
            if ("TYPE_IMAGE_EFFECT_3D".equals(mType)) {
                ImageEffect3DTypeDialog dialog = new ImageEffect3DTypeDialog(Image2VideoEffectActivity.this, new OptionListener() {
                    @Override
                    public void onOptionSelected(String msg) {
                        effectOption = msg;
                        startProcessing();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                dialog.show();
            } else {
                startProcessing();
            }
        }
    }

    /**
     * Only VIP users or users with a bound WeChat openId may run effects. This is also the retry
     * target of showErrorDialog, so a retry repeats compression and the whole pipeline. The Luban
     * chain below skips compression for files under its ignoreBy threshold of 3072 and writes its
     * output to the cache dir.
     */
    private void startProcessing() {
        if (UserSession.isVip() || !TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            // start process
            Luban.with(this)
                    .load(imagePath)
                    .ignoreBy(3072)
                    .setTargetDir(CacheDirUtil.getCacheDirPath())
                    .filter(new CompressionPredicate() {
                        // Luban compresses only paths this returns true for; empty paths and GIF
                        // files are passed on without compression.
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // Shown as soon as compression begins; it stays up through the upload
                            // and the effect request and is closed by showMessage or
                            // showErrorDialog.
                            LoadingDialog.show(Image2VideoEffectActivity.this, getString(R.string.dialog_effect_loading));
                        }

                        @Override
                        public void onSuccess(final File file) {
                            // The rotation check, decode and re-save do disk work, so they run on
                            // the IO pool rather than in the compression callback.
                            ThreadManager.getIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    String path = file.getAbsolutePath();
                                    // When BitmapUtil reports a non-zero degree, the image is
                                    // decoded with ImageUtil.getBitmap and written as a new JPEG
                                    // at quality 90 in the cache dir, and that copy is used
                                    // instead. If decoding throws or the save returns false, path
                                    // keeps the compressed file.
                                    int degree = BitmapUtil.getBitmapDegree(file.getAbsolutePath());
                                    if (degree != 0) {
                                        try {
                                            Bitmap bitmap = ImageUtil.getBitmap(Image2VideoEffectActivity.this, file.getAbsolutePath());
                                            String savePath = CacheDirUtil.getCacheDirPath() + File.separator
                                                    + FileUtils.generateFileName() + ".jpeg";
                                            boolean result = BitmapUtil.saveBitmapFile(bitmap,
                                                    savePath, Bitmap.CompressFormat.JPEG, 90);
                                            if (result) {
                                                path = savePath;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Face reenact passes the local file path, which the on-device
                                    // engine in requestEffect reads. 3D encodes the file itself.
                                    // Every other type first uploads with the aieffect argument
                                    // and sends the resulting URL.
                                    if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(mType)) {
                                        requestEffect(path);
                                    } else if ("TYPE_IMAGE_EFFECT_3D".equals(mType)) {
                                        process3DEffect(path);
                                    } else {
                                        ImageUploader.uploadImage(Image2VideoEffectActivity.this, path, "aieffect", true, new SaveListener() {
                                            @Override
                                            public void onSaveStart() {
                                                LoadingDialog.show(Image2VideoEffectActivity.this, getString(R.string.dialog_effect_loading));
                                            }

                                            @Override
                                            public void onSaveSuccess(String url) {
                                                requestEffect(url);
                                            }

                                            @Override
                                            public void onSaveError(String msg) {
                                                // An upload error ends in a toast and a dismissed
                                                // loading dialog, not the retry dialog, so the
                                                // screen stays open with the original image.
                                                showMessage(msg);
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure closes the loading dialog and shows the error
                            // dialog.
                            showErrorDialog("");
                        }
                    }).launch();

        } else {
            // Non-VIP users without a bound WeChat openId get a non-cancelable prompt. Either
            // button closes this screen, and OK first opens UserActivity.
            if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
                DialogBuilder.show(this, getString(R.string.dialog_title_tip), getString(R.string.dialog_bind_wechat_get_test_tip))
                        .setCancelable(false)
                        .setOkButton(R.string.user_bind_wechat_go)
                        .setCancelButton(R.string.dialog_cancel)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                UserActivity.start(Image2VideoEffectActivity.this);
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
        }
    }

    /**
     * Runs the 3D effect on an IO thread. The bitmap is sent Base64-encoded with effectOption as
     * style in a blocking POST. The returned Base64 video is written to the video cache, and a
     * bundled music track is muxed in when it is present. The UI switches to the looping video
     * only after all of that completes.
     */
    private void process3DEffect(final String path) {
        // Called from a worker thread, so showing the dialog is posted to the UI thread.
        runOnUiThread(() -> LoadingDialog.show(Image2VideoEffectActivity.this, getString(R.string.dialog_effect_loading)));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = ImageUtil.getBitmap(Image2VideoEffectActivity.this, path);
                    if (bitmap != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("image", BitmapUtil.bitmap2Base64(bitmap));
                        params.put("style", effectOption);
                        // ResponseChecker filters the raw body before Gson parses it; a null
                        // entity or a code other than 200 leads to the error dialog.
                        String result = ResponseChecker.checkResponse(new HttpUtil().doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.effect3dUrl), params));
                        StringEntity entity = GsonUtil.gsonToBean(result, StringEntity.class);
                        if (entity != null) {
                            if (entity.getCode() == 200) {
                                // videoPath first holds the decoded server video, or null if
                                // saving it failed; it is replaced only if the music mux below
                                // succeeds.
                                videoPath = saveVideoFromBase64(entity.getData());
                                // Copies the assets bgm folder into the video dir on every run,
                                // then looks for one specific track in it; without that file the
                                // silent video is kept.
                                FileUtils.copyFilesFromAssets(Image2VideoEffectActivity.this, "bgm", CacheDirUtil.getVideoDir());
                                File file = new File(CacheDirUtil.getVideoDir() + File.separator + "xqkk.mp3");
                                if (file.exists()) {
                                    String outPath = CacheDirUtil.getVideoDir() + File.separator + FileUtils.generateFileName() + ".mp4";
                                    // Builds ffmpeg -y -i video -i music -c:v copy -c:a copy
                                    // out.mp4. The -y flag overwrites an existing output, and both
                                    // streams are copied rather than re-encoded; ffmpeg's default
                                    // stream selection takes the video from the first input and
                                    // the audio from the mp3.
                                    RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
                                    cmdList.clearCommands();
                                    cmdList.add("ffmpeg");
                                    cmdList.add("-y");
                                    cmdList.add("-i");
                                    cmdList.add(videoPath);
                                    cmdList.add("-i");
                                    cmdList.add(file.getAbsolutePath());
                                    cmdList.add("-c:v");
                                    cmdList.add("copy");
                                    cmdList.add("-c:a");
                                    cmdList.add("copy");
                                    cmdList.add(outPath);
                                    // Runs synchronously on this IO thread; exit code 0 is
                                    // success, and any other code leaves videoPath on the file
                                    // without music.
                                    int exitCode = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdList.build());
                                    if (exitCode == 0) {
                                        videoPath = outPath;
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty videoPath here means saveVideoFromBase64
                                        // returned null.
                                        if (!TextUtils.isEmpty(videoPath)) {
                                            videoView.setVisibility(View.VISIBLE);
                                            videoView.setVideoPath(videoPath);
                                            // Playback starts and loops, and only then is the
                                            // still image hidden, so the photo stays visible while
                                            // the video prepares.
                                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.start();
                                                    mp.setLooping(true);
                                                    photoView.setVisibility(View.GONE);
                                                }
                                            });
                                            showMessage(getString(R.string.toast_ai_image_effect_success));
                                        } else {
                                            showErrorDialog("");
                                        }
                                    }
                                });
                            } else {
                                showErrorDialog("");
                            }
                        } else {
                            showErrorDialog("");
                        }
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    showErrorDialog("");
                }
            }
        });
    }

    /**
     * Decodes the whole Base64 string in memory and writes it to a new mp4 in the video cache dir,
     * named by the current time in milliseconds. Returns that path, or null if writing throws an
     * IOException. A createNewFile failure is only logged, and opening the stream then decides the
     * outcome.
     */
    public String saveVideoFromBase64(String base64Video) {
        try {
            // 将Base64编码解码为二进制数据
            byte[] videoData = Base64.decode(base64Video.getBytes(), Base64.DEFAULT);
            // 创建视频文件
            String videoFilePath = CacheDirUtil.getVideoDir() + File.separator + System.currentTimeMillis() + ".mp4";
            File videoFile = new File(videoFilePath);
            // 保存二进制数据为视频文件
            if (videoFile.exists()) {
                videoFile.delete();
            }
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (FileOutputStream fos = new FileOutputStream(videoFile)) {
                fos.write(videoData, 0, videoData.length);
                fos.flush();
            }
            // 返回视频文件路径
            return videoFilePath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the image reference with type, option and action to the AI effect endpoint
     * asynchronously. For face reenact, a 200 reply only acts as a gate: the video is then
     * produced on the device by HVEAIFaceReenact from the local path. For other types, the reply's
     * data is loaded as a bitmap that becomes mBitmap.
     */
    private void requestEffect(final String path) {
        // Callers reach this from IO threads, hence the post to the UI thread.
        runOnUiThread(() -> LoadingDialog.show(this, getString(R.string.dialog_effect_loading)));

        Map<String, String> params = new HashMap<>();
        // Holds a local file path for face reenact and an uploaded URL for the other types,
        // depending on the branch in startProcessing.
        params.put("imageUrl", path);
        params.put("effectType", mType);
        params.put("effectOption", effectOption);
        params.put("action_type", actionType);

        new HttpUtil().doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiEffectUrl), params, new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                String result = ResponseChecker.checkResponse(s);
                final StringEntity entity = GsonUtil.gsonToBean(result, StringEntity.class);
                // A null entity or a non-200 code goes to the generic error dialog without running
                // any effect.
                if (entity != null && entity.getCode() == 200) {
                    if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(mType)) {
                        HVEAIFaceReenact faceReenact = new HVEAIFaceReenact();
                        // The engine's result string is handed to the VideoView as the video
                        // location; onProgress is empty, so the loading dialog is the only
                        // progress shown.
                        faceReenact.process(path, new HVEAIProcessCallback<String>() {
                            @Override
                            public void onSuccess(final String url) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set on the UI thread; the save action later copies this
                                        // path for the video types.
                                        videoPath = url;
                                        videoView.setVisibility(View.VISIBLE);
                                        videoView.setVideoPath(videoPath);
                                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.start();
                                                mp.setLooping(true);
                                                photoView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                                // showMessage posts to the UI thread itself, so it can be
                                // called directly from the engine callback.
                                showMessage(getString(R.string.toast_ai_image_effect_success));
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onError(final int errorCode, final String errorMessage) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // These engine error codes get fixed messages. Code 20124
                                        // with an Unauthorized message only toasts and leaves the
                                        // screen open. Any other code shows errorMessage in the
                                        // error dialog.
                                        if (errorCode == 20107 || errorCode == 20108) {
                                            showErrorDialog("未检测到人脸数据");
                                        } else if (errorCode == 20124) {
                                            if ("Unauthorized".equals(errorMessage)) {
                                                showMessage("初始化AI引擎失败，请重启APP试试");
                                            } else {
                                                showErrorDialog("请勿上传违规图像");
                                            }
                                        } else {
                                            showErrorDialog(errorMessage);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // Loading the result image blocks, so it runs on the IO pool and only the
                        // view update is posted back.
                        ThreadManager.getIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // entity.getData() is passed to ImageUtil.getBitmap as the
                                    // image source, and the bitmap is kept in mBitmap for saving.
                                    mBitmap = ImageUtil.getBitmap(Image2VideoEffectActivity.this, entity.getData());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            photoView.setImageBitmap(mBitmap);
                                            showMessage(getString(R.string.toast_ai_image_effect_success));
                                        }
                                    });
                                } catch (ExecutionException | InterruptedException e) {
                                    e.printStackTrace();
                                    showErrorDialog("");
                                }
                            }
                        });
                    }
                } else {
                    showErrorDialog("");
                }
            }

            @Override
            public void onFailed(String message) {
                // Network failures pass their message through; for VIP users an empty message
                // falls back to the generic error text.
                showErrorDialog(message);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_image_ai_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_save) {
                // Stays null while there is no result yet, in which case tapping save does
                // nothing.
                String savePath = null;
                // Video types copy the result file to the user's video folder as a new mp4; other
                // types write mBitmap as a JPEG at quality 100 to the image folder.
                if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(mType) || "TYPE_IMAGE_EFFECT_3D".equals(mType)) {
                    if (!TextUtils.isEmpty(videoPath)) {
                        savePath = SavePathPrefs.getSaveVideoPath() + File.separator + FileUtils.generateFileName() + ".mp4";
                        FileUtils.copyFile(new File(videoPath), new File(savePath));
                    }
                } else {
                    if (mBitmap != null) {
                        savePath = SavePathPrefs.getSaveImagePath() + "/" + FileUtils.generateFileName() + ".jpg";
                        BitmapUtil.saveBitmapFile(mBitmap, savePath, Bitmap.CompressFormat.JPEG, 100);
                    }
                }

                if (!TextUtils.isEmpty(savePath)) {
                    MediaHelper.scanFiles(this, new String[]{savePath}, null);

                    DialogHelper dialogHelper = new DialogHelper();
                    // dialog_save_video_success is formatted with the saved path for both videos
                    // and images.
                    String message = String.format(getString(R.string.dialog_save_video_success), savePath);
                    dialogHelper.showBackHomeDialog(Image2VideoEffectActivity.this, message, new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(mType) || "TYPE_IMAGE_EFFECT_3D".equals(mType)) {
                                        // Opens the record screen with type 1 after saving a video
                                        // and type 0 after saving an image.
                                        RecordActivity.startWithType(Image2VideoEffectActivity.this, 1);
                                    } else {
                                        RecordActivity.startWithType(Image2VideoEffectActivity.this, 0);
                                    }
                                    return false;
                                }
                            }, new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    return false;
                                }
                            }
                    );
                }
            }
        }
        // Returns true for every menu event, including ones with no matching item.
        return true;
    }

    /**
     * Toasts message only when it is non-empty, and always dismisses the loading dialog. It can be
     * called from any thread.
     */
    private void showMessage(final String message) {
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
     * Dismisses the loading dialog and shows a non-cancelable dialog on the UI thread. VIP users
     * see message, or the generic error text when it is empty, plus a retry that reruns
     * startProcessing and an OK that closes the screen. Everyone else sees the VIP offer instead,
     * and message is not shown.
     */
    private void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                DialogBuilder builder = DialogBuilder.build(Image2VideoEffectActivity.this)
                        .setTitle(getString(R.string.dialog_title_tip))
                        .setCancelable(false);
                if (UserSession.isVip()) {
                    builder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.toast_ai_image_effect_error) : message)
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
                                    // Retry restarts from compressing imagePath. effectOption
                                    // keeps its current value, so the 3D dialog is not shown
                                    // again.
                                    startProcessing();
                                    return false;
                                }
                            }).show();
                } else {
                    builder.setMessage(getString(R.string.toast_image_effect_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    // Both choices for non-VIP users close this screen; this one
                                    // opens the VIP screen first.
                                    OpenVipActivity.start(Image2VideoEffectActivity.this);
                                    Image2VideoEffectActivity.this.finish();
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
                            }).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the player before teardown; the null check covers a destroy before initView
        // assigned the view.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
