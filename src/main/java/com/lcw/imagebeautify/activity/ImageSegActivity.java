/*
 * Runs a background-replacement screen: a received image is compressed, sent to a remote effect
 * service, and the returned bitmap is shown as a sticker over a background layer. The background
 * can be a transparent checkerboard, a solid colour, a tiled texture or a picture the user picks.
 * getData starts two independent flows, the access check plus compression and the copying of
 * texture assets, and both finish work on IO threads that hand results back through runOnUiThread.
 * The effect output is kept in resultBitmap, which the colour fill reads for its size and the save
 * menu writes out. A loading dialog opened at the start of a request is closed by showMessage or
 * showErrorDialog on most result paths.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;
import listener.InputListener;
import listener.ItemClickListener;

import waitdialog.DialogBuilder;
import waitdialog.InputDialog;
import waitdialog.LoadingDialog;
import waitdialog.ListDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.SaveListener;

import app.events.FileTypeEvent;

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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.TextureBgDetailAdapter;
import com.lcw.imagebeautify.adapter.TextureBgListAdapter;
import com.lcw.imagebeautify.entity.AiBodyAnimeEntity;
import com.lcw.imagebeautify.entity.BaiDuAiDebugEntity;
import com.lcw.imagebeautify.entity.BaiDuAiEffectDebugResponseEntity;
import com.lcw.imagebeautify.entity.BodySegDebugResponseEntity;
import com.lcw.imagebeautify.entity.StringEntity;
import com.lcw.imagebeautify.entity.TextureBgListEntity;
import com.lcw.imagebeautify.view.sticker.StickerView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.minetsh.imaging.view.IMGColorGroup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.defaults.colorpicker.ColorPickerPopup;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.DisplayUtil;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片换底页面
 */
public class ImageSegActivity extends IBActivity {

    /**
     * Layout holding the background layer. loadTexture resizes it, and the combined save renders
     * it to a bitmap.
     */
    private RelativeLayout containerLayout;
    /**
     * Bottom layer. Its bitmap is replaced wholesale by the checkerboard, a solid colour, a
     * texture or a picked image, so only one background is shown at a time.
     */
    private RoundedImageView backgroundImage;
    /**
     * Shows the effect output. showResultOnSticker clears it before adding, so it holds a single
     * result sticker.
     */
    private StickerView stickerView;
    /**
     * Preset colour choices. Checking one repaints the background with that colour.
     */
    private IMGColorGroup colorGroup;

    private TextureBgListAdapter textureListAdapter;
    private TextureBgDetailAdapter textureDetailAdapter;

    /**
     * Effect type from the TYPE extra. It selects both the request path in checkVipAndCompress and
     * the parser used on the response.
     */
    private String mType;
    /**
     * True unless the settings value is exactly "debug"; false routes non-segmentation types
     * through requestBaiduAiEffect first.
     */
    private boolean useDefaultAi;
    private String imagePath;
    /**
     * Effect output, assigned on an IO thread by the request methods and null until one succeeds.
     * fillBackgroundColor does nothing and the first save option shows the error dialog while it
     * is null.
     */
    private Bitmap resultBitmap;

    /**
     * One entry per texture category directory, in the order the texture directory lists them.
     */
    private List<TextureBgListEntity> textureBgList = new ArrayList<>();
    /**
     * Maps a category index (the position in textureBgList) to the absolute paths of every file in
     * that category directory.
     */
    private Map<Integer, ArrayList<String>> textureDetailMap = new HashMap<>();
    /**
     * Backing list of the detail adapter. It is cleared and refilled in place rather than
     * replaced, because the adapter was built around this same list instance.
     */
    private List<String> textureDetailPaths = new ArrayList<>();

    /**
     * Puts the title, effect type and source image path into extras under the same keys that
     * initView and getData read back.
     */
    public static void start(Activity activity, String title, String imagePath, String type){
        Intent intent = new Intent(activity, ImageSegActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", type);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_seg;
    }

    @Override
    protected void initView() {
        Toolbar mToolbar = findViewById(R.id.tl_actionBar);
        mToolbar.setTitle(R.string.ai_effect_title_common);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An empty or missing title leaves the default title set just above.
        String title = getIntent().getStringExtra("TITLE");
        if(!TextUtils.isEmpty(title)){
            getSupportActionBar().setTitle(title);
        }

        // Only the exact value "debug" turns the default path off; a missing or different value
        // keeps it on.
        if("debug".equals(SettingsPrefs.getParam("PARAMS_AI_EFFECT_TYPE"))){
            useDefaultAi = false;
        }else{
            useDefaultAi = true;
        }

        // Members see no usage-limit notice.
        if(UserSession.isVip()){
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }

        containerLayout = findViewById(R.id.rl_effect_view);
        backgroundImage = findViewById(R.id.iv_effect_view_bg);
        stickerView = findViewById(R.id.sv_effect_view);
        colorGroup = findViewById(R.id.cg_colors);
        // Picking a preset colour clears any texture highlight, so the detail row never shows a
        // selection while a plain colour is the background.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                textureDetailAdapter.setSelectedPosition(-1);
                textureDetailAdapter.notifyDataSetChanged();

                //重新填充内容颜色
                fillBackgroundColor(resultBitmap, colorGroup.getCheckColor());
            }
        });

        //纹理列表
        RecyclerView rvTextureList = findViewById(R.id.rv_texture_list);
        // Horizontal row of texture categories, each shown by the thumbnail path stored in its
        // TextureBgListEntity.
        rvTextureList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textureListAdapter = new TextureBgListAdapter(R.layout.item_rv_texture_list, textureBgList);
        rvTextureList.setAdapter(textureListAdapter);

        //纹理详情列表
        RecyclerView rvTextureDetail = findViewById(R.id.rv_texture_detail);
        rvTextureDetail.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textureDetailAdapter = new TextureBgDetailAdapter(R.layout.item_rv_texture_detail, textureDetailPaths);
        rvTextureDetail.setAdapter(textureDetailAdapter);

        // Selecting a category swaps the detail row to that category's files. The map key equals
        // the adapter position because both were filled from the same loop index. For example,
        // tapping position 1 loads textureDetailMap.get(1).
        textureListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                textureListAdapter.setSelectedPosition(position);
                textureListAdapter.notifyDataSetChanged();

                textureDetailPaths.clear();
                textureDetailPaths.addAll(textureDetailMap.get(position));
                // A new category starts with no texture highlighted, even if one from the previous
                // category was in use.
                textureDetailAdapter.setSelectedPosition(-1);
                textureDetailAdapter.notifyDataSetChanged();
            }
        });

        // Selecting a texture unchecks the preset colour and draws that file tiled across the full
        // container.
        textureDetailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                colorGroup.clearCheckSilently();
                textureDetailAdapter.setSelectedPosition(position);
                textureDetailAdapter.notifyDataSetChanged();

                loadTexture(resultBitmap, textureDetailPaths.get(position), true);
            }
        });

        //设置透明
        findViewById(R.id.iv_border_transparent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorGroup.clearCheckSilently();
                textureDetailAdapter.setSelectedPosition(-1);
                textureDetailAdapter.notifyDataSetChanged();

                drawTransparentBackground();
            }
        });

        //设置边框颜色
        findViewById(R.id.iv_border_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGroup.clearCheckSilently();
                textureDetailAdapter.setSelectedPosition(-1);
                textureDetailAdapter.notifyDataSetChanged();

                // The option list is built from two string resources, so the index checks below
                // depend on this order.
                ListDialog.show(ImageSegActivity.this,
                                getString(R.string.image_long_jigsaw_border_color_title),
                                Arrays.asList(new CharSequence[]{getString(R.string.image_long_jigsaw_border_color_auto),
                                        getString(R.string.image_long_jigsaw_border_color_hand)}), new ItemClickListener() {
                            @Override
                            public void onItemSelected(String text, int index) {
                                if(index == 0){
                                    new ColorPickerPopup.Builder(ImageSegActivity.this)
                                            .initialColor(Color.WHITE)
                                            .enableBrightness(true)
                                            .enableAlpha(false)
                                            .okTitle(getString(R.string.dialog_ok))
                                            .cancelTitle(getString(R.string.dialog_cancel))
                                            .showIndicator(true)
                                            .showValue(false)
                                            .build()
                                            .show(v, new ColorPickerPopup.ColorPickerObserver() {
                                                @Override
                                                public void onColorPicked(int color) {
                                                    //重新填充内容颜色
                                                    fillBackgroundColor(resultBitmap, color);
                                                }
                                            });

                                }else if(index == 1){
                                    InputDialog.show(ImageSegActivity.this,
                                                    getString(R.string.image_long_jigsaw_border_color_hand),
                                                    getString(R.string.dialog_border_color_describe),
                                                    getString(R.string.dialog_ok),
                                                    getString(R.string.dialog_cancel))
                                            .setOnOkButtonClickListener(new InputListener() {
                                                @Override
                                                public boolean onInput(BaseDialog baseDialog, View v, String inputText) {
                                                    // Empty input returns false and leaves the
                                                    // background unchanged. Text without a leading "#"
                                                    // is rejected with a toast. Color.parseColor accepts
                                                    // forms such as "#FF0000" or "#80FF0000" and throws
                                                    // on others such as "#12"; that error is caught and
                                                    // reported with the same toast and a true return.
                                                    if(!TextUtils.isEmpty(inputText)) {
                                                        if(!inputText.startsWith("#")){
                                                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_border_color_error));
                                                            return true;
                                                        }

                                                        try {
                                                            //重新填充内容颜色
                                                            fillBackgroundColor(resultBitmap, Color.parseColor(inputText));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_border_color_error));
                                                            return true;
                                                        }
                                                    }
                                                    // False is returned only after a successful repaint
                                                    // or for empty input.
                                                    return false;
                                                }
                                            });
                                }
                            }
                        });
            }
        });

        //添加背景图
        findViewById(R.id.ll_add_custom_image).setOnClickListener(new View.OnClickListener() {
            // Opens the media picker to choose one replacement picture. onImageSelectedEvent below
            // loads the first file of a received FileTypeEvent as a fitted background.
            @Override
            public void onClick(View v) {
                MediaPickerActivity.startWithChooseType(ImageSegActivity.this, 0,
                        "TYPE_IMAGE_REPLACE", 1);
            }
        });

        //初始化背景纹理
        drawTransparentBackground();

        // Light status bar text over the toolbar, with the app background colour for the
        // navigation bar.
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(mToolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        // The effect request starts only when the path is non-empty and the file exists. Otherwise
        // only the background tools are usable.
        mType = getIntent().getStringExtra("TYPE");
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        if(!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()){
            checkVipAndCompress();
        }

        //处理纹理资源
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // Texture files are copied from the "texture" assets folder to the cache on an IO
                // thread, and the lists are rebuilt afterwards on the UI thread, where the
                // adapters are notified.
                FileUtils.copyFilesFromAssets(ImageSegActivity.this, "texture", CacheDirUtil.getTextureDir());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All three collections are cleared first so a rebuild does not append
                        // duplicates to an earlier one.
                        textureBgList.clear();
                        textureDetailPaths.clear();
                        textureDetailMap.clear();

                        File bgDir = new File(CacheDirUtil.getTextureDir());
                        // Each subdirectory becomes one category. With subdirectories a (three
                        // files) and b (two files), textureBgList gets two entries with indexes 0
                        // and 1, and the map becomes {0: three paths, 1: two paths}.
                        for(int i = 0; i < bgDir.listFiles().length; i++){
                            // The category thumbnail is the first file the directory lists.
                            textureBgList.add(new TextureBgListEntity(i, bgDir.listFiles()[i].listFiles()[0].getAbsolutePath()));

                            //保存纹理集合
                            ArrayList<String> textureList = new ArrayList<>();
                            for(int j = 0; j < bgDir.listFiles()[i].listFiles().length; j++){
                                textureList.add(bgDir.listFiles()[i].listFiles()[j].getAbsolutePath());
                            }

                            textureDetailMap.put(i, textureList);
                        }

                        // With at least one category, the detail row shows category 0, but nothing
                        // is highlighted in either row until the user taps.
                        if(textureDetailMap.size() > 0) {
                            textureDetailPaths.addAll(textureDetailMap.get(0));
                            textureListAdapter.setSelectedPosition(-1);
                            textureDetailAdapter.setSelectedPosition(-1);
                            textureListAdapter.notifyDataSetChanged();
                            textureDetailAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * 绘制透明背景
     */
    private void drawTransparentBackground(){
        // Posted so the drawing runs after the view has been laid out; Bitmap.createBitmap rejects
        // a width or height of zero, which an unmeasured view would report.
        backgroundImage.post(new Runnable() {
            @Override
            public void run() {
                //填充背景图
                Bitmap mResult = Bitmap.createBitmap(backgroundImage.getWidth(), backgroundImage.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(mResult);
                Paint mPaint = new Paint();
                // The small transparency pattern resource is tiled in both directions by the
                // shader to cover the whole view-sized bitmap.
                Bitmap mWallpaper = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_texture_transparent);
                mPaint.setShader(new BitmapShader(mWallpaper, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                mCanvas.drawRect(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), mPaint);
                backgroundImage.setImageBitmap(mResult);
            }
        });
    }

    /**
     * 填充背景颜色
     */
    private void fillBackgroundColor(Bitmap bitmap, int color){
        // The solid bitmap takes the cutout's width, height and config, for example 800x1200, so
        // the coloured background matches the result's proportions. Before any result exists the
        // call does nothing.
        if(bitmap != null) {
            Bitmap mResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas mCanvas = new Canvas(mResult);
            mCanvas.drawColor(color);
            backgroundImage.setImageBitmap(mResult);
        }
    }

    /**
     * 加载纹理图片
     */
    private void loadTexture(Bitmap resultBitmap, String imagePath, boolean isTexture){
        // The resultBitmap parameter plays no part here; only the decoded file at imagePath is
        // shown.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        // Texture mode stretches the view to fill its parent, and the rounded image view repeats
        // the bitmap on both axes instead of scaling one copy.
        if(isTexture){
            backgroundImage.setScaleType(RoundedImageView.ScaleType.FIT_XY);
            backgroundImage.setTileModeX(Shader.TileMode.REPEAT);
            backgroundImage.setTileModeY(Shader.TileMode.REPEAT);

            // The cast requires the container's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            containerLayout.setLayoutParams(layoutParams);
        }else{
            // Picture mode shows one copy fitted inside the view, with edge pixels clamped rather
            // than repeated.
            backgroundImage.setScaleType(RoundedImageView.ScaleType.FIT_CENTER);

            backgroundImage.setTileModeX(Shader.TileMode.CLAMP);
            backgroundImage.setTileModeY(Shader.TileMode.CLAMP);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
            // The container takes the screen width, and its height is scaled to keep the picture's
            // aspect ratio. A 1080x1920 picture on a 720-pixel-wide screen gives a scale of 1.5
            // and a height of 1920 / 1.5 = 1280.
            float scrWidthAndHeightScale = (bitmap.getWidth() * 1.0f) / DisplayUtil.getScreenWidth(this);
            layoutParams.width = DisplayUtil.getScreenWidth(this);
            layoutParams.height = (int) (bitmap.getHeight() * 1.0f / scrWidthAndHeightScale);
            containerLayout.setLayoutParams(layoutParams);
        }

        backgroundImage.setImageBitmap(bitmap);
    }

    /**
     * 检查vip并压缩
     */
    private void checkVipAndCompress() {
        // Members and users with a linked WeChat openId may run the effect. Everyone else only
        // gets the binding prompt and the screen closes.
        if(UserSession.isVip() || !TextUtils.isEmpty(UserSession.getWechatOpenId())){
            // Luban leaves files under 3072 KB as they are and writes compressed copies to the
            // cache directory. onSuccess receives whichever file results.
            Luban.with(this)
                    .load(imagePath)
                    .ignoreBy(3072)
                    .setTargetDir(CacheDirUtil.getCacheDirPath())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Empty paths and GIFs are excluded from compression.
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            LoadingDialog.show(ImageSegActivity.this, getString(R.string.dialog_effect_loading));
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Both image segmentation types always use the uploaded-URL service.
                            // Other types use it only when useDefaultAi is true; otherwise they
                            // try the direct call, which falls back to this service itself.
                            if("TYPE_IMAGE_EFFECT_IMAGE_SEG".equals(mType) || "TYPE_IMAGE_EFFECT_IMAGE_SEG_PERSON".equals(mType)){
                                requestAiEffect(file.getAbsolutePath());
                            }else{
                                if(useDefaultAi){
                                    requestAiEffect(file.getAbsolutePath());
                                }else{
                                    requestBaiduAiEffect(file.getAbsolutePath());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showErrorDialog();
                        }
                    }).launch();
        }else{
            // Binding starts the user screen. Either button closes this screen, so no effect is
            // requested without access.
            if(TextUtils.isEmpty(UserSession.getWechatOpenId())) {
                DialogBuilder.show(this, getString(R.string.dialog_title_tip), getString(R.string.dialog_bind_wechat_get_test_tip))
                        .setCancelable(false)
                        .setOkButton(R.string.user_bind_wechat_go)
                        .setCancelButton(R.string.dialog_cancel)
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                UserActivity.start(ImageSegActivity.this);
                                finish();
                                return false;
                            }
                        }).setOnCancelButtonClickListener(new ButtonClickListener() {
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
     * 请求AI效果
     */
    private void requestAiEffect(String imagePath){
        // The compressed file is uploaded under the "aieffect" category. The returned public URL
        // is passed to processServerResult, and an upload error is shown as a toast that also
        // closes the loading dialog.
        ImageUploader.uploadImage(this, imagePath, "aieffect", true, new SaveListener() {
            @Override
            public void onSaveStart() {
                LoadingDialog.show(ImageSegActivity.this, getString(R.string.dialog_effect_loading));
            }

            @Override
            public void onSaveSuccess(String imageUrl) {
                processServerResult(imageUrl);
            }

            @Override
            public void onSaveError(String errorMsg) {
                showMessage(errorMsg);
            }
        });
    }

    /**
     * 处理ai服务返回的数据
     */
    private void processServerResult(String imageUrl){
        // Runs on an IO thread because the network calls are synchronous. An empty URL means the
        // upload produced nothing and is reported as an upload error.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(imageUrl)){
                    try {
                        ImageUtil.getBitmap(ImageSegActivity.this, imageUrl);

                        Map<String, String> params = new HashMap<>();
                        params.put("imageUrl", imageUrl);
                        params.put("effectType", mType);
                        params.put("effectOption", "");
                        params.put("action_type", "");
                        // The effect server receives the uploaded image URL and the effect type,
                        // with option and action left empty. The URL is signed by SignedUrlBuilder
                        // and the reply passes through ResponseChecker before parsing.
                        String responseStr = new HttpUtil().doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiEffectUrl), params);
                        responseStr = ResponseChecker.checkResponse(responseStr);

                        // The outer reply carries a data string that holds a second JSON document,
                        // parsed below with a type-specific entity.
                        StringEntity responseEntity = GsonUtil.gsonToBean(responseStr, StringEntity.class);
                        if(responseEntity != null){
                            if(mType.equals("TYPE_IMAGE_EFFECT_IMAGE_SEG") || mType.equals("TYPE_IMAGE_EFFECT_IMAGE_SEG_PERSON")){
                                AiBodyAnimeEntity aiEffectResponseEntity = GsonUtil.gsonToBean(responseEntity.getData(), AiBodyAnimeEntity.class);
                                // The result is accepted only with status code 200 and a non-empty
                                // image URL under body.data. The bitmap is then downloaded from
                                // that URL, and a download failure shows the error dialog.
                                if(aiEffectResponseEntity.getStatusCode() == 200 && aiEffectResponseEntity.getBody() != null
                                        && aiEffectResponseEntity.getBody().getData() != null && !TextUtils.isEmpty(aiEffectResponseEntity.getBody().getData().getImageURL())) {
                                    try {
                                        resultBitmap = ImageUtil.getBitmap(ImageSegActivity.this, aiEffectResponseEntity.getBody().getData().getImageURL());
                                        showResultOnSticker(resultBitmap);
                                        showMessage(getString(R.string.toast_ai_image_effect_success));
                                    } catch (final Exception e) {
                                        showErrorDialog();
                                        e.printStackTrace();
                                    }
                                }else{
                                    showMessage(getString(R.string.toast_ai_image_effect_error));
                                }
                            }else{
                                // The cutout type returns its foreground as a string inside data,
                                // which BitmapUtil.string2Bitmap turns into the result bitmap.
                                if(mType.equals("TYPE_IMAGE_EFFECT_AI_CUT")){
                                    BodySegDebugResponseEntity.DataBean aiEffectResponseEntity = GsonUtil.gsonToBean(responseEntity.getData(), BodySegDebugResponseEntity.DataBean.class);
                                    if(aiEffectResponseEntity != null && aiEffectResponseEntity.getForeground() != null) {
                                        resultBitmap = BitmapUtil.string2Bitmap(aiEffectResponseEntity.getForeground());
                                        showResultOnSticker(resultBitmap);
                                        showMessage(getString(R.string.toast_ai_image_effect_success));
                                    }else{
                                        showMessage(getString(R.string.toast_ai_image_effect_error));
                                    }
                                }
                            }
                        }else{
                            // A reply that cannot be parsed, and any exception thrown while
                            // handling it, lead to the error dialog and from there to leaving the
                            // screen.
                            showErrorDialog();
                        }
                    } catch (final Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                    }
                }else{
                    showMessage(getString(R.string.toast_upload_image_error));
                }
            }
        });
    }

    /**
     * 请求百度智能云API进行人体分割
     */
    private void requestBaiduAiEffect(String imagePath) {
        // Two-step request on an IO thread. The app server first returns the provider's request
        // URL, headers and form fields, and then the form is posted straight to that URL.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("effectType", mType);
                params.put("effectOption", "");
                params.put("action_type", "");

                HttpUtil httpUtil = new HttpUtil();
                String responseStr = httpUtil.doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiEffectDebugUrl), params);
                responseStr = ResponseChecker.checkResponse(responseStr);

                BaiDuAiDebugEntity baiduApiEntity = GsonUtil.gsonToBean(responseStr, BaiDuAiDebugEntity.class);
                if(baiduApiEntity != null) {
                    Bitmap bgBitmap = null;
                    try {
                        // The local compressed file is read back as a bitmap so it can be sent
                        // inline as Base64 instead of being uploaded.
                        bgBitmap = ImageUtil.getBitmap(ImageSegActivity.this, imagePath);

                        //填充请求Heads
                        Map<String, String> headers = new HashMap<>();

                        //填充请求Form
                        Map<String, String> forms = new HashMap<>();

                        // The headers are copied exactly as the server lists them; a repeated key
                        // keeps its last value.
                        for(int i = 0; i < baiduApiEntity.getData().getHeaders().size(); i++){
                            headers.put(baiduApiEntity.getData().getHeaders().get(i).getKey(), baiduApiEntity.getData().getHeaders().get(i).getValue());
                        }

                        for(int i = 0; i < baiduApiEntity.getData().getFormData().size(); i++){
                            // The "image" field is the server-supplied prefix followed by the
                            // Base64 of the local bitmap. Every other field is copied unchanged.
                            if("image".equals(baiduApiEntity.getData().getFormData().get(i).getKey())) {
                                forms.put("image", baiduApiEntity.getData().getFormData().get(i).getValue() + BitmapUtil.bitmap2Base64(bgBitmap));
                            }else{
                                forms.put(baiduApiEntity.getData().getFormData().get(i).getKey(), baiduApiEntity.getData().getFormData().get(i).getValue());
                            }
                        }

                        String effectResponse = httpUtil.doSyncPost(baiduApiEntity.getData().getRequestUrl(), headers, forms);
                        BaiDuAiEffectDebugResponseEntity baiDuAiEffectDebugResponseEntity = null;

                        //人体分割返回数据处理
                        if(mType.equals("TYPE_IMAGE_EFFECT_AI_CUT")){
                            BodySegDebugResponseEntity bodySegDebugResponseEntity = GsonUtil.gsonToBean(effectResponse, BodySegDebugResponseEntity.class);
                            if(bodySegDebugResponseEntity != null && bodySegDebugResponseEntity.getData() != null
                                    && bodySegDebugResponseEntity.getData().getForeground() != null){
                                baiDuAiEffectDebugResponseEntity = new BaiDuAiEffectDebugResponseEntity();
                                baiDuAiEffectDebugResponseEntity.setErrno(bodySegDebugResponseEntity.getErrno());
                                BaiDuAiEffectDebugResponseEntity.DataBean dataBean = new BaiDuAiEffectDebugResponseEntity.DataBean();
                                dataBean.setImage(bodySegDebugResponseEntity.getData().getForeground());
                                baiDuAiEffectDebugResponseEntity.setData(dataBean);
                            }
                        }

                        // Success requires errno 0 and an image string. If the decoded bitmap is
                        // null, an error toast is shown instead of a sticker.
                        if(baiDuAiEffectDebugResponseEntity != null && baiDuAiEffectDebugResponseEntity.getErrno() == 0
                                && baiDuAiEffectDebugResponseEntity.getData().getImage() != null) {
                            resultBitmap = BitmapUtil.string2Bitmap(baiDuAiEffectDebugResponseEntity.getData().getImage());
                            if(resultBitmap != null){
                                showResultOnSticker(resultBitmap);
                                showMessage(getString(R.string.toast_ai_image_effect_success));
                            }else{
                                showMessage(getString(R.string.toast_ai_image_effect_error));
                            }
                        }else{
                            // Any rejected reply, and any exception thrown inside the try block,
                            // retries the same file through the upload-based path in
                            // requestAiEffect.
                            requestAiEffect(imagePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestAiEffect(imagePath);
                    }
                }else{
                    // The error dialog appears only when the configuration reply itself cannot be
                    // parsed.
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Safe to call from any thread, since it posts to the UI thread. An empty message skips the
     * toast, but the loading dialog is dismissed either way, so callers use this to end a request.
     */
    private void showMessage(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(message)){
                    ToastUtil.showToast(MApplication.getInstance(), message);
                }

                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Replaces the previous sticker with the new bitmap on the UI thread. A null bitmap produces
     * the effect error toast.
     */
    private void showResultOnSticker(final Bitmap bitmap){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bitmap != null) {
                    stickerView.clear();
                    stickerView.addSticker(bitmap);
                }else{
                    showMessage(getString(R.string.toast_ai_image_effect_error));
                }
            }
        });
    }

    /**
     * Every button here finishes the activity. Members see the effect error with a single OK;
     * others are offered the membership screen, and Cancel also closes the screen.
     */
    private void showErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                DialogBuilder dialog = DialogBuilder.build(ImageSegActivity.this)
                        .setTitle(getString(R.string.dialog_title_tip))
                        .setCancelable(false);
                if(UserSession.isVip()){
                    dialog.setMessage(getString(R.string.toast_ai_image_effect_error))
                            .setOkButton(R.string.dialog_btn_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    finish();
                                    return false;
                                }
                            }).show();
                }else{
                    dialog.setMessage(getString(R.string.toast_image_effect_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    OpenVipActivity.start(ImageSegActivity.this);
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
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(FileTypeEvent event){
        // Only the first selected file is used. It is shown as a single fitted picture, and the
        // container is resized to its aspect ratio.
        String imagePath = event.mediaFiles.get(0).getPath();
        loadTexture(resultBitmap, imagePath, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_image_ai_effect_cut, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null){
            // The toolbar's up arrow behaves like the back key.
            if(item.getItemId() == android.R.id.home) {
                onBackPressed();
            }else if(item.getItemId() == R.id.action_save){
                // The save options come from a string array resource. Index 0 saves the effect
                // output alone; index 1 saves the container as a single rendered image.
                ListDialog.show(ImageSegActivity.this, getString(R.string.dialog_menu_title), getResources().getStringArray(R.array.image_seg_save_items), new ItemClickListener() {
                    @Override
                    public void onItemSelected(String text, int index) {
                        if(index == 0){
                            saveBitmap(resultBitmap);
                        }else if(index == 1){
                            // Focus is cleared before the container is rendered, so the capture is
                            // taken with the sticker unfocused.
                            stickerView.clearFocus();

                            //获取合并后的图片
                            Bitmap combineBitmap = BitmapUtil.loadBitmapFromView(containerLayout);
                            saveBitmap(combineBitmap);
                        }
                    }
                });
            }
        }
        // Returns true for every item, including a null one.
        return true;
    }

    /**
     * Writes on an IO thread. A null bitmap, for example when saving before any result exists,
     * opens the error dialog instead.
     */
    private void saveBitmap(Bitmap imageBitmap){
        if(imageBitmap != null) {
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    String dirPath = SavePathPrefs.getSaveImagePath();
                    // The file name comes from FileUtils.generateFileName plus ".png", inside the
                    // user's chosen save directory.
                    String fileName = FileUtils.generateFileName() + ".png";
                    String filePath = dirPath + "/" + fileName;
                    // PNG is lossless, so the quality value of 90 has no effect on the output.
                    boolean result = BitmapUtil.saveBitmapFile(imageBitmap, filePath, Bitmap.CompressFormat.PNG, 90);
                    // The media scan runs whether or not the write succeeded.
                    MediaHelper.scanFiles(ImageSegActivity.this, new String[]{filePath}, null);
                    if (result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The success dialog shows the saved path; its first button opens
                                // the records screen.
                                new DialogHelper().showBackHomeDialog(ImageSegActivity.this, String.format(getString(R.string.dialog_save_image_success), filePath), new ButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.start(ImageSegActivity.this);
                                        return false;
                                    }
                                }, new ButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        return false;
                                    }
                                });
                            }
                        });
                    } else {
                        showMessage(getString(R.string.toast_save_image_error));
                    }
                }
            });
        }else{
            showErrorDialog();
        }
    }
}
