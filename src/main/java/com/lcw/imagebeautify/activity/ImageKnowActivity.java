/*
 * Lets the user see a picture and the service's guesses of what it shows, each with a type or
 * calorie line, a description, a link and a confidence score. The image path and a recognition
 * type come in through the launching Intent, and the picture is loaded and then compressed with
 * Luban. Normal mode uploads the compressed file and posts its URL with the type to the app's
 * server. Debug mode first asks the server for a request template, calls the recognition endpoint
 * directly on an IO thread, and falls back to the normal path on errno 102. Both paths turn each
 * result into an AiKnowEntity, refill the shared list and show the first name as the title.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.SettingsPrefs;
import app.config.UserSession;
import app.config.SignedUrlBuilder;
import app.config.ImageUploader;
import app.config.ResponseChecker;

import app.util.CacheDirUtil;
import app.util.ToastUtil;

import app.listener.SaveListener;
import app.events.FileTypeEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.AiKnowListAdapter;
import com.lcw.imagebeautify.entity.AiKnowEntity;
import com.lcw.imagebeautify.entity.BaiDuAiDebugEntity;
import com.lcw.imagebeautify.entity.BaiDuAiKnowDebugResponseEntity;
import com.lcw.imagebeautify.entity.BaiDuErrorEntity;
import com.lcw.imagebeautify.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 *通用检索界面
 */
public class ImageKnowActivity extends IBActivity {

    private PressedImageView imageView;
    private TextView nameText;

    private RecyclerView recyclerView;
    private AiKnowListAdapter adapter;
    /**
     * The list the adapter draws from; each recognition replaces its whole contents and then calls
     * notifyDataSetChanged, and item clicks index into it by position.
     */
    private List<AiKnowEntity> entities = new ArrayList<>();

    /**
     * 图片保存路径
     */
    private String imagePath;
    /**
     * 是否普通模式
     */
    private boolean isNormalMode;

    //识别类型
    private String mType;

    /**
     * The two extras set here are read back in getData, and an empty path, a missing file or an
     * empty type there makes the screen close at once.
     */
    public static void start(Activity activity, String imagePath, String type) {
        Intent intent = new Intent(activity, ImageKnowActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        intent.putExtra("TYPE", type);
        activity.startActivity(intent);
    }


    @Override
    protected int bindLayout() {
        return R.layout.activity_image_know;
    }

    /**
     * Sets up the toolbar, picks the recognition mode from the settings, hides the usage-limit
     * notice for VIP users and wires the result list and the finish button.
     */
    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_know_title_common);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //检测当前模式,如果是debug模式,则启用debug
        if ("debug".equals(SettingsPrefs.getParam("PARAMS_AI_KNOW_TYPE"))) {
            // Only a stored value exactly equal to "debug" selects the debug path; any other
            // value, including none, leaves normal mode on.
            isNormalMode = false;
        } else {
            isNormalMode = true;
        }

        if (UserSession.isVip()) {
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }

        imageView = findViewById(R.id.iv_know_image);
        nameText = findViewById(R.id.tv_know_name);

        recyclerView = findViewById(R.id.rv_list_know);
        adapter = new AiKnowListAdapter(R.layout.item_rv_ai_know, entities);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // A result opens its encyclopedia link in whatever app handles ACTION_VIEW, and results
        // without a link ignore the click.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AiKnowEntity entity = entities.get(position);
                if (!TextUtils.isEmpty(entity.getUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getUrl()));
                    startActivity(intent);
                }
            }
        });

        // The submit button does not send anything; it only closes the screen.
        findViewById(R.id.tv_ai_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * Reads the type and the path from the Intent, sets the title from the type, and starts
     * recognition only when both are present and the file exists.
     */
    @Override
    protected void getData() {
        //根据传递的类型设置标题
        mType = getIntent().getStringExtra("TYPE");
        if (!TextUtils.isEmpty(mType)) {
            String title = getString(R.string.ai_effect_title_common);
            // Every branch overwrites the initial title, so an unknown type string shows the same
            // common title that initView set.
            switch (mType) {
                case "TYPE_IMAGE_KNOW_PLANT":
                    title = getString(R.string.main_card_know_plant);
                    break;
                case "TYPE_IMAGE_KNOW_CAR":
                    title = getString(R.string.main_card_know_car);
                    break;
                case "TYPE_IMAGE_KNOW_FRUIT":
                    title = getString(R.string.main_card_know_fruit);
                    break;
                case "TYPE_IMAGE_KNOW_ANIMAL":
                    title = getString(R.string.main_card_know_animal);
                    break;
                case "TYPE_IMAGE_KNOW_FOOD":
                    title = getString(R.string.main_card_know_food);
                    break;
                case "TYPE_IMAGE_KNOW_COMMON":
                    title = getString(R.string.main_card_know_common);
                    break;
                default:
                    title = getString(R.string.ai_know_title_common);
                    break;
            }
            // With an empty type the title is left as set in initView, and the check below then
            // closes the screen anyway.
            getSupportActionBar().setTitle(title);
        }
        imagePath = getIntent().getStringExtra("IMAGE_PATH");

        // Closing here happens before any loading or network work, so none of the recognition
        // callbacks run for bad input.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists() || TextUtils.isEmpty(mType)) {
            //出现了错误,直接退出Activity
            finish();
        } else {
            //加载图片
            ImageUtil.loadImage(imageView, imagePath);
            //识别图片
            recognize(imagePath);
        }
    }

    /**
     * Gates recognition on access, compresses the picture, then hands the compressed file to the
     * normal or the debug path; the loading dialog opened in onStart is closed by whichever path
     * follows.
     */
    private void recognize(String picPath) {
        // A VIP user or one with a bound WeChat open id may recognize; anyone else reaches the
        // else branch, where the open id is then always empty.
        if (UserSession.isVip() || !TextUtils.isEmpty(UserSession.getWechatOpenId())) {
            Luban.with(this)
                    .load(picPath) //传人要压缩的图片
                    .ignoreBy(300) //忽略不压缩图片的大小
                    .setTargetDir(CacheDirUtil.getCacheDirPath())  //设置压缩后文件存储位置
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // The predicate returns false for empty paths and for GIF files, so
                            // Luban leaves those files as they are.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            LoadingDialog.show(ImageKnowActivity.this, getString(R.string.dialog_ocr_loading));
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The mode was fixed in initView, so changing the setting takes effect
                            // only on a new screen.
                            if (isNormalMode) {
                                uploadAndRecognize(file.getAbsolutePath());
                            } else {
                                debugRecognize(file.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure only closes the dialog; no message is shown
                            // and the screen stays open without results.
                            LoadingDialog.dismiss();
                        }
                    }).launch();

        } else {
            // Either button of this dialog finishes the screen, the OK button after opening the
            // user page to bind WeChat.
            if (TextUtils.isEmpty(UserSession.getWechatOpenId())) {
                DialogBuilder.show(ImageKnowActivity.this, getString(R.string.dialog_title_tip), getString(R.string.dialog_bind_wechat_get_test_tip))
                        .setCancelable(false)
                        .setOkButton(R.string.user_bind_wechat_go)
                        .setCancelButton(R.string.dialog_cancel)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                                UserActivity.start(ImageKnowActivity.this);
                                finish();
                                return false;
                            }
                        }).setOnCancelButtonClickListener(new ButtonClickListener() {
                    @Override
                    public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                        finish();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 开发者模式
     */
    private void debugRecognize(String imagePath) {
        // Asks the server for a ready request template (URL, headers and form fields) for this
        // type, then performs that request itself and parses the reply in the shape the normal
        // path also uses.
        LoadingDialog.show(this, getString(R.string.dialog_effect_loading));

        //获取调试请求参数
        HttpUtil http = new HttpUtil();
        Map<String, String> params = new HashMap<>();
        params.put("knowType", mType);
        // Only the type is posted here; the image is not sent to the app's server on this path.
        http.doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiKnowDebugUrl), params, new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                // A null template, for example when the server's reply is rejected by the checker,
                // is handled in the else branch at the end by offering VIP.
                final BaiDuAiDebugEntity debugEntity = GsonUtil.gsonToBean(ResponseChecker.checkResponse(response), BaiDuAiDebugEntity.class);
                if (debugEntity != null) {
                    // The image encoding and the blocking post below run off the main thread, so
                    // every view change in this block goes through runOnUiThread.
                    ThreadManager.getIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The parameter shadows the field, so this reads the compressed
                                // file passed from recognize, not the original picture.
                                Bitmap sourceBitmap = ImageUtil.getBitmap(ImageKnowActivity.this, imagePath);
                                HttpUtil requestHttp = new HttpUtil();
                                Map<String, String> headers = new HashMap<>();
                                // Headers come from the template's key and value pairs; a
                                // duplicated key keeps the last value.
                                int headerCount = debugEntity.getData().getHeaders().size();
                                for (int i = 0; i < headerCount; i++) {
                                    headers.put(debugEntity.getData().getHeaders().get(i).getKey(),
                                            debugEntity.getData().getHeaders().get(i).getValue());
                                }

                                Map<String, String> formData = new HashMap<>();

                                int formDataCount = debugEntity.getData().getFormData().size();
                                for (int i = 0; i < formDataCount; i++) {
                                    // The template value for the image field is used as a prefix
                                    // and the picture's Base64 text is appended to it; every other
                                    // field is copied unchanged.
                                    if ("image".equals(debugEntity.getData().getFormData().get(i).getKey())) {
                                        formData.put("image", debugEntity.getData().getFormData().get(i).getValue() + BitmapUtil.bitmap2Base64(sourceBitmap));
                                    } else {
                                        formData.put(debugEntity.getData().getFormData().get(i).getKey(),
                                                debugEntity.getData().getFormData().get(i).getValue());
                                    }
                                }


                                // Synchronous post, which is why it sits on the IO thread; an
                                // exception here falls to the catch at the end, which only closes
                                // the dialog.
                                String results = requestHttp.doSyncPost(debugEntity.getData().getRequestUrl(), headers, formData);
                                // Each result reads baike_info as an object with description and
                                // URL, so an empty array in that place is removed before the reply
                                // is parsed into that shape.
                                if (!TextUtils.isEmpty(results) && results.contains(",\"baike_info\":[]")) {
                                    results = results.replace(",\"baike_info\":[]", "");
                                }


                                if (!TextUtils.isEmpty(results)) {

                                    BaiDuAiKnowDebugResponseEntity responseEntity = GsonUtil.gsonToBean(results, BaiDuAiKnowDebugResponseEntity.class);
                                    if (responseEntity != null) {
                                        // Errno 0 is success; any other value is parsed again as
                                        // an error entity to look for 102.
                                        if (responseEntity.getErrno() == 0) {
                                            //code为0,进行了正常的响应
                                            final BaiDuAiKnowDebugResponseEntity.DataBean dataBean = responseEntity.getData();
                                            if (dataBean != null) {
                                                if (dataBean.getResult() != null) {
                                                    final List<AiKnowEntity> knowResults = new ArrayList<>();

                                                    // Each result is turned into one row; the keyword
                                                    // wins over the name when both are present.
                                                    for (int i = 0; i < dataBean.getResult().size(); i++) {
                                                        BaiDuAiKnowDebugResponseEntity.DataBean.ResultBean item = dataBean.getResult().get(i);
                                                        String name = "";
                                                        if (!TextUtils.isEmpty(item.getKeyword())) {
                                                            //是名字
                                                            name = item.getKeyword();
                                                        } else {
                                                            //是名字
                                                            name = item.getName();
                                                        }
                                                        //是朝代
                                                        if (!TextUtils.isEmpty(item.getYear())) {
                                                            // A year is appended in brackets, so name "A" with
                                                            // year "B" becomes "A(B)".
                                                            name = name + "(" + item.getYear() + ")";
                                                        }
                                                        String type = "";
                                                        // The category root is preferred; only without it
                                                        // does a result with has_calorie show the calorie
                                                        // line, and otherwise the type stays empty.
                                                        if (!TextUtils.isEmpty(item.getRoot())) {
                                                            //类型
                                                            type = String.format(MApplication.getInstance().getString(R.string.ai_know_type), item.getRoot());
                                                        } else {
                                                            if (item.isHas_calorie()) {
                                                                //卡路里
                                                                type = String.format(MApplication.getInstance().getString(R.string.ai_know_calorie), item.getCalorie());
                                                            }
                                                        }
                                                        String description = "";
                                                        String url = "";
                                                        // Without encyclopedia info both description and URL
                                                        // stay empty, so a click on that row does nothing.
                                                        if (item.getBaike_info() != null) {
                                                            description = item.getBaike_info().getDescription();
                                                            url = item.getBaike_info().getBaike_url();
                                                        }
                                                        // The score is scaled by 100 before formatting, so a
                                                        // score of 0.87 is formatted as 87.
                                                        String score = String.format(MApplication.getInstance().getString(R.string.ai_know_score), item.getScore() * 100);
                                                        // A zero score falls back to the probability text,
                                                        // but only for results carrying calorie text; an
                                                        // unparsable probability, or no calorie text, leaves
                                                        // the score empty.
                                                        if (item.getScore() == 0) {
                                                            if (!TextUtils.isEmpty(item.getCalorie())) {
                                                                try {
                                                                    double calorie = Double.parseDouble(item.getProbability());
                                                                    score = String.format(MApplication.getInstance().getString(R.string.ai_know_score), calorie * 100);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    score = "";
                                                                }
                                                            } else {
                                                                score = "";
                                                            }
                                                        }

                                                        knowResults.add(new AiKnowEntity(name, type, description, url, score));
                                                    }

                                                    // The list is built on the IO thread and swapped
                                                    // into the adapter's list only here on the main
                                                    // thread, so the adapter never sees a half-filled
                                                    // list.
                                                    ImageKnowActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!knowResults.isEmpty()) {
                                                                //显示返回的第一个结果作为标题
                                                                nameText.setText(knowResults.get(0).getName());
                                                            } else {
                                                                nameText.setText(MApplication.getInstance().getText(R.string.ai_know_unknown));
                                                            }
                                                            entities.clear();
                                                            entities.addAll(knowResults);
                                                            adapter.notifyDataSetChanged();
                                                            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_know_image_success));
                                                            LoadingDialog.dismiss();
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            //请求错误,检查错误是否是102
                                            BaiDuErrorEntity errorEntity = GsonUtil.gsonToBean(results, BaiDuErrorEntity.class);
                                            if (errorEntity != null) {
                                                // Errno 102 falls back to the normal path, uploading
                                                // the same compressed file and recognizing it by URL.
                                                // Its upload shows and closes its own loading dialog.
                                                if (errorEntity.getErrno() == 102) {
                                                    //102错误,需要立即调用真实的API试试
                                                    uploadAndRecognize(imagePath);
                                                    return;
                                                } else {
                                                    // For any errno other than 102 the raw reply text is
                                                    // shown as the toast.
                                                    final String errorMsg = results;
                                                    ImageKnowActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showToast(MApplication.getInstance(), errorMsg);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached after every reply but the 102 fallback, so an error, an
                                // empty reply or one without data closes the loading dialog too.
                                ImageKnowActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismiss();
                                    }
                                });
                            } catch (Exception e) {
                                // Any failure in the block, such as a missing template list or a
                                // bitmap that cannot be read, ends with only the dialog closing.
                                e.printStackTrace();
                                ImageKnowActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // The VIP dialog shows only for users who are not VIP, so a VIP user here sees
                    // just the dialog close.
                    ImageKnowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showVipDialog();
                            LoadingDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // A failed template request closes the dialog without a message.
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * The image is uploaded under the "aiknow" label, and the returned network URL is handed to
     * recognizeByUrl. An upload error closes the loading dialog and shows a toast.
     */
    private void uploadAndRecognize(String imagePath) {
        ImageUploader.uploadImage(this, imagePath, "aiknow",
                true, new SaveListener() {
                    @Override
                    public void onSaveStart() {
                        // This dialog show follows the one already opened during compression, and
                        // recognizeByUrl opens one again before its request.
                        LoadingDialog.show(ImageKnowActivity.this, getString(R.string.dialog_ocr_loading));
                    }

                    // The URL goes straight to recognizeByUrl, which also handles an empty URL
                    // with its own toast.
                    @Override
                    public void onSaveSuccess(String netUrl) {
                        //获取到图片地址后,进行识别
                        recognizeByUrl(netUrl);
                    }

                    @Override
                    public void onSaveError(String errorInfo) {
                        LoadingDialog.dismiss();
                        ToastUtil.showMessage(MApplication.getInstance(), errorInfo);
                    }
                });
    }

    /**
     * 根据获取的图片
     */
    private void recognizeByUrl(String url) {
        // Posts the type and the uploaded image URL to the app's server, whose reply wraps the
        // result data as a JSON string that is parsed a second time.
        if (!TextUtils.isEmpty(url)) {
            LoadingDialog.show(ImageKnowActivity.this, getString(R.string.dialog_ocr_loading));

            Map<String, String> params = new HashMap<>();
            params.put("knowType", mType);
            params.put("imageUrl", url);

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiKnowUrl), params, new StringCallBack() {
                @Override
                public void onSuccess(String response) {
                    // A null wrapper, for example when the checker rejects the reply, skips every
                    // message and only the dialog at the end closes.
                    StringEntity stringEntity = GsonUtil.gsonToBean(ResponseChecker.checkResponse(response), StringEntity.class);
                    if (stringEntity != null) {
                        // The inner text is read as the same result data the debug path receives,
                        // so both paths build rows by the same rules.
                        BaiDuAiKnowDebugResponseEntity.DataBean knowEntity = GsonUtil.gsonToBean(stringEntity.getData(), BaiDuAiKnowDebugResponseEntity.DataBean.class);
                        if (knowEntity != null && knowEntity.getResult() != null) {
                            List<AiKnowEntity> knowResults = new ArrayList<>();

                            for (int i = 0; i < knowEntity.getResult().size(); i++) {
                                BaiDuAiKnowDebugResponseEntity.DataBean.ResultBean item = knowEntity.getResult().get(i);
                                String name = "";
                                if (!TextUtils.isEmpty(item.getKeyword())) {
                                    //是名字
                                    name = item.getKeyword();
                                } else {
                                    //是名字
                                    name = item.getName();
                                }
                                //是朝代
                                if (!TextUtils.isEmpty(item.getYear())) {
                                    name = name + "(" + item.getYear() + ")";
                                }
                                String type = "";
                                if (!TextUtils.isEmpty(item.getRoot())) {
                                    //类型
                                    type = String.format(MApplication.getInstance().getString(R.string.ai_know_type), item.getRoot());
                                } else {
                                    if (item.isHas_calorie()) {
                                        //卡路里
                                        type = String.format(MApplication.getInstance().getString(R.string.ai_know_calorie), item.getCalorie());
                                    }
                                }
                                String description = "";
                                String url = "";
                                if (item.getBaike_info() != null) {
                                    description = item.getBaike_info().getDescription();
                                    url = item.getBaike_info().getBaike_url();
                                }
                                String score = String.format(MApplication.getInstance().getString(R.string.ai_know_score), item.getScore() * 100);
                                if (item.getScore() == 0) {
                                    if (!TextUtils.isEmpty(item.getCalorie())) {
                                        try {
                                            // As on the debug path, the probability text is parsed
                                            // and scaled the same way, so "0.5" gives 50.
                                            double calorie = Double.parseDouble(item.getProbability());
                                            score = String.format(MApplication.getInstance().getString(R.string.ai_know_score), calorie * 100);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            score = "";
                                        }
                                    } else {
                                        score = "";
                                    }
                                }
                                knowResults.add(new AiKnowEntity(name, type, description, url, score));
                            }

                            if (!knowResults.isEmpty()) {
                                //显示返回的第一个结果作为标题
                                nameText.setText(knowResults.get(0).getName());
                            } else {
                                nameText.setText(MApplication.getInstance().getText(R.string.ai_know_unknown));
                            }

                            entities.clear();
                            entities.addAll(knowResults);
                            adapter.notifyDataSetChanged();
                            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_know_image_success));
                        } else {
                            // When the inner data does not parse or has no result list, its raw
                            // text is shown as the message.
                            ToastUtil.showMessage(MApplication.getInstance(), stringEntity.getData());
                        }
                    }
                    // Reached after every successful reply, whether or not results were shown, so
                    // the dialog never stays open on this path.
                    LoadingDialog.dismiss();
                }

                @Override
                public void onFailed(String errorMsg) {
                    LoadingDialog.dismiss();
                }
            });
        } else {
            // An empty URL never reaches the server; only a toast is shown and the dialog opened
            // during upload is left as it is.
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_upload_image_error));
        }
    }

    /**
     * Takes the first selected file as the new picture and only displays it; recognition is not
     * run again for it, and an empty file list would fail at get(0).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(FileTypeEvent event) {
        //获取图片资源
        imagePath = event.mediaFiles.get(0).getPath();
        ImageUtil.loadImage(imageView, imagePath);
    }

    private void showVipDialog() {
        // Does nothing for VIP users; otherwise both buttons finish the screen, the OK button
        // after opening the VIP purchase page.
        if (!UserSession.isVip()) {
            DialogBuilder.show(this, R.string.dialog_title_tip,
                    R.string.toast_image_know_pro_tip)
                    .setOkButton(R.string.settings_open_vip)
                    .setCancelable(false)
                    .setOnOkButtonClickListener(new ButtonClickListener() {
                        @Override
                        public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, View v) {
                            OpenVipActivity.start(ImageKnowActivity.this);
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
                    }).show();
        }
    }
}
