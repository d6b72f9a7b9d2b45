/*
 * Lets the user cut a subject out of a chosen photo by drawing a stroke over it, then put a
 * background behind the cutout and save the result. getData starts the object-segmentation engine
 * and, once it is ready, decodes and uprights the photo off the main thread and fits a
 * display-sized copy into the preview. Each stroke is recorded twice: in view coordinates for
 * drawing the line, and in original-image coordinates for the engine. On release the photo path
 * goes to a signed server request, and the engine result is turned into a see-through cutout shown
 * in the sticker view. The background layer can then take a color, a bundled texture, a picked
 * image or a transparency pattern, and the menu resets or saves.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;
import listener.InputListener;
import listener.ItemClickListener;

import waitdialog.DialogBuilder;
import waitdialog.InputDialog;
import waitdialog.ListDialog;
import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DialogHelper;
import app.config.ResponseChecker;
import app.config.SavePathPrefs;
import app.config.SignedUrlBuilder;
import app.config.UserSession;

import app.events.FileTypeEvent;

import app.util.CacheDirUtil;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huawei.hms.videoeditor.ai.HVEAIInitialCallback;
import com.huawei.hms.videoeditor.ai.HVEAIObjectSeg;
import com.huawei.hms.videoeditor.ai.HVEAIProcessCallback;
import com.huawei.hms.videoeditor.ai.HVEPosition2D;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.TextureBgDetailAdapter;
import com.lcw.imagebeautify.adapter.TextureBgListAdapter;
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

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.DisplayUtil;

/**
 * AI 手动抠图
 */
public class ImageSegHandActivity extends IBActivity {

    /**
     * Parent of the preview layers; setBackgroundImage resizes it, and the second save option
     * captures it as a single image.
     */
    private RelativeLayout effectViewLayout;
    private ImageView effectView;
    /**
     * Overlay that shows the stroke while the finger moves; it is cleared when the finger lifts.
     */
    private ImageView effectLineView;
    /**
     * Background layer behind the cutout; getData gives it the same layout params as effectView so
     * both cover the same area.
     */
    private RoundedImageView effectBgView;
    /**
     * Holds the cutout as its only sticker after each segmentation, since it is cleared before
     * each add.
     */
    private StickerView stickerView;
    private IMGColorGroup colorGroup;

    private TextureBgListAdapter textureListAdapter;
    private TextureBgDetailAdapter textureDetailAdapter;

    /**
     * Path of the photo being edited; getData may swap it for an upright JPEG copy, and that path
     * is what the segmentation request sends.
     */
    private String imagePath;
    /**
     * Full-resolution, upright decode of the photo; createMaskBitmap samples it and scaleX/scaleY
     * map touches into its coordinates.
     */
    private Bitmap originalBitmap;
    /**
     * originalBitmap resized to the preview size; it is null until the layout pass in getData
     * runs, and until then scaleX and scaleY return 0.
     */
    private Bitmap scaledBitmap;
    /**
     * Cutout at preview size with mask alpha; null before the first segmentation and after reset,
     * and in that case fillBackground does nothing.
     */
    private Bitmap segmentedBitmap;

    private HVEAIObjectSeg objectSeg;

    /**
     * One entry per texture folder, with that folder's first file as its cover.
     */
    private List<TextureBgListEntity> textureListData = new ArrayList<>();
    /**
     * Folder index to every file path in that folder; the keys are 0..n-1 and match positions in
     * textureListData.
     */
    private Map<Integer, ArrayList<String>> textureDetailMap = new HashMap<>();
    /**
     * Backing list of the detail adapter; it is refilled in place, so the adapter keeps the same
     * list object.
     */
    private List<String> textureDetailData = new ArrayList<>();

    /**
     * Current stroke in original-image pixels, sent to the engine; each ACTION_DOWN replaces it
     * with a new list.
     */
    private List<HVEPosition2D> segPositions = new ArrayList<>();
    /**
     * Current stroke in effectView pixels, used only to draw the visible line.
     */
    private List<HVEPosition2D> touchPoints = new ArrayList<>();

    /**
     * The extras are read under the same keys: TITLE in initView and IMAGE_PATH in getData.
     */
    public static void start(Activity activity, String title, String imagePath) {
        Intent intent = new Intent(activity, ImageSegHandActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_seg_hand;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_effect_title_common);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An empty or missing TITLE extra keeps the default title set above.
        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        // VIP用户隐藏标签
        if (UserSession.isVip()) {
            // Non-VIP users keep the usage-limit label visible.
            findViewById(R.id.tv_vip_limit_count).setVisibility(View.GONE);
        }

        effectViewLayout = findViewById(R.id.rl_effect_view);
        effectView = findViewById(R.id.iv_effect_view);
        effectLineView = findViewById(R.id.iv_effect_line);
        effectBgView = findViewById(R.id.iv_effect_view_bg);
        stickerView = findViewById(R.id.sv_effect_view);
        colorGroup = findViewById(R.id.cg_colors);

        // Picking a preset color removes any texture selection and fills the background with that
        // color; before a cutout exists the fill is skipped.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                textureDetailAdapter.setSelectedPosition(-1);
                textureDetailAdapter.notifyDataSetChanged();
                fillBackground(segmentedBitmap, colorGroup.getCheckColor());
            }
        });

        // Both texture lists scroll horizontally; the adapters wrap the field lists, so
        // loadTextures only has to mutate those lists and notify.
        RecyclerView listView = findViewById(R.id.rv_texture_list);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(textureListAdapter = new TextureBgListAdapter(R.layout.item_rv_texture_list, textureListData));

        RecyclerView detailView = findViewById(R.id.rv_texture_detail);
        detailView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        detailView.setAdapter(textureDetailAdapter = new TextureBgDetailAdapter(R.layout.item_rv_texture_detail, textureDetailData));

        // Choosing a category replaces the detail list with that folder's files from
        // textureDetailMap and clears the detail highlight, because the old position would point
        // into another folder.
        textureListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                textureListAdapter.setSelectedPosition(position);
                textureListAdapter.notifyDataSetChanged();

                textureDetailData.clear();
                textureDetailData.addAll(textureDetailMap.get(position));

                textureDetailAdapter.setSelectedPosition(-1);
                textureDetailAdapter.notifyDataSetChanged();
            }
        });

        // Choosing a texture clears the color choice first, so color and texture are never both
        // marked, and then tiles the file over the background.
        textureDetailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                colorGroup.clearCheckSilently();
                textureDetailAdapter.setSelectedPosition(position);
                textureDetailAdapter.notifyDataSetChanged();
                setBackgroundImage(textureDetailData.get(position), true);
            }
        });

        // Transparent option: drops both the color and texture selections and draws the
        // transparency pattern.
        findViewById(R.id.iv_border_transparent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGroup.clearCheckSilently();
                textureDetailAdapter.setSelectedPosition(-1);
                textureDetailAdapter.notifyDataSetChanged();
                showTransparentBackground();
            }
        });

        // Custom color: offers either a picker popup or typed hex input, and both apply the color
        // through fillBackground.
        findViewById(R.id.iv_border_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGroup.clearCheckSilently();
                textureDetailAdapter.setSelectedPosition(-1);
                textureDetailAdapter.notifyDataSetChanged();
                // 显示选项弹窗
                ListDialog.show(ImageSegHandActivity.this, getString(R.string.image_long_jigsaw_border_color_title), Arrays.asList(new CharSequence[]{getString(R.string.image_long_jigsaw_border_color_auto), getString(R.string.image_long_jigsaw_border_color_hand)}), new ItemClickListener() {
                    @Override
                    public void onItemSelected(String text, int position) {
                        switch (position) {
                            // Picker starts at white with alpha disabled, so picked colors are
                            // opaque.
                            case 0:
                                // 显示取色器
                                new top.defaults.colorpicker.ColorPickerPopup.Builder(ImageSegHandActivity.this)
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
                                            public void onColorPicked(int color) {
                                                fillBackground(segmentedBitmap, color);
                                            }
                                        });
                                break;
                            // Typed input must start with '#' and parse with Color.parseColor,
                            // which accepts forms such as #RRGGBB or #AARRGGBB; for example
                            // "#FF0000" fills red.
                            case 1:
                                // 手动输入
                                InputDialog.show(ImageSegHandActivity.this, getString(R.string.image_long_jigsaw_border_color_hand), getString(R.string.dialog_border_color_describe), getString(R.string.dialog_ok), getString(R.string.dialog_cancel)).setOnOkButtonClickListener(new InputListener() {
                                    @Override
                                    public boolean onInput(BaseDialog dialog, View view, String string) {
                                        // Empty input skips parsing and goes straight to return
                                        // false, leaving the background unchanged.
                                        if (!TextUtils.isEmpty(string)) {
                                            // Text without '#', or text that fails to parse, shows
                                            // the error toast and returns true instead of false.
                                            if (!string.startsWith("#")) {
                                                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_border_color_error));
                                                return true;
                                            }
                                            try {
                                                int color = Color.parseColor(string);
                                                fillBackground(segmentedBitmap, color);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_border_color_error));
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        });

        // Opens the media picker for one image; onImageSelectedEvent applies the image from a
        // FileTypeEvent as a non-tiled background.
        findViewById(R.id.ll_add_custom_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.startWithChooseType(ImageSegHandActivity.this, 0, "TYPE_IMAGE_REPLACE", 1);
            }
        });

        // Status and navigation bar styling is reset and applied last, after the toolbar is in
        // place.
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }


    @Override
    protected void getData() {
        imagePath = getIntent().getStringExtra("IMAGE_PATH");

        // Stays up until the preview has been sized in the posted runnable below, covering texture
        // copy, engine start-up and decoding.
        LoadingDialog.show(this, R.string.dialog_loading);

        // Runs in parallel with engine start-up on its own IO task.
        loadTextures();

        // Reuses an existing engine instance if there is one, and onDestroy releases it.
        if (objectSeg == null) {
            objectSeg = new HVEAIObjectSeg();
        }

        // Nothing else on this screen works before this succeeds, because both the photo decode
        // and the touch listener are set up only in onSuccess.
        objectSeg.initEngine(new HVEAIInitialCallback() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onSuccess() {

                // Decoding a full-size photo is done on an IO thread, and the view work is handed
                // back through effectView.post.
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {

                        originalBitmap = BitmapFactory.decodeFile(imagePath);
                        // Non-zero when the file records a rotation; the bitmap is turned upright
                        // so display, mask and stroke coordinates all match.
                        int rotate = BitmapUtil.getBitmapDegree(imagePath);
                        if (rotate != 0) {
                            originalBitmap = BitmapUtil.rotateBitmapByDegree(originalBitmap, rotate);
                            // The upright copy is saved as JPEG at quality 90 in the cache dir;
                            // imagePath changes only if the write succeeds, and otherwise the
                            // request sends the original file.
                            String originalPath = CacheDirUtil.getCacheDirPath() + File.separator + System.currentTimeMillis() + ".jpg";
                            if (BitmapUtil.saveBitmapFile(originalBitmap, originalPath, Bitmap.CompressFormat.JPEG, 90)) {
                                imagePath = originalPath;
                            }
                        }

                        // Posting also waits for effectView to be laid out, so getWidth and
                        // getHeight are real sizes.
                        effectView.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) effectView.getLayoutParams();
                                // Fits the photo inside the view while keeping its aspect ratio;
                                // e.g. a 1080x1440 view and a 4000x3000 photo give w=0.27 and
                                // h=0.48, ratio 0.27, size 1080x810.
                                float w = (effectView.getWidth()) * 1f / originalBitmap.getWidth();
                                float h = (effectView.getHeight()) * 1f / originalBitmap.getHeight();
                                float ratio = Math.min(w, h);
                                int width = (int) (originalBitmap.getWidth() * ratio);
                                int height = (int) (originalBitmap.getHeight() * ratio);
                                layoutParams.width = width;
                                layoutParams.height = height;
                                effectView.setLayoutParams(layoutParams);
                                // The background view gets the same params object, so it lies
                                // exactly under the photo.
                                effectBgView.setLayoutParams(layoutParams);

                                // Later touch coordinates are measured against this bitmap's size.
                                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
                                effectView.setImageBitmap(scaledBitmap);

                                LoadingDialog.dismiss();
                            }
                        });
                    }
                });

                // Every action returns true so the view keeps receiving MOVE and UP after DOWN.
                effectView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getActionMasked()) {
                            // A new stroke starts fresh lists, so each lift sends only the latest
                            // stroke.
                            case MotionEvent.ACTION_DOWN:
                                touchPoints = new ArrayList<>();
                                touchPoints.add(new HVEPosition2D(event.getX(), event.getY()));

                                segPositions = new ArrayList<>();
                                segPositions.add(new HVEPosition2D(scaleX(event.getX()), scaleY(event.getY())));

                                // Draws right away so a single tap still shows a dot.
                                drawTouchPath(touchPoints);
                                break;
                            // The UP event's own position is not added; the stroke ends at the
                            // last DOWN or MOVE point.
                            case MotionEvent.ACTION_UP:
                                LoadingDialog.show(ImageSegHandActivity.this, R.string.dialog_effect_loading);

                                drawTouchPath(touchPoints);

                                // The line overlay is cleared once the stroke is finished.
                                effectLineView.setImageBitmap(null);

                                // 执行抠图操作
                                if (objectSeg != null) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("imagePath", imagePath);

                                    // Posts imagePath to the hand-segmentation endpoint with a
                                    // signed URL; every failure path closes the loading dialog
                                    // opened above.
                                    new HttpUtil().doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.handSegUrl), params, new StringCallBack() {
                                        @Override
                                        public void onSuccess(String string) {
                                            // ResponseChecker screens the raw reply before it is
                                            // parsed; a null body or missing data takes the else
                                            // branch and just closes the loading dialog.
                                            StringEntity body = GsonUtil.gsonToBean(ResponseChecker.checkResponse(string), StringEntity.class);
                                            if (body != null && body.getData() != null) {
                                                // The Base64 data is decoded into a String and
                                                // passed to the engine together with the stroke in
                                                // original-image coordinates.
                                                objectSeg.objectSegImageDetect(new String(Base64.decode(body.getData(), Base64.DEFAULT)), segPositions, new HVEAIProcessCallback<byte[]>() {
                                                    @Override
                                                    public void onSuccess(byte[] extraInfo) {
                                                        handleResult(extraInfo);
                                                    }

                                                    // The engine's message is shown on the UI thread,
                                                    // because dialogs and toasts need the main thread.
                                                    @Override
                                                    public void onError(int errorCode, String errorMessage) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                LoadingDialog.dismiss();
                                                                ToastUtil.showMessage(MApplication.getInstance(), errorMessage);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onProgress(int progress) {

                                                    }

                                                    // The engine's output mask is passed on to the main
                                                    // thread, where applySegmentation builds the cutout.
                                                    public void handleResult(byte[] maskArray) {
                                                        runOnUiThread(() -> applySegmentation(maskArray));
                                                    }

                                                    // 抠图 & 合层
                                                    private void applySegmentation(byte[] maskArray) {
                                                        // A null result skips the rest, so the original
                                                        // preview stays visible.
                                                        segmentedBitmap = createMaskBitmap(maskArray);
                                                        if (segmentedBitmap != null) {

                                                            effectView.setVisibility(View.GONE);

                                                            // The cutout replaces the previous sticker, and the
                                                            // plain photo view is hidden so only the cutout and
                                                            // background show.
                                                            stickerView.clear();
                                                            stickerView.addSticker(segmentedBitmap);

                                                            // 显示透明背景图
                                                            showTransparentBackground();

                                                            LoadingDialog.dismiss();
                                                        }
                                                    }
                                                });
                                            } else {
                                                LoadingDialog.dismiss();
                                            }
                                        }

                                        // Network failure only closes the dialog; the stroke is
                                        // dropped and the user can draw again.
                                        @Override
                                        public void onFailed(String string) {
                                            LoadingDialog.dismiss();
                                        }
                                    });
                                }
                                break;
                            // Each move extends both lists in step and redraws the whole path.
                            case MotionEvent.ACTION_MOVE:
                                touchPoints.add(new HVEPosition2D(event.getX(), event.getY()));
                                segPositions.add(new HVEPosition2D(scaleX(event.getX()), scaleY(event.getY())));
                                drawTouchPath(touchPoints);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }

            // An engine start-up failure goes to showErrorDialog with an empty message.
            @Override
            public void onError(int errorCode, String errorMessage) {
                showErrorDialog("");
            }
        });
    }

    // 读取背景纹理图
    private void loadTextures () {

        // Copying the bundled texture assets happens off the main thread, and the lists and
        // adapters are then rebuilt on the UI thread.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {

                // 复制纹理到文件夹
                FileUtils.copyFilesFromAssets(ImageSegHandActivity.this, "texture", CacheDirUtil.getTextureDir());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing all three first keeps index keys and list positions in line if
                        // this runs again.
                        textureListData.clear();
                        textureDetailData.clear();
                        textureDetailMap.clear();

                        // Each entry of the texture dir is treated as a category folder that must
                        // hold at least one file, since listFiles()[0] is read for its cover;
                        // File.listFiles gives no guaranteed order.
                        File parentDirectory = new File(CacheDirUtil.getTextureDir());
                        if (parentDirectory.exists()) {
                            if (parentDirectory.listFiles() != null) {
                                // 获取所有子文件夹
                                for (int i = 0; i < parentDirectory.listFiles().length; i++) {
                                    textureListData.add(new TextureBgListEntity(i, parentDirectory.listFiles()[i].listFiles()[0].getAbsolutePath()));

                                    ArrayList<String> filePaths = new ArrayList<>();
                                    for (int j = 0; j < parentDirectory.listFiles()[i].listFiles().length; j++) {
                                        filePaths.add(parentDirectory.listFiles()[i].listFiles()[j].getAbsolutePath());
                                    }

                                    // Keyed by loop index so a click position in the category list
                                    // looks up its folder directly.
                                    textureDetailMap.put(i, filePaths);
                                }

                                // The first folder's files are shown by default, and neither list
                                // starts with a highlight.
                                if (textureDetailMap.size() > 0) {
                                    textureDetailData.addAll(textureDetailMap.get(0));

                                    textureListAdapter.setSelectedPosition(-1);
                                    textureDetailAdapter.setSelectedPosition(-1);
                                    textureListAdapter.notifyDataSetChanged();
                                    textureDetailAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    // 填充背景色
    private void fillBackground(Bitmap segmentedBitmap, int bgColor) {
        // Makes a same-sized, same-config bitmap filled entirely with bgColor; the cutout itself
        // is not drawn into it, because it stays in stickerView on top.
        if (segmentedBitmap != null) {
            // 创建一个与抠图结果同尺寸的新位图
            Bitmap bitmap = Bitmap.createBitmap(segmentedBitmap.getWidth(), segmentedBitmap.getHeight(), segmentedBitmap.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(bgColor);
            effectBgView.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置背景图
     * @param path 图片路径
     * @param pattern 是否是纹理
     */
    private void setBackgroundImage(String path, boolean pattern) {
        // pattern true tiles the image and stretches the container to MATCH_PARENT; false shows it
        // once at screen width.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (pattern) {
            effectBgView.setScaleType(ImageView.ScaleType.FIT_XY);
            effectBgView.setTileModeX(Shader.TileMode.REPEAT);
            effectBgView.setTileModeY(Shader.TileMode.REPEAT);

            // The container's params are cast to LinearLayout.LayoutParams, so its parent must be
            // a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) effectViewLayout.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            effectViewLayout.setLayoutParams(layoutParams);

        } else {
            effectBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            effectBgView.setTileModeX(Shader.TileMode.CLAMP);
            effectBgView.setTileModeY(Shader.TileMode.CLAMP);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) effectViewLayout.getLayoutParams();
            // Height keeps the image's aspect at screen width; e.g. a 2000x3000 image on a
            // 1080-wide screen gives ratio1 about 1.852 and height 1620.
            float ratio1 = bitmap.getWidth() * 1.0f / DisplayUtil.getScreenWidth(this);
            layoutParams.width = DisplayUtil.getScreenWidth(this);
            layoutParams.height = (int) (bitmap.getHeight() * 1.0f / ratio1);
            effectViewLayout.setLayoutParams(layoutParams);

        }
        effectBgView.setImageBitmap(bitmap);
    }


    /**
     * 将 View 上的坐标按比例换算为原图坐标
     */
    private float scaleX(float src) {
        // Maps a view x into original-image pixels; it returns 0 until both bitmaps exist or when
        // a width is 0.
        if (scaledBitmap != null && originalBitmap != null) {

            if (scaledBitmap.getWidth() == 0 || originalBitmap.getWidth() == 0 ) {
                return 0;
            }
            // e.g. a 1080-wide preview of a 4000-wide photo maps x=540 to 2000.
            return src / scaledBitmap.getWidth() * originalBitmap.getWidth();
        } else {
            return 0;
        }
    }

    /**
     * Same mapping on the vertical axis, using the two heights.
     */
    private float scaleY(float src) {
        if (scaledBitmap != null && originalBitmap != null) {
            if (scaledBitmap.getWidth() == 0 || originalBitmap.getWidth() == 0) {
                return 0;
            }
            // e.g. a touch at y=405 on an 810-high preview of a 3000-high photo maps to 1500.
            return src / scaledBitmap.getHeight() * originalBitmap.getHeight();
        } else {
            return 0;
        }
    }

    // 绘制路径
    private void drawTouchPath(List<HVEPosition2D> points) {
        // A new transparent bitmap per call, so only the current stroke's full path is ever shown;
        // points must be non-empty because get(0) is read.
        Bitmap lineBitmap = Bitmap.createBitmap(effectView.getWidth(), effectView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(lineBitmap);
        Paint paint = new Paint();
        Path path = new Path();
        int pointSize = points.size();
        // Joins consecutive points with straight segments in the order they were recorded.
        path.moveTo(points.get(0).xPos, points.get(0).yPos);
        for (int i = 1; i < pointSize; i++) {
            path.lineTo(points.get(i).xPos, points.get(i).yPos);
        }
        paint.setColor(ContextCompat.getColor (this, R.color.colorAccent));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is in bitmap pixels, which match view pixels because the bitmap is the
        // view's size.
        paint.setStrokeWidth(12);
        canvas.drawBitmap(lineBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
        effectLineView.setImageBitmap(lineBitmap);
    }

    /**
     * Turns the engine mask into a cutout: each mask byte sets the alpha of the matching pixel in
     * a 512x512 copy of the original, row by row, and the result is scaled to the preview size; it
     * returns null if scaledBitmap is not ready.
     */
    private Bitmap createMaskBitmap(byte[] maskBytes) {
        // 原图缩放到 512x512，与遮罩尺寸对应
        Bitmap bitmap = Bitmap.createScaledBitmap(originalBitmap, 512, 512, true);
        int[] pixels = new int[512 * 512];
        bitmap.getPixels(pixels, 0, 512, 0, 0, 512, 512);

        // Only the byte's low 7 bits land in the alpha byte, so alpha = (b & 0x7F) * 2: 0 gives 0,
        // 64 gives 128, and 127 or -1 give 254; the mask must have at most 512*512 entries, and
        // any pixels past its end keep their original alpha.
        for (int i = 0; i < maskBytes.length; i++) {
            // 遮罩值左移25位作为透明度
            int alpha = maskBytes[i] << 25;
            // 低24位保留rgb颜色, 高位为透明度, 0代表完全透明
            pixels[i] = (pixels[i] & 0xFFFFFF) | alpha;
        }
        // 将具有透明度的新像素数组重建为位图
        Bitmap newBitmap = Bitmap.createBitmap(pixels, 0, 512, 512, 512, Bitmap.Config.ARGB_8888);
        // Scaling to scaledBitmap's size makes the cutout line up with the preview it replaces.
        if (newBitmap != null && scaledBitmap != null) {
            newBitmap = Bitmap.createScaledBitmap(newBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), true);
        } else {
            newBitmap = null;
        }

        return newBitmap;
    }

    //============================= 事件监听 =============================//

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(FileTypeEvent event) {
        // Uses the first file of the event as a full-width, non-tiled background.
        setBackgroundImage(event.mediaFiles.get(0).getPath(),false);
    }

    //============================= 点击事件 =============================//

    // 显示透明背景
    private void showTransparentBackground() {
        // Posted so effectBgView has a measured size before a bitmap of that size is created.
        effectBgView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap fileBitmap = Bitmap.createBitmap(effectBgView.getWidth(), effectBgView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(fileBitmap);
                Paint paint = new Paint();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_texture_transparent);
                // The resource is repeated in both directions to cover the whole rect regardless
                // of view size.
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                effectBgView.setImageBitmap(fileBitmap);
            }
        });
    }

    //============================= Menu =============================//

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_seg_hand, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including unknown ids.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_reset) {
                // Reset returns to the plain photo: no background, no cutout, and segmentedBitmap
                // set to null so color fills are skipped until the next segmentation.
                effectBgView.setImageBitmap(null);
                effectView.setImageBitmap(scaledBitmap);
                effectView.setVisibility(View.VISIBLE);
                stickerView.clear();
                segmentedBitmap = null;
            } else if (item.getItemId() == R.id.action_save) {
                // 显示选项弹窗
                ListDialog.show(ImageSegHandActivity.this, getString(R.string.dialog_menu_title), getResources().getStringArray(R.array.image_seg_save_items), new ItemClickListener() {
                    @Override
                    public void onItemSelected(String text, int position) {
                        // Option 0 saves the cutout alone at preview size with its transparency,
                        // and option 1 saves a capture of the whole composed preview.
                        switch (position) {
                            case 0:
                                // A null segmentedBitmap, before any segmentation, is ignored by
                                // saveImage.
                                saveImage(segmentedBitmap);
                                break;
                            case 1:
                                // Focus is cleared on the sticker view just before the layout is
                                // captured.
                                stickerView.clearFocus();
                                Bitmap bitmap = BitmapUtil.loadBitmapFromView(effectViewLayout);
                                saveImage(bitmap);
                                break;
                        }
                    }
                });
            }
        }
        return true;
    }

    //============================= 保存图片 =============================//

    private void saveImage(Bitmap bitmap) {
        // Null input does nothing; otherwise writing happens on an IO thread and only the success
        // dialog comes back to the UI thread.
        if (bitmap != null) {
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    // 保存路径
                    String filepath = SavePathPrefs.getSaveImagePath() + File.separator + FileUtils.generateFileName() + ".png";
                    // PNG keeps the cutout's alpha; for PNG the quality value 90 has no effect
                    // because the format is lossless.
                    boolean result = BitmapUtil.saveBitmapFile(bitmap, filepath, Bitmap.CompressFormat.PNG, 90);

                    // The media scan is requested whether or not the write succeeded.
                    MediaHelper.scanFiles(ImageSegHandActivity.this, new String[]{filepath}, null);

                    // A failed write shows nothing to the user.
                    if (result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 保存成功，界面提示与跳转
                                new DialogHelper().showBackHomeDialog(ImageSegHandActivity.this,
                                        String.format(getString(R.string.dialog_save_image_success), filepath),
                                        new ButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog dialog, View v) {
                                                // The first button opens the records screen, and the
                                                // second only closes the dialog.
                                                RecordActivity.start(ImageSegHandActivity.this);
                                                return false;
                                            }
                                        }, new ButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog dialog, View v) {
                                                return false;
                                            }
                                        });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread because it is called from the engine callback; it closes the loading
     * dialog before showing a non-cancelable choice.
     */
    private void showErrorDialog(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                // VIP users see the passed message, here empty, with OK restarting the app and
                // Cancel closing this screen.
                if (UserSession.isVip()) {
                    DialogBuilder.build(ImageSegHandActivity.this)
                            .setTitle(getString(R.string.dialog_title_tip))
                            .setCancelable(false)
                            .setMessage(message)
                            .setOkButton(R.string.dialog_btn_ok)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View v) {
                                    AppUtil.restartApp(ImageSegHandActivity.this);
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.dialog_btn_cancel)
                            .setOnCancelButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View v) {
                                    finish();
                                    return false;
                                }
                            })
                            .show();
                } else {
                    // Other users see a fixed upgrade prompt; both buttons close this screen, and
                    // OK opens the VIP page first.
                    DialogBuilder.build(ImageSegHandActivity.this)
                            .setTitle(getString(R.string.dialog_title_tip))
                            .setCancelable(false)
                            .setMessage(getString(R.string.toast_image_effect_pro_tip))
                            .setOkButton(R.string.settings_open_vip)
                            .setOnOkButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View v) {
                                    OpenVipActivity.start(ImageSegHandActivity.this);
                                    finish();
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.dialog_btn_cancel)
                            .setOnCancelButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View v) {
                                    finish();
                                    return false;
                                }
                            })
                            .show();
                }
            }
        });
    }

    //============================= 内存回收 =============================//

    @Override
    protected void onDestroy() {
        // Releasing and nulling the engine here makes the touch handler's null check skip
        // segmentation if events still arrive.
        if (objectSeg != null) {
            objectSeg.releaseEngine();
            objectSeg = null;
        }
        super.onDestroy();
    }
}
