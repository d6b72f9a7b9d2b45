/*
 * Hosts a two-tab screen of recorded media. Tab 0 is filled from an ImageScanTask result and tab 1
 * from a FilteredMediaTask result, and both load only once MANAGE_EXTERNAL_STORAGE is granted.
 * Edit mode lives in the SelectionManager singleton. The activity reads it to pick menu items,
 * writes it when edit mode starts or ends, and announces each change over EventBus. Menu actions
 * work on SelectionManager's selected files: select all, delete on the IO pool, and share either
 * directly or as a zip. EventBus subscribers refresh the menu, lock or unlock tab switching, and
 * reload data after deletions.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;
import listener.ItemClickListener;

import waitdialog.ListDialog;
import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;

import events.EditModeChangedEvent;
import app.events.MediaFilesEvent;
import app.events.EditModeChangeEvent;
import events.MediaDeletedEvent;
import app.events.ToggleEvent;
import app.events.TypeEvent;

import app.listener.MediaSelectListener;

import app.config.DialogHelper;

import app.media.selection.SelectionManager;

import app.task.DeleteFilesTask;
import app.task.FilteredMediaTask;
import app.task.ImageScanTask;

import app.util.CacheDirUtil;
import app.util.FileUtils;
import app.util.ShareHelper;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.MediaPageAdapter;
import com.lcw.imagebeautify.entity.MediaFile;
import com.lcw.imagebeautify.fragment.RecordFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ZipUtil;
import top.tordedor.foundation.view.HackyViewPager;

public class RecordActivity extends IBActivity {

    /**
     * Index of the visible page, 0 or 1. It is seeded from the TYPE extra, then kept current by
     * the page listener, and sent in TypeEvent so select all targets this page.
     */
    private int currentTab;
    private SlidingTabLayout tabLayout;// 顶部切换Tab条
    private HackyViewPager viewPager;// 切换中间内容页面
    /**
     * One helper is reused for every batch delete confirmation.
     */
    private DialogHelper deleteConfirmDialog = new DialogHelper();// 删除确认对话框

    /**
     * Kept as fields so the background load callbacks can hand each page its list.
     */
    private RecordFragment firstFragment;
    private RecordFragment secondFragment;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RecordActivity.class));
    }

    /**
     * Pass 0 or 1, the only page indices the pager holds. initView reads the value back under the
     * same TYPE key, so the two key strings must match.
     */
    public static void startWithType(Activity activity, int currentTab) {
        Intent intent = new Intent(activity, RecordActivity.class);
        intent.putExtra("TYPE", currentTab);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Falls back to tab 0 when the screen was opened through start(), which adds no extra.
        currentTab = getIntent().getIntExtra("TYPE", 0);
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.record_title);

        setSupportActionBar(toolbar);
        //显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tl_media_tabs);
        viewPager = findViewById(R.id.vp_media_content);
        // A limit of 2 covers both pages, so each fragment stays attached and can receive its list
        // while off screen.
        viewPager.setOffscreenPageLimit(2);
        MediaPageAdapter adapter = new MediaPageAdapter(this, getSupportFragmentManager());

        // The index given to newInstance matches the adapter position passed to addFragment.
        firstFragment = RecordFragment.newInstance(0);
        secondFragment = RecordFragment.newInstance(1);

        adapter.addFragment(firstFragment, 0);
        adapter.addFragment(secondFragment, 1);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // Keeps currentTab in step with swipes and tab taps, so later TypeEvent posts name the
        // page the user sees.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentTab = position;
                updateTabTextSizes(position);
            }
        });

        // 设置当前Tab
        tabLayout.setCurrentTab(currentTab);
        // Applies the starting sizes for the initial tab: 20 for the selected title and 17 for the
        // others.
        updateTabTextSizes(currentTab);

        // 修改statusBar
        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        // When access is already held, this still goes through requestPermission, so loading and
        // denial handling stay in one place. Otherwise the app's explanation dialog comes first
        // and the system request runs only if the user presses OK.
        if (XXPermissions.isGrantedPermission(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            // 已有权限，加载数据
            requestPermission();
        } else {
            // 申请权限
            DialogBuilder.build(this)
                    .setMessage(R.string.toast_message_permission)
                    .setOkButton(R.string.dialog_ok, new ButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog dialog, View view) {
                            XXPermissions.with(RecordActivity.this)
                                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // 申请成功
                                            requestPermission();
                                        }

                                        // This path reports only a permanent refusal. A plain
                                        // refusal leaves the lists empty until getData runs again.
                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            // 请求被拒绝
                                            if (never) {
                                                // 拒绝后不再提示
                                                ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_permission));
                                            }
                                        }
                                    });
                            return false;
                        }
                    })
                    .setCancelButton(R.string.dialog_cancel)
                    .show();
        }
    }

    /**
     * 加载两个页面的文件列表
     */
    private void loadRecordFiles() {
        // One loading dialog covers both tasks. The first result to arrive dismisses it, and the
        // second result calls dismiss again.
        LoadingDialog.show(this, getString(R.string.dialog_loading));
        // 加载第一页数据
        ThreadManager.getCalculator().delay(200L, TimeUnit.MILLISECONDS).execute(new ImageScanTask(this, new MediaSelectListener() {
            @Override
            public void onMediaSelected(List<MediaFile> mediaFiles) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        firstFragment.setMediaFiles(mediaFiles);
                        LoadingDialog.dismiss();
                    }
                });

            }
        }));

        // 加载第二页数据
        ThreadManager.getCalculator().delay(500L, TimeUnit.MILLISECONDS).execute(new FilteredMediaTask(this, new MediaSelectListener() {
            @Override
            public void onMediaSelected(List<MediaFile> mediaFiles) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        secondFragment.setMediaFiles(mediaFiles);
                        LoadingDialog.dismiss();
                    }
                });

            }
        }));
    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        // On success this starts loadRecordFiles. It is reached from getData on every load,
        // including each reload after a MediaDeletedEvent.
        XXPermissions.with(RecordActivity.this)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // 申请成功
                        loadRecordFiles();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // 请求被拒绝
                        if (never) {
                            // 拒绝后不再提示
                            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.dialog_message_permission));
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(RecordActivity.this, permissions);
                        } else {
                            new DialogHelper().showPermissionDialog(RecordActivity.this);
                        }
                    }
                });
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_record_content;
    }

    /**
     * 创建menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_record, menu);
        // Menu order matters here. Item 0 shows only outside edit mode and items 1 to 3 only
        // inside it, so reordering menu_image_record changes which actions appear.
        if (SelectionManager.getInstance().isEditMode()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The return value below is true on every path, so every item counts as handled, including
        // unknown ids.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_edit) {
                // The flag is set in the shared SelectionManager before the event is posted, so
                // subscribers to EditModeChangedEvent read the new mode.
                SelectionManager.getInstance().setEditMode(true);
                EventBus.getDefault().post(new EditModeChangedEvent());
            } else if (item.getItemId() == R.id.action_all_selected) {
                // 通知当前页面全选
                EventBus.getDefault().post(new TypeEvent(currentTab));
            } else if (item.getItemId() == R.id.action_del) {
                // 批量删除
                List<MediaFile> selectedFiles = SelectionManager.getInstance().getSelectedFiles();
                // A null selection and an empty one both end in a toast, and no dialog is shown.
                if (selectedFiles == null || selectedFiles.isEmpty()) {
                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_select_empty));
                } else {
                    deleteConfirmDialog.showDeleteDialog(this, selectedFiles, new ButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog dialog, View view) {
                            // 删除
                            EventBus.getDefault().post(new MediaFilesEvent(selectedFiles));
                            // Listeners get the files through MediaFilesEvent before
                            // DeleteFilesTask starts on the IO pool. The success toast below shows
                            // without waiting for that task to finish.
                            SelectionManager.getInstance().setEditMode(false);
                            // 异步执行任务
                            ThreadManager.getIO().execute(new DeleteFilesTask(RecordActivity.this, selectedFiles));

                            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_action_del_success));
                            return false;
                        }
                    });
                }
            } else if (item.getItemId() == R.id.action_share) {
                // 分享
                List<MediaFile> selectedFiles = SelectionManager.getInstance().getSelectedFiles();
                if (selectedFiles == null || selectedFiles.isEmpty()) {
                    ToastUtil.showMessage(this, getString(R.string.toast_select_empty));
                    // Returning early skips the share chooser while still marking the item as
                    // handled.
                    return true;
                }
                ListDialog.show(this, getString(R.string.dialog_menu_title), new String[]{getString(R.string.dialog_share_files), getString(R.string.dialog_share_zip)}, new ItemClickListener() {
                    @Override
                    public void onItemSelected(String text, int position) {
                        switch (position) {
                            // Direct sharing is capped at 200 files: 200 files are shared, while
                            // 201 gets the share error toast. Larger sets can still use the zip
                            // option.
                            case 0:
                                // 直接分享文件
                                if (selectedFiles.size() <= 200) {
                                    List<String> paths = new ArrayList<>();
                                    for (int i = 0; i < selectedFiles.size(); i++) {
                                        MediaFile mediaFile = selectedFiles.get(i);
                                        paths.add(mediaFile.getPath());
                                    }
                                    ShareHelper.shareFiles(RecordActivity.this, paths);
                                } else {
                                    ToastUtil.showMessage(RecordActivity.this, getString(R.string.toast_share_error));
                                }

                                break;
                            // The zip option copies the files into a fresh cache folder named by
                            // FileUtils.generateFileName, zips that folder into a sibling archive,
                            // and shares only the archive path. For example, a generated name n
                            // gives folder cacheDir/n and archive cacheDir/n.zip.
                            case 1:
                                // 打包分享
                                LoadingDialog.show(RecordActivity.this, getString(R.string.dialog_tip_zip));
                                ThreadManager.getIO().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 生成文件夹
                                        String fileName = FileUtils.generateFileName();
                                        String folderPath = CacheDirUtil.getCacheDirPath() + "/" + fileName;

                                        File rootFile = new File(folderPath);
                                        // mkdirs also creates any missing parent directories. If a
                                        // folder with the generated name already exists, it is
                                        // reused as is.
                                        if (!rootFile.exists()) {
                                            rootFile.mkdirs();
                                        }

                                        String zipFileName = CacheDirUtil.getCacheDirPath() + "/" + fileName + ".zip";
                                        // 拷贝到文件夹下
                                        for (int i = 0; i < selectedFiles.size(); i++) {
                                            MediaFile mediaFile = selectedFiles.get(i);
                                            File source = new File(mediaFile.getPath());
                                            // Each copy keeps only the source file's name.
                                            // Selected files that share a name but sit in
                                            // different folders therefore map to the same
                                            // destination inside the folder.
                                            File dest = new File(folderPath + "/" + FileUtils.getFileName(mediaFile.getPath()));
                                            FileUtils.copyFile(source, dest);
                                        }
                                        // Only the zip step, the dismiss and the share sit inside
                                        // this try.
                                        try {
                                            // 执行打包
                                            ZipUtil.zipFolder(folderPath, zipFileName);
                                            LoadingDialog.dismiss();

                                            // 分享
                                            List<String> list = Arrays.asList(zipFileName);
                                            ShareHelper.shareFiles(RecordActivity.this, list);

                                        } catch (Exception e) {
                                            // On failure, the dismiss and the error toast are
                                            // posted to the UI thread together.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.dismiss();
                                                    ToastUtil.displayToast(MApplication.getInstance(), getString(R.string.toast_zip_error));
                                                }
                                            });
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                break;
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * 刷新Menu
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMenuEvent(EditModeChangeEvent event) {
        // Rebuilds the menu so onCreateOptionsMenu reapplies item visibility for the current edit
        // mode.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, the first back press only leaves edit mode and a second press closes the
        // screen. The toolbar home arrow reaches this same logic through onOptionsItemSelected.
        if (SelectionManager.getInstance().isEditMode()) {
            SelectionManager.getInstance().setEditMode(false);
            EventBus.getDefault().post(new EditModeChangedEvent());
            invalidateOptionsMenu(); // 刷新菜单项显示
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The SelectionManager instance outlives this activity. Clearing the flag here stops a
        // later RecordActivity from opening in edit mode.
        SelectionManager.getInstance().setEditMode(false);
        super.onDestroy();
    }

    /**
     * 设置页签是否可点击
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPagerTabState(ToggleEvent event) {
        // Relies on the tab layout's first child being the LinearLayout that holds one view per
        // tab. Each tab view and swiping follow event.enable together.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            child.setClickable(event.enable);
        }

        viewPager.setPagingEnabled(event.enable);
    }

    // 更新文字大小的方法
    private void updateTabTextSizes(int selectedTabIndex) {
        // Every title is reset to 17 and then the chosen one is set to 20. For example, index 1
        // gives sizes 17 and 20.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTitleView(i).setTextSize(17); // 默认文字大小
        }
        tabLayout.getTitleView(selectedTabIndex).setTextSize(20); // 选中的Tab文字大小变大
    }

    /**
     * 重新加载数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadMediaDataEvent(MediaDeletedEvent event) {
        // Reruns the full permission check and both scans, so both tabs refresh after a deletion.
        getData();
    }

}
