/*
 * Shows the device's images or videos in a date-labelled grid and keeps the user's picks in a
 * horizontal preview strip. On commit, a video pick is posted as a FileTypeEvent. An image pick is
 * instead normalised and sent to uCrop, and onActivityResult routes the cropped file to a screen
 * chosen by the TYPE extra. selectionHelper, which drives the grid's selected marks, and
 * selectedFiles, which backs the strip, are shared state. Every change must update both, refresh
 * both adapters and then call updateButtons. The grid adapter built in initView must exist before
 * loadMediaFiles delivers its results.
 */
package com.lcw.imagebeautify.activity;

import app.events.FileTypeEvent;
import app.events.PermissionRequestEvent;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DialogHelper;
import app.config.SavePathPrefs;

import app.media.selection.SelectionTracker;

import app.task.MediaFolderTask;

import app.util.CacheDirUtil;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.MediaHolder;
import app.util.TimeFormatUtils;
import app.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.ImageFoldersAdapter;
import com.lcw.imagebeautify.adapter.MediaPickerAdapter;
import com.lcw.imagebeautify.adapter.MediaPickerPreAdapter;
import com.lcw.imagebeautify.dialog.ImageFolderDialog;
import com.lcw.imagebeautify.entity.BodySegTypeEntity;
import com.lcw.imagebeautify.entity.MediaFile;
import com.lcw.imagebeautify.entity.MediaFolder;
import com.lcw.imagebeautify.view.IbGridLayoutManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedTextView;

import app.listener.FolderListener;
import waitdialog.LoadingDialog;

public class MediaPickerActivity extends IBActivity {
    /**
     * Clear and commit buttons; their enabled state and label are set only by updateButtons.
     */
    private PressedTextView clearButton;
    private PressedTextView commitButton;
    private GridLayoutManager gridLayoutManager;
    private FastScrollRecyclerView photoWall;
    private MediaPickerAdapter mediaAdapter;
    private MediaPickerPreAdapter preAdapter;
    private RecyclerView preRecyclerView;
    /**
     * Copy of the loaded folder list; positions reported by the folder dialog index into it.
     */
    private List<MediaFolder> mediaFolders;
    /**
     * Stays null until loadMediaFiles has finished, so taps on the folder bar before then do
     * nothing.
     */
    private ImageFolderDialog imageFolderDialog;
    /**
     * TYPE extra; it picks the crop settings at commit and the destination screen in
     * onActivityResult.
     */
    private String mType;
    /**
     * TITLE extra, forwarded to some destinations; it is null when the activity is opened through
     * startWithChooseType or startBodySeg.
     */
    private String title;
    /**
     * Set only when BODY_SEG_PARAM holds a non-empty JSON string, and needed for the body-seg
     * route after cropping.
     */
    private BodySegTypeEntity bodySegType;
    /**
     * Default 3:4 crop ratio, replaced by the body-seg entity's pixel size and used only for the
     * body-seg crop.
     */
    private float aspectRatioX = 3;
    private float aspectRatioY = 4;

    /**
     * Replaced in initView by the max_selected_num extra, which falls back to 9 when the extra is
     * absent.
     */
    private int maxSelectedNum = 1;
    private TextView imageFolderView;
    /**
     * Backing list of the grid adapter; it is always refilled in place with clear and addAll, so
     * the adapter keeps the same list object.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();
    /**
     * Picks in selection order, also handed to the preview strip adapter; only the first entry is
     * cropped or committed.
     */
    private List<MediaFile> selectedFiles = new ArrayList<>();
    private TextView imageTimeView;
    /**
     * Created with the activity, so the hide runnable it posts runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Records the date label's fade state so the show and hide animations start only on a real
     * change.
     */
    private boolean timeVisible;
    /**
     * One shared instance so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private Runnable mHideRunnable = this::hideTimeView;

    /**
     * Selection record the grid adapter reads to draw selected items; it must match selectedFiles.
     */
    private SelectionTracker selectionHelper = new SelectionTracker();

    /**
     * The chooseType value goes into CHOOSE_TYPE, which loadMediaFiles passes to MediaFolderTask
     * to choose which media are listed; no TITLE is set.
     */
    public static void startWithChooseType(Activity activity, int chooseType, String type, int maxSelectedNum) {
        Intent mediaIntent = new Intent(activity, MediaPickerActivity.class);
        mediaIntent.putExtra("CHOOSE_TYPE", chooseType);
        mediaIntent.putExtra("TYPE", type);
        mediaIntent.putExtra("max_selected_num", maxSelectedNum);
        activity.startActivity(mediaIntent);
    }

    /**
     * Opens a single-pick picker with CHOOSE_TYPE 0 and a title that later screens receive.
     */
    public static void startWithTitle(Activity activity, String title, String type) {
        Intent mediaIntent = new Intent(activity, MediaPickerActivity.class);
        mediaIntent.putExtra("TITLE", title);
        mediaIntent.putExtra("CHOOSE_TYPE", 0);
        mediaIntent.putExtra("TYPE", type);
        mediaIntent.putExtra("max_selected_num", 1);
        activity.startActivity(mediaIntent);
    }

    /**
     * The bodySegType argument is a JSON string; initView parses it into BodySegTypeEntity and
     * fixes the crop frame to its pixel size.
     */
    public static void startBodySeg(Activity activity, String bodySegType) {
        Intent mediaIntent = new Intent(activity, MediaPickerActivity.class);
        mediaIntent.putExtra("CHOOSE_TYPE", 0);
        mediaIntent.putExtra("TYPE", "TYPE_IMAGE_EFFECT_BODY_SEG");
        mediaIntent.putExtra("BODY_SEG_PARAM", bodySegType);
        mediaIntent.putExtra("max_selected_num", 1);
        activity.startActivity(mediaIntent);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The starters always put this extra, so the default of 9 applies only to other launches.
        maxSelectedNum = getIntent().getIntExtra("max_selected_num", 9);
        title = getIntent().getStringExtra("TITLE");
        mType = getIntent().getStringExtra("TYPE");

        String bodySegJson = getIntent().getStringExtra("BODY_SEG_PARAM");
        // Only a non-empty string replaces the 3:4 default; for example, pxWidth 1080 and pxHeight
        // 1920 give a 1080:1920 crop frame.
        if (!TextUtils.isEmpty(bodySegJson)) {
            bodySegType = GsonUtil.gsonToBean(bodySegJson, BodySegTypeEntity.class);
            aspectRatioX = bodySegType.pxWidth;
            aspectRatioY = bodySegType.pxHeight;
        }
        clearButton = findViewById(R.id.tv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any number of items may change here, so both adapters are fully refreshed after
                // the tracker and the list are emptied.
                selectionHelper.removeAll();
                mediaAdapter.notifyDataSetChanged();
                selectedFiles.clear();
                preAdapter.notifyDataSetChanged();
                updateButtons();
            }
        });
        commitButton = findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Videos skip cropping: the first selected path is wrapped in a MediaFile, posted,
                // and the picker closes; at least one pick is needed.
                if (mType.equals("TYPE_VIDEO_CHOOSE")) {
                    EventBus.getDefault().post(new FileTypeEvent(mType, Arrays.asList(MediaHelper.buildMediaFile(selectedFiles.get(0).getPath()))));
                    finish();
                    return;
                }
                if (!selectedFiles.isEmpty()) {
                    // The work runs on the IO executor because it may decode and re-encode a whole
                    // bitmap before cropping.
                    ThreadManager.getIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Default uCrop settings for every image type: a 3 by 3 guide grid,
                            // free-style resizing, and the gesture setting given here.
                            UCrop.Options options = new UCrop.Options();
                            options.setCropGridRowCount(3);
                            options.setCropGridColumnCount(3);
                            options.setFreeStyleCropEnabled(true);
                            options.setAllowedGestures(0, 0, 0);
                            if ("TYPE_IMAGE_USER_HEADER".equals(mType)) {
                                options.setCircleDimmedLayer(true);
                                // A user header is cropped square and shown with a circular dim
                                // layer, with free-style cropping turned off.
                                options.withAspectRatio(1, 1);
                                options.setFreeStyleCropEnabled(false);
                            } else if ("TYPE_IMAGE_EFFECT_BODY_SEG".equals(mType)) {
                                options.withAspectRatio(aspectRatioX, aspectRatioY);
                                options.setFreeStyleCropEnabled(false);
                                options.setAllowedGestures(1, 0, 0);
                            }
                            // Only the first selected file is cropped, however many were picked.
                            String inPath = selectedFiles.get(0).getPath();
                            if (!new File(inPath).exists()) {
                                // The toast is posted through EventBus because this code runs off
                                // the main thread.
                                EventBus.getDefault().post(new ShowToastEvent(getString(R.string.toast_image_data_error)));
                                return;
                            }
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, only the header is read, so the MIME
                            // type is known without allocating pixels.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(inPath, opts);
                            String mime = opts.outMimeType;
                            // An empty MIME or one naming none of jpg, jpeg or png is re-encoded
                            // to a JPEG at quality 90 in the cache directory; for example,
                            // "image/webp" matches none and is converted. If saving fails or
                            // throws, the original path is kept.
                            if (TextUtils.isEmpty(mime) || (!mime.contains("jpg")&& !mime.contains("jpeg")&& !mime.contains("png"))){
                                String outPath = CacheDirUtil.getCacheDirPath() + "/" + FileUtils.generateFileName() + ".jpg";
                                try {
                                    boolean saved = BitmapUtil.saveBitmapFile(ImageUtil.getBitmap(MediaPickerActivity.this, inPath), outPath, Bitmap.CompressFormat.JPEG, 90);
                                    if (saved) {
                                        inPath = outPath;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            Uri sourceUri = Uri.fromFile(new File(inPath));
                            String outPath;
                            // The output format follows the input: PNG stays PNG and anything else
                            // becomes JPEG, in a timestamp-named cache file.
                            if (MediaHelper.isPng(inPath)) {
                                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                                outPath = CacheDirUtil.getCacheDirPath() + "/" + System.currentTimeMillis() + ".png";
                            } else {
                                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                                outPath = CacheDirUtil.getCacheDirPath() + "/" + System.currentTimeMillis() + ".jpeg";
                            }
                            Uri destinationUri = Uri.fromFile(new File(outPath));
                            // Quality 100 keeps the crop lossless for PNG and at the highest JPEG
                            // setting.
                            options.setCompressionQuality(100);
                            UCrop uCrop = UCrop.of(sourceUri, destinationUri);
                            uCrop.withOptions(options);
                            // The crop result comes back to onActivityResult under
                            // UCrop.REQUEST_CROP.
                            uCrop.start(MediaPickerActivity.this);
                        }
                    });
                }
            }
        });
        imageTimeView = findViewById(R.id.tv_image_time);
        photoWall = findViewById(R.id.rv_photoWall);
        // Three columns; updateTimeIndicator asks this manager for the first visible position.
        gridLayoutManager = new IbGridLayoutManager(this,3);
        photoWall.setLayoutManager(gridLayoutManager);
        // The adapter reads selectionHelper to draw each item's selected state.
        mediaAdapter = new MediaPickerAdapter(R.layout.item_rv_photo, mediaFiles, selectionHelper);
        mediaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MediaFile mediaFile;
                switch (view.getId()) {
                    case R.id.iv_item_pre:
                        // Preview receives the whole current grid list through the static
                        // MediaHolder.mData, and position indexes into it.
                        MediaHolder.mData = mediaFiles;
                        MediaPreActivity.start(MediaPickerActivity.this, position,  false);
                        break;
                    case R.id.iv_item_media:
                        // The limit check comes before the toggle, so with maxSelectedNum 1 and
                        // one file chosen, any media tap shows the limit toast; the delete view or
                        // the clear button removes the pick.
                        if (selectedFiles.size() < maxSelectedNum) {
                            mediaFile = mediaFiles.get(position);
                            // Images taller than 10000 pixels are refused with a toast and are not
                            // selected.
                            if (mediaFile.getHeight() > 10000) {
                                ToastUtil.showMessage(MediaPickerActivity.this, getString(R.string.toast_media_picker_not_support_size));
                                break;
                            }
                            if (selectionHelper.containsFile(mediaFile)) {
                                removeSelectedFile(mediaFile);
                            } else {
                                selectionHelper.addFile(mediaFile);
                                // Only the tapped cell changes here, so a single-item refresh is
                                // enough for the grid.
                                mediaAdapter.notifyItemChanged(position);
                                selectedFiles.add(mediaFile);
                                preAdapter.notifyDataSetChanged();
                                // Scrolls the strip toward its end so the newly added item comes
                                // into view.
                                preRecyclerView.smoothScrollToPosition(selectedFiles.size());
                                updateButtons();
                            }
                        } else {
                            ToastUtil.showMessage(MediaPickerActivity.this, String.format(getString(R.string.select_image_max), maxSelectedNum));
                        }
                        break;
                    case R.id.iv_item_del:
                        // The grid's delete view removes that file from the selection through the
                        // shared removal path.
                        mediaFile = mediaFiles.get(position);
                        removeSelectedFile(mediaFile);
                        break;
                    default:
                        break;
                }
            }
        });
        // Both scroll callbacks refresh the floating date label, so it updates while the grid is
        // moving and when scrolling stops.
        photoWall.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateTimeIndicator();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTimeIndicator();
            }

        });
        photoWall.setAdapter(mediaAdapter);
        preRecyclerView = findViewById(R.id.rv_pre_content);
        LinearLayoutManager preLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        preRecyclerView.setLayoutManager(preLayoutManager);
        // The strip adapter is given selectedFiles itself as its data.
        preAdapter = new MediaPickerPreAdapter(R.layout.item_rv_pre_image, selectedFiles);

        preRecyclerView.setAdapter(preAdapter);
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(preAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        // Attaching the helper lets items in the strip be dragged through the callback built on
        // preAdapter.
        itemTouchHelper.attachToRecyclerView(preRecyclerView);
        // true 是长按启用拖拽，这里只通过 iv_item_media 拖拽
        preAdapter.setToggleDragOnLongPress(false);
        preAdapter.enableDragItem(itemTouchHelper, R.id.iv_item_media, true);
        preAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_item_del:
                        // The file is taken out of the tracker while it is still at this position;
                        // it is then removed from the list, and a single removal is reported to
                        // the strip.
                        selectionHelper.removeFile(selectedFiles.get(position));
                        mediaAdapter.notifyDataSetChanged();
                        selectedFiles.remove(position);
                        preAdapter.notifyItemRemoved(position);
                        updateButtons();
                        break;
                    case R.id.iv_item_media:
                        // Preview here works over the selected files, so position indexes the
                        // strip's list.
                        MediaHolder.mData = selectedFiles;
                        MediaPreActivity.start(MediaPickerActivity.this, position,  false);
                        break;
                }
            }
        });
        imageFolderView = findViewById(R.id.tv_main_imageFolders);
        LinearLayout folderWrap = findViewById(R.id.ll_main_bottom);
        folderWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the folder picker only once it exists and is not already showing.
                if (imageFolderDialog != null && !imageFolderDialog.isShowing()) {
                    imageFolderDialog.show();
                }
            }
        });
        View emptyView = View.inflate(this, R.layout.layout_rv_empty, null);
        // Shown by the grid adapter whenever mediaFiles is empty.
        mediaAdapter.setEmptyView(emptyView);
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();

    }


    @Override
    protected int bindLayout() {
        return R.layout.activity_media_picker;
    }

    @Override
    protected void getData() {
        // Nothing is loaded until storage permission is granted.
        requestPermission();
    }

    private void requestPermission() {
        // Requests the all-files storage permission through XXPermissions; a grant starts
        // loadMediaFiles.
        XXPermissions.with(this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        loadMediaFiles();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // With never set, the denial is permanent, so a toast is shown and the
                        // settings page opened; otherwise a dialog explains the permission.
                        if (never) {
                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_permission));
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(MediaPickerActivity.this, permissions);
                        } else {
                            new DialogHelper().showPermissionDialog(MediaPickerActivity.this);
                        }
                    }
                });
    }

    /**
     * Runs the permission request again on the main thread whenever a PermissionRequestEvent is
     * delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPermissionEvent(PermissionRequestEvent event) {
        requestPermission();
    }


    /**
     * 加载本地图片和视频
     *
     */
    private void loadMediaFiles() {
        // CHOOSE_TYPE defaults to 0 and is passed to MediaFolderTask as the media kind.
        int mediaType = getIntent().getIntExtra("CHOOSE_TYPE", 0);
        // Stays visible until the folder task's results have been applied.
        LoadingDialog.show(this, R.string.dialog_loading);
        ThreadManager.getFile().execute(new MediaFolderTask(this, mediaType, new FolderListener() {
            @Override
            public void onFoldersLoaded(List<MediaFile> medias, List<MediaFolder> folders) {
                // Results are applied inside runOnUiThread, so the lists, adapters and dialog
                // change only on the main thread.
                MediaPickerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPickerActivity.this.mediaFiles.clear();
                        MediaPickerActivity.this.mediaFiles.addAll(medias);
                        MediaPickerActivity.this.mediaAdapter.notifyDataSetChanged();
                        LoadingDialog.dismiss();
                        // Copied so that the folder dialog and the position lookups share this
                        // list.
                        MediaPickerActivity.this.mediaFolders = new ArrayList<>(folders);
                        MediaPickerActivity.this.imageFolderDialog = new ImageFolderDialog(MediaPickerActivity.this,
                                MediaPickerActivity.this.mediaFolders,
                                new ImageFoldersAdapter.OnImageFolderChangeListener() {
                                    @Override
                                    public void onImageFolderChanged(View view, int position) {
                                        // Switching folders replaces only the grid contents;
                                        // selectedFiles and the tracker are left alone, so picks
                                        // survive a folder change.
                                        MediaFolder mediaFolder = MediaPickerActivity.this.mediaFolders.get(position);
                                        String folderName = mediaFolder.getFolderName();
                                        // The folder bar label changes only when the folder has a
                                        // non-empty name.
                                        if (!TextUtils.isEmpty(folderName)) {
                                            MediaPickerActivity.this.imageFolderView.setText(folderName);
                                        }
                                        mediaFiles.clear();
                                        mediaFiles.addAll(mediaFolder.getMediaFileList());
                                        mediaAdapter.notifyDataSetChanged();
                                        imageFolderDialog.dismiss();
                                    }
                                });
                    }
                });
            }
        }));
    }

    private void hideTimeView() {
        // Fades the date label out over 300 ms, only if it is currently shown.
        if (timeVisible) {
            timeVisible = false;
            ObjectAnimator.ofFloat(imageTimeView, "alpha", 1f, 0f)
                    .setDuration(300)
                    .start();
        }
    }

    private void showTimeView() {
        // Fades the label in over 300 ms, only if it is currently hidden, so repeated scroll
        // events do not restart the animation.
        if (!timeVisible) {
            timeVisible = true;
            ObjectAnimator.ofFloat(imageTimeView, "alpha", 0f, 1f)
                    .setDuration(300)
                    .start();
        }
    }

    private void updateTimeIndicator() {
        // The label shows the date of the first visible item; nothing happens while the grid has
        // no visible position.
        int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem != RecyclerView.NO_POSITION) {
            MediaFile media = mediaAdapter.getMediaFile(firstVisibleItem);
            if (media != null) {
                if (imageTimeView.getVisibility() != View.VISIBLE) {
                    imageTimeView.setVisibility(View.VISIBLE);
                }
                // getModified is scaled by 1000L before formatting, so it is treated as seconds.
                String timeStr = TimeFormatUtils.formatDateGroup(media.getModified() * 1000L);
                imageTimeView.setText(timeStr);
                showTimeView();
                // Each scroll event cancels the previous hide and schedules a new one, so the
                // label stays while scrolling and fades 1500 ms after the last event.
                handler.removeCallbacks(mHideRunnable);
                handler.postDelayed(mHideRunnable, 1500);
            }
        }
    }

    /**
     * Zero picks disable both buttons and show the plain confirm text. From 1 up to the limit,
     * both buttons are enabled and the label shows the count and the limit, for example 2 and 9. A
     * count above the limit leaves the buttons unchanged.
     */
    private void updateButtons() {
        int count = selectedFiles.size();
        if (count == 0) {
            clearButton.setEnabled(false);
            commitButton.setEnabled(false);
            commitButton.setText(getString(R.string.confirm));
        } else if (count <= maxSelectedNum) {
            clearButton.setEnabled(true);
            commitButton.setEnabled(true);
            commitButton.setText(String.format(getString(R.string.confirm_msg), count, maxSelectedNum));
        }
    }


    @Override
    public void onResume() {
        // Each return to the foreground, including the first, redraws the grid from the tracker
        // and resyncs the buttons.
        super.onResume();
        mediaAdapter.notifyDataSetChanged();
        updateButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished crop is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            String path;
            // Without an output URI there is nothing to route, so the picker stays open.
            if (resultUri == null) {
                return;
            }
            path = resultUri.getPath();
            // mType picks the screen that receives the cropped path; in these routes the picker
            // stays open underneath.
            switch (mType) {
                case "TYPE_IMAGE_EFFECT_FACE_REENACT":
                case "TYPE_IMAGE_EFFECT_3D":
                    Image2VideoEffectActivity.start(this, title, path, mType);
                    return;
                case "TYPE_IMAGE_POWER_REPAIR":
                case "TYPE_IMAGE_POWER_BIGGER":
                case "TYPE_IMAGE_POWER_FOG":
                case "TYPE_IMAGE_POWER_HD":
                case "TYPE_IMAGE_EFFECT_STYLE_TRANS":
                case "TYPE_IMAGE_EFFECT_PEOPLE_FACE":
                case "TYPE_IMAGE_EFFECT_OPEN_EYES":
                case "TYPE_IMAGE_EFFECT_PEOPLE_ANIME":
                case "TYPE_IMAGE_EFFECT_BLACK_AND_WHITE":
                case "TYPE_IMAGE_POWER_NOISE":
                case "TYPE_IMAGE_POWER_MOIRE":
                case "TYPE_IMAGE_POWER_COMPARE":
                case "TYPE_IMAGE_POWER_COLOR":
                    ImageEffectActivity.startEffect(this, title, path, mType);
                    return;
                case "TYPE_IMAGE_KNOW_PLANT":
                case "TYPE_IMAGE_KNOW_FRUIT":
                case "TYPE_IMAGE_KNOW_FOOD":
                case "TYPE_IMAGE_KNOW_COMMON":
                case "TYPE_IMAGE_KNOW_ANIMAL":
                case "TYPE_IMAGE_KNOW_CAR":
                    ImageKnowActivity.start(this, path, mType);
                    return;
                case "TYPE_IMAGE_EFFECT_IMAGE_SEG":
                case "TYPE_IMAGE_EFFECT_IMAGE_SEG_PERSON":
                case "TYPE_IMAGE_EFFECT_AI_CUT":
                    ImageSegActivity.start(this, title, path, mType);
                    return;
                case "TYPE_IMAGE_EFFECT_JP_CARTOON":
                    ImageJPCartoonActivity.start(this, path);
                    return;
                case "TYPE_IMAGE_EFFECT_FACE_SMILE":
                    ImageBodyEmojiActivity.start(this, path);
                    return;
                case "TYPE_IMAGE_EFFECT_HAIR_STYLE":
                    ImageHairStyleActivity.start(this, path);
                    return;
                case "TYPE_IMAGE_KNOW_OCR":
                    ImageOcrActivity.start(this, path);
                    return;
                case "TYPE_IMAGE_EDIT":
                    // The editor is also given a new .jpeg path in the user's save folder, named
                    // by FileUtils.generateFileName.
                    ImageMarkerActivity.start(this, path, SavePathPrefs.getSaveImagePath() + File.separator + FileUtils.generateFileName() + ".jpeg");
                    return;
                case "TYPE_IMAGE_EFFECT_BODY_SEG":
                    // The body-seg screen needs the parsed entity; without it nothing happens.
                    if (bodySegType != null) {
                        ImageBodySegActivity.start(this, path, GsonUtil.beanToGson(bodySegType));
                    }
                    return;
                case "TYPE_IMAGE_EFFECT_IMAGE_2_WORD":
                    Image2WordActivity.start(this, path);
                    return;
                case "TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND":
                    ImageSegHandActivity.start(this, title, path);
                    return;
                case "TYPE_IMAGE_EFFECT_IMAGE_HAIR_DYEING":
                    ImageHairDyeingActivity.start(this, path);
                    return;
                case "TYPE_IMAGE_EFFECT_AI_MAKE_IMAGE_WITH_IMAGE":
                case "TYPE_IMAGE_REPLACE":
                case "TYPE_IMAGE_USER_HEADER":
                    // These types return the cropped file to the caller through a FileTypeEvent
                    // and close the picker; the default branch then just returns.
                    EventBus.getDefault().post(new FileTypeEvent(mType, Arrays.asList(MediaHelper.buildMediaFile(path))));
                    finish();
                default:
                    return;
            }
        }
    }

    /**
     * adapter中移除文件选择，并刷新界面
     */
    private void removeSelectedFile(MediaFile mediaFile) {
        // Same order as the other removal paths: tracker, grid refresh, list removal by object,
        // strip refresh, buttons.
        selectionHelper.removeFile(mediaFile);
        mediaAdapter.notifyDataSetChanged();
        selectedFiles.remove(mediaFile);
        preAdapter.notifyDataSetChanged();
        updateButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker is emptied once the activity is torn down.
        selectionHelper.removeAll();
    }
}
