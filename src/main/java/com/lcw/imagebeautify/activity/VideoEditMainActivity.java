/*
 * Lists the video editing SDK's saved drafts in a grid and opens the SDK editor, either on a new
 * project or on a tapped draft. Every onResume calls loadDrafts, which sets the SDK's API key and
 * licence id, fetches the drafts on the IO pool and then refills draftList on the UI thread. The
 * adapter is built over that same list, so refilling it and calling notifyDataSetChanged refreshes
 * the grid. openEditor checks the storage management permission before it configures the SDK,
 * registers an export callback and launches the editor. A separate button picks one video through
 * MediaPickerActivity; the pick returns as a FileTypeEvent and opens the MP4 conversion screen.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.DialogBuilder;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.config.SavePathPrefs;
import app.config.UserSession;

import app.events.FileTypeEvent;

import app.util.EventUtils;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.hms.videoeditor.ui.api.DraftInfo;
import com.huawei.hms.videoeditor.ui.api.MediaApplication;
import com.huawei.hms.videoeditor.ui.api.MediaExportCallBack;
import com.huawei.hms.videoeditor.ui.api.MediaInfo;
import com.huawei.hms.videoeditor.ui.api.VideoEditorLaunchOption;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.VideoEditDraftInfoAdapter;
import com.lcw.imagebeautify.view.IbGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.manager.ThreadManager;

/**
 * 视频编辑（华为云）
 */
@SuppressWarnings("all")
public class VideoEditMainActivity extends IBActivity {


    /**
     * Opens this screen from any AppCompatActivity without extras.
     */
    public static void start(AppCompatActivity appCompatActivity) {
        Intent intent = new Intent(appCompatActivity, VideoEditMainActivity.class);
        appCompatActivity.startActivity(intent);
    }

    private RecyclerView recyclerView;
    /**
     * Owned by the adapter as well as the click handlers, and changed only inside runOnUiThread
     * blocks, so the grid and the list stay in step.
     */
    private List<DraftInfo> draftList = new ArrayList<>();
    private VideoEditDraftInfoAdapter adapter;

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(getString(R.string.home_pro_video_edit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.ll_main_video_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null draft makes openEditor start a new project instead of reopening one.
                openEditor(null);
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        // Three columns in portrait and six in landscape, chosen once when the view is built.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new IbGridLayoutManager(this, 3));
        } else {
            recyclerView.setLayoutManager(new IbGridLayoutManager(this, 6));
        }
        adapter = new VideoEditDraftInfoAdapter(R.layout.item_rv_video_draft, draftList);
        adapter.openLoadAnimation(new SlideInBottomAnimation());
        View emptyView = View.inflate(this, R.layout.layout_rv_empty, null);
        // Shown by the adapter whenever draftList is empty, for example before the first load
        // finishes or when the SDK has no drafts.
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null entry falls back to opening a new project rather than failing.
                DraftInfo draftInfo = draftList.get(position);
                if (draftInfo != null) {
                    openEditor(draftInfo);
                } else {
                    openEditor(null);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Nothing is deleted until the user confirms with OK.
                DialogBuilder.show(VideoEditMainActivity.this, getString(R.string.dialog_title_tip), getString(R.string.dialog_video_edit_del_dragft))
                        .setOkButton(R.string.dialog_ok, new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View v) {
                                DraftInfo draftInfo = draftList.get(position);
                                if (draftInfo != null) {
                                    // The SDK delete runs on the IO pool. The row is removed only
                                    // when deleteDrafts returns 1, and the removal is posted back
                                    // to the UI thread because the adapter's list must be changed
                                    // there.
                                    ThreadManager.getIO().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            int result = MediaApplication.getInstance().deleteDrafts(Arrays.asList(draftInfo.getDraftId()));
                                            if (result == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Uses the position captured at the long press, so
                                                        // it removes the row that was pressed when the
                                                        // dialog opened.
                                                        draftList.remove(position);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                                return false;
                            }
                        }).setCancelButton(R.string.dialog_btn_cancel);
                return false;
            }
        });

        findViewById(R.id.tv_video_convert_mp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the request "TYPE_VIDEO_CHOOSE"; the chosen file comes back through
                // onImageSelectedEvent, not through an activity result.
                MediaPickerActivity.startWithChooseType(VideoEditMainActivity.this,
                        1, "TYPE_VIDEO_CHOOSE", 1);
            }
        });

        //上报事件
        EventUtils.reportEvent(EventUtils.videoEditEvent);

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * EventBus delivers this on the main thread. Events with other type tags are ignored, and only
     * the first file of a matching event is used, so at least one file must be present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(FileTypeEvent event) {
        if (event.type.equals("TYPE_VIDEO_CHOOSE")) {
            VideoConvertMp4Activity.start(this, event.mediaFiles.get(0).getPath());
        }
    }

    private void loadDrafts() {
        // The key comes from the "client/api_key" entry of the AGConnect options. Together with
        // the logged-in username as licence id, it is set before the SDK is asked for drafts.
        String apiKey = AGConnectInstance.getInstance().getOptions().getString("client/api_key");
        MediaApplication.getInstance().setApiKey(apiKey);
        MediaApplication.getInstance().setLicenseId(UserSession.getLoginData().getUsername());

        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // getDraftList may return null; the UI block below then leaves the list empty
                // instead of failing.
                List<DraftInfo> tempDrafts = MediaApplication.getInstance().getDraftList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared and refilled in place because the adapter keeps this exact list
                        // instance; assigning a new list to the field would leave the grid showing
                        // stale data.
                        draftList.clear();
                        if (tempDrafts != null) {
                            draftList.addAll(tempDrafts);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void openEditor(DraftInfo draftInfo) {
        // When the permission is already held, it is requested again through XXPermissions, and
        // the editor is set up in onGranted. When it is not held, a dialog explains the need and
        // requests it. That request's onGranted is empty, so the editor opens only on a later tap.
        if (XXPermissions.isGrantedPermission(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    String apiKey = AGConnectInstance.getInstance().getOptions().getString("client/api_key");
                    MediaApplication.getInstance().setApiKey(apiKey);
                    // Here the licence id is the current time in milliseconds as text.
                    MediaApplication.getInstance().setLicenseId(System.currentTimeMillis() + "");
                    // Registered before launch so the export from this editor session is routed to
                    // the callbacks below.
                    MediaApplication.getInstance().setOnMediaExportCallBack(new MediaExportCallBack() {

                        @Override
                        public void onMediaExportSuccess(MediaInfo mediaInfo) {
                            ThreadManager.getIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The export is copied under the user's save folder with a
                                    // generated name and the SDK's own file is deleted, on the IO
                                    // pool because a video can be large. The media scan then makes
                                    // the new file appear in the gallery.
                                    String newFile = SavePathPrefs.getSaveVideoPath() + "/" + FileUtils.generateFileName() + ".mp4";
                                    // The copy comes before the delete, so the SDK's file is
                                    // removed only after the copy call has returned.
                                    FileUtils.copyFile(new File(mediaInfo.getMediaPath()), new File(newFile));
                                    FileUtils.deleteFile(mediaInfo.getMediaPath());
                                    MediaHelper.scanFiles(VideoEditMainActivity.this, new String[]{newFile}, null);
                                }
                            });
                        }

                        @Override
                        public void onMediaExportFailed(int errorCode) {
                            // A failed export only shows a toast; the error code is not used.
                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_save_error));
                        }
                    });
                    // Start mode 2 with the draft's id is used for an existing draft, and mode 1
                    // with no id for a new project.
                    if (draftInfo != null) {
                        VideoEditorLaunchOption option = new VideoEditorLaunchOption.Builder().setStartMode(2)
                                .setDraftId(draftInfo.getDraftId())
                                .build();
                        MediaApplication.getInstance().launchEditorActivity(VideoEditMainActivity.this, option);
                    } else {
                        VideoEditorLaunchOption option = new VideoEditorLaunchOption.Builder().setStartMode(1)
                                .build();
                        MediaApplication.getInstance().launchEditorActivity(VideoEditMainActivity.this, option);
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // Only a permanent denial gets a toast and a jump to the permission settings
                    // page; a plain denial does nothing.
                    if (never) {
                        ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_permission));
                        XXPermissions.startPermissionActivity(VideoEditMainActivity.this, permissions);
                    }
                }
            });
        } else {
            DialogBuilder.build(this).setMessage(R.string.toast_message_permission).setOkButton(R.string.dialog_ok, new ButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog dialog, View v) {
                    XXPermissions.with(VideoEditMainActivity.this).permission(Permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_permission));
                            }
                        }
                    });

                    return false;
                }
            }).setCancelButton(R.string.dialog_cancel).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so drafts saved in the editor appear when the user comes back.
        loadDrafts();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_video_edit_main;
    }

    @Override
    protected void getData() {

    }
}
