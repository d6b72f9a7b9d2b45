/*
 * Recognises text regions in a picture and lets the user select them. getData loads the picture
 * off the UI thread, scales it to fit the view and saves the scaled copy to the cache, so that
 * region boxes returned later line up with view pixels. The submit button starts recognition until
 * wordsResults has entries, then opens the result screen. Recognition takes one of two routes:
 * upload the picture and request by URL, or fetch a request description and send the picture
 * itself. Taps toggle regions, drags add to the selection, and refreshSelectionOverlay redraws the
 * boxes. sourceBitmap, imagePath and wordsResults are shared by all these paths.
 */
package com.lcw.imagebeautify.activity;

import app.listener.SaveListener;

import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.config.ImageUploader;
import app.config.ResponseChecker;
import app.config.SettingsPrefs;
import app.config.SignedUrlBuilder;

import app.util.CacheDirUtil;
import app.util.ToastUtil;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.BaiDuAiDebugEntity;
import com.lcw.imagebeautify.entity.BaiDuAiOcrDebugResponseEntity;
import com.lcw.imagebeautify.entity.BaiDuErrorEntity;
import com.lcw.imagebeautify.entity.StringEntity;
import com.lcw.imagebeautify.view.DrawableView;

import app.events.FileTypeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedTextView;

/**
 * 图片文字识别界面
 */
public class ImageOcrActivity extends IBActivity {
    private DrawableView drawableView;
    /**
     * Starts as the IMAGE_PATH extra and is replaced by the scaled cache copy once loaded.
     * onImageSelectedEvent also replaces it with a picked file. Recognition sends whatever path
     * this holds when submit is clicked.
     */
    private String imagePath;
    /**
     * After layout this is reassigned to the scaled bitmap. Region coordinates, hit tests and
     * overlay drawing all assume this scaled size.
     */
    private Bitmap sourceBitmap;
    private PressedTextView submitButton;
    /**
     * Set once in initView from the PARAMS_AI_OCR_TYPE setting. Only the exact value "debug"
     * selects the debug route. Any other value, including a missing one, selects online
     * recognition.
     */
    private boolean useOnlineOcr;
    /**
     * Filled only by a successful recognition reply. While it is empty, submit starts recognition;
     * once it has entries, submit shows the results. Each entry carries its own selected flag.
     */
    private List<BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean> wordsResults = new ArrayList<>();

    public static void start(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, ImageOcrActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_new_ocr;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_know_title_ocr);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if ("debug".equals(SettingsPrefs.getParam("PARAMS_AI_OCR_TYPE"))) {
            //远端调试
            useOnlineOcr = false;
        } else {
            //在线识别
            useOnlineOcr = true;
        }

        drawableView = findViewById(R.id.iv_ocr_image);
        // Each move point selects every region whose box contains it, edges included. Moving never
        // clears a selection, so dragging across text only adds to it.
        drawableView.setTouchMoveListener(new DrawableView.TouchMoveListener() {
            @Override
            public void onTouchMove(float x, float y) {
                for (BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean wordsResultBean : wordsResults) {
                    BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean.LocationBean location = wordsResultBean.getLocation();
                    int left = location.getLeft();
                    int top = location.getTop();
                    int width = location.getWidth();
                    int height = location.getHeight();

                    // Bounds are inclusive: a box with left 100 and width 50 accepts x from 100
                    // through 150.
                    if (x >= left && x <= left + width) {
                        if (y >= top && y <= top + height) {
                            wordsResultBean.setSelected(true);
                        }
                    }
                }
                refreshSelectionOverlay();
            }
        });
        // Works as select-all or select-none. If any region is selected, all are cleared; if none
        // is, all are selected. For example, 1 of 5 selected gives 0, and 0 of 5 gives 5.
        findViewById(R.id.tv_ocr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordsResults != null && !wordsResults.isEmpty()) {
                    boolean isSelectedSome = false;
                    for (BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean wordsResultBean : wordsResults) {
                        if (wordsResultBean.isSelected()) {
                            isSelectedSome = true;
                            break;
                        }
                    }
                    for (BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean wordsResultBean : wordsResults) {
                        if (isSelectedSome) {
                            wordsResultBean.setSelected(false);
                        } else {
                            wordsResultBean.setSelected(true);
                        }
                    }
                    refreshSelectionOverlay();
                } else {
                    ToastUtil.displayToast(MApplication.getInstance(), "请先识别文字");
                }
            }
        });
        submitButton = findViewById(R.id.tv_ocr_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordsResults.isEmpty()) {
                    if (useOnlineOcr) {
                        recognizeOnline(imagePath);
                    } else {
                        requestOcrDebug(imagePath);
                    }
                } else {
                    // The result screen receives the whole list as JSON, selected flags included,
                    // not only the selected entries.
                    ImageOcrResultActivity.launch(ImageOcrActivity.this, GsonUtil.beanToGson(wordsResults));
                }
            }
        });

        // Only the lift position decides the hit. Returning false leaves the event unconsumed, so
        // the view still gets it for its own handling.
        drawableView.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private int endX;
            private int endY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = (int) event.getX();
                        endY = (int) event.getY();

                        for (BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean wordsResultBean : wordsResults) {
                            BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean.LocationBean location = wordsResultBean.getLocation();
                            int left = location.getLeft();
                            int top = location.getTop();
                            int width = location.getWidth();
                            int height = location.getHeight();

                            // A tap flips the state of each box containing the lift point. A first
                            // tap selects an unselected box and a second tap clears it.
                            // Overlapping boxes all flip together.
                            if (endX >= left && endX <= left + width) {
                                if (endY >= top && endY <= top + height) {
                                    if (wordsResultBean.isSelected()) {
                                        wordsResultBean.setSelected(false);
                                    } else {
                                        wordsResultBean.setSelected(true);
                                    }
                                }
                            }
                        }
                        refreshSelectionOverlay();
                }

                return false;
            }
        });

        mImmersionBar
                .reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("IMAGE_PATH");
        // A missing extra or a path to a nonexistent file finishes the screen at once, without a
        // message.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The load runs on the IO thread. Any exception thrown from here, or while
                        // posting the layout step, lands in the catch below, which shows a toast
                        // and finishes.
                        sourceBitmap = ImageUtil.getBitmap(ImageOcrActivity.this, imagePath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // post defers the sizing until the view has been laid out, so
                                // getWidth and getHeight return its real size instead of 0.
                                drawableView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) drawableView.getLayoutParams();
                                        int drawableWidth = drawableView.getWidth();
                                        int drawableHeight = drawableView.getHeight();
                                        int originBitmapWidth = sourceBitmap.getWidth();
                                        int originBitmapHeight = sourceBitmap.getHeight();
                                        // Takes the smaller of the two ratios so the whole picture
                                        // fits inside the view. For example, a 1080x1600 view and
                                        // a 2000x1000 picture give ratios 0.54 and 1.6, so percent
                                        // is 0.54 and the view becomes 1080x540.
                                        float percent = Math.min(
                                                drawableWidth * 1.0f / originBitmapWidth,
                                                drawableHeight * 1.0f / originBitmapHeight
                                        );
                                        // The int cast truncates, so the view can be up to one
                                        // pixel smaller than the scaled picture on each side.
                                        layoutParams.width = (int) (originBitmapWidth * percent);
                                        layoutParams.height = (int) (originBitmapHeight * percent);
                                        drawableView.setLayoutParams(layoutParams);

                                        // 虽然裁减了界面的大小，但是原图原始大小仍然是不变的，导致坐标对应不上
                                        // 所以这里需要缩放图片大小
                                        sourceBitmap = BitmapUtil.scaleBitmap(sourceBitmap, percent);
                                        drawableView.setImageBitmap(sourceBitmap);
                                        // The scaled copy is saved at quality 100 under a
                                        // time-stamped name in the cache directory, and imagePath
                                        // points to it. Both recognition routes therefore send an
                                        // image the same size as the one on screen.
                                        imagePath = CacheDirUtil.getCacheDirPath() + File.separator + System.currentTimeMillis() + ".jpeg";
                                        BitmapUtil.saveBitmapFile(sourceBitmap, imagePath, Bitmap.CompressFormat.JPEG, 100);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A picture that can't be loaded closes the screen, as a missing one does.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_open_error));
                                finish();
                            }
                        });
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 上传图片到服务器，然后用URL识别
     */
    private void recognizeOnline(String imagePath) {
        // On upload start the loading dialog is shown. On success the URL is passed to
        // requestOcrByUrl. On error the dialog is closed and the message is shown.
        ImageUploader.uploadImage(this, imagePath, "aiocr", false, new SaveListener() {
            @Override
            public void onSaveStart() {
                LoadingDialog.show(ImageOcrActivity.this, getString(R.string.dialog_ocr_loading));
            }

            @Override
            public void onSaveSuccess(String imageUrl) {
                requestOcrByUrl(imageUrl);
            }

            @Override
            public void onSaveError(String errorInfo) {
                LoadingDialog.dismiss();
                ToastUtil.showMessage(MApplication.getInstance(), errorInfo);
            }
        });
    }

    /**
     * An empty URL only shows the upload-error toast and sends no request. Otherwise the URL is
     * posted as the imageUrl field to the signed OCR address.
     */
    private void requestOcrByUrl(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            LoadingDialog.show(ImageOcrActivity.this, getString(R.string.dialog_loading));
            Map<String, String> params = new HashMap<>();
            params.put("imageUrl", imageUrl);

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiOcrUrl), params, new StringCallBack() {
                @Override
                public void onSuccess(String response) {
                    // The reply is checked, parsed as a wrapper, and its data string is parsed
                    // again into the data bean. Only a non-empty word list replaces wordsResults
                    // and relabels the button. Every reply, and every failure, closes the dialog.
                    String responseMsg = ResponseChecker.checkResponse(response);
                    StringEntity stringEntity = GsonUtil.gsonToBean(responseMsg, StringEntity.class);
                    if (stringEntity != null) {
                        String data = stringEntity.getData();
                        BaiDuAiOcrDebugResponseEntity.DataBean dataBean = GsonUtil.gsonToBean(data, BaiDuAiOcrDebugResponseEntity.DataBean.class);
                        if (dataBean != null && dataBean.getWords_result() != null && !dataBean.getWords_result().isEmpty()) {
                            wordsResults.clear();
                            wordsResults.addAll(dataBean.getWords_result());
                            refreshSelectionOverlay();
                            submitButton.setText("查看文字");
                        }
                    }
                    LoadingDialog.dismiss();
                }

                @Override
                public void onFailed(String errorMsg) {
                    LoadingDialog.dismiss();
                }
            });
        } else {
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_upload_image_error));
        }
    }

    /**
     * 请求远端调试
     */
    private void requestOcrDebug(String imagePath) {
        // Two requests run in order. The first fetches a signed description holding a request URL,
        // headers and form fields. The second, built from that description, is sent synchronously
        // on the IO thread with the picture attached.
        LoadingDialog.show(ImageOcrActivity.this, getString(R.string.dialog_ocr_loading));

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiOcrDebugUrl), new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                String responseMsg = ResponseChecker.checkResponse(response);
                BaiDuAiDebugEntity debugEntity = GsonUtil.gsonToBean(responseMsg, BaiDuAiDebugEntity.class);
                if (debugEntity != null) {
                    // 远端调试
                    ThreadManager.getIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The picture is reloaded from imagePath, which after getData is
                                // the scaled cache copy, so the coordinates in the reply match the
                                // overlay.
                                sourceBitmap = ImageUtil.getBitmap(ImageOcrActivity.this, imagePath);
                                HttpUtil httpUtil = new HttpUtil();
                                Map<String, String> headers = new HashMap<>();
                                Map<String, String> params = new HashMap<>();
                                // Headers are copied in list order. If a key repeats, the last
                                // value wins.
                                for (int i = 0; i < debugEntity.getData().getHeaders().size(); i++) {
                                    headers.put(debugEntity.getData().getHeaders().get(i).getKey(), debugEntity.getData().getHeaders().get(i).getValue());
                                }
                                for (int i = 0; i < debugEntity.getData().getFormData().size(); i++) {
                                    // The image field is sent as its configured value followed by
                                    // the base64 of the bitmap. Every other field is sent exactly
                                    // as described.
                                    if ("image".equals(debugEntity.getData().getFormData().get(i).getKey())) {
                                        params.put("image", debugEntity.getData().getFormData().get(i).getValue() + BitmapUtil.bitmap2Base64(sourceBitmap));
                                    } else {
                                        params.put(debugEntity.getData().getFormData().get(i).getKey(), debugEntity.getData().getFormData().get(i).getValue());
                                    }
                                }

                                // This call blocks the IO thread until the reply arrives. An empty
                                // result skips all parsing and goes straight to closing the
                                // dialog.
                                String result = httpUtil.doSyncPost(debugEntity.getData().getRequestUrl(), headers, params);
                                if (!TextUtils.isEmpty(result)) {
                                    BaiDuAiOcrDebugResponseEntity baiDuAiOcrDebugResponseEntity = GsonUtil.gsonToBean(result, BaiDuAiOcrDebugResponseEntity.class);
                                    if (baiDuAiOcrDebugResponseEntity != null) {
                                        // Results are taken only when errno is 0, data is present,
                                        // the count is non-zero and the list is non-null; any
                                        // other reply with errno 0 changes nothing.
                                        if (baiDuAiOcrDebugResponseEntity.getErrno() == 0) {
                                            if (baiDuAiOcrDebugResponseEntity.getData() != null) {
                                                if (baiDuAiOcrDebugResponseEntity.getData().getWords_result_num() != 0) {
                                                    if (baiDuAiOcrDebugResponseEntity.getData().getWords_result() != null) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The touch handlers read the list on the UI
                                                                // thread, so it is refilled there.
                                                                wordsResults.clear();
                                                                wordsResults.addAll(baiDuAiOcrDebugResponseEntity.getData().getWords_result());
                                                                refreshSelectionOverlay();
                                                                submitButton.setText("查看文字");
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else {
                                            // A nonzero errno is read as an error entity: errno 102
                                            // switches to the online upload path, whose upload shows
                                            // and closes its own loading dialog, and any other code
                                            // shows the raw response as a toast.
                                            BaiDuErrorEntity baiDuErrorEntity = GsonUtil.gsonToBean(result, BaiDuErrorEntity.class);
                                            if (baiDuErrorEntity != null) {
                                                if (baiDuErrorEntity.getErrno() == 102) {
                                                    // 改用在线识别
                                                    recognizeOnline(imagePath);
                                                    return;
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showToast(MApplication.getInstance(), result);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached after every outcome of the synchronous request but the
                                // 102 fallback, so the loading dialog is dismissed.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismiss();
                                    }
                                });
                            } catch (ExecutionException | InterruptedException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // If the first reply can't be parsed as a description, the dialog is closed
                    // with no message.
                    LoadingDialog.dismiss();
                }
            }

            // A failed first request likewise only closes the dialog.
            @Override
            public void onFailed(String errorMsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Runs on the main thread, takes only the first file in the event and shows it. wordsResults
     * and sourceBitmap are not touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(FileTypeEvent fileTypeEvent) {
        imagePath = fileTypeEvent.mediaFiles.get(0).getPath();
        ImageUtil.loadImage(drawableView, imagePath);
    }

    /**
     * Draws on a mutable ARGB_8888 copy so that sourceBitmap stays unmarked and each refresh
     * starts from the clean picture. Selected boxes are filled with blue_66_108ee9; the others are
     * outlined 4 pixels wide in blue_108ee9. The drawing is posted to the UI thread, so it can be
     * called from any callback.
     */
    private void refreshSelectionOverlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmapCopy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmapCopy);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                for (int i = 0; i < wordsResults.size(); i++) {
                    BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean.LocationBean location = wordsResults.get(i).getLocation();
                    Rect rect = new Rect(location.getLeft(), location.getTop(), location.getLeft() + location.getWidth(), location.getTop() + location.getHeight());
                    if (wordsResults.get(i).isSelected()) {
                        // The paint is reused across the loop, so both branches set the style.
                        // Otherwise a fill set for one selected box would carry over to the next
                        // unselected one.
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(getResources().getColor(R.color.blue_66_108ee9));
                    } else {
                        paint.setColor(getResources().getColor(R.color.blue_108ee9));
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    canvas.drawRect(rect, paint);
                }
                drawableView.setImageBitmap(bitmapCopy);
            }
        });
    }
}
