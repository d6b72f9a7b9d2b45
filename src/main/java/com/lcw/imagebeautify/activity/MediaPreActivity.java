/*
 * Shows a swipeable pager of media files taken from the shared MediaHolder.mData list, opening at
 * the position given to start(), with a toolbar title of the form "current/total". getData needs
 * initView to have run first, because it attaches the adapter to the pager that initView looks up.
 * The edit, delete and share menu items appear only when the launching intent asked for them, and
 * each acts on the page currently shown. Deleting removes the item from both the shared list and
 * the adapter, deletes the file on an IO thread and posts a MediaDeletedEvent. onDestroy clears
 * the shared list again.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.config.DialogHelper;
import app.config.SavePathPrefs;

import events.MediaDeletedEvent;

import app.task.DeleteFilesTask;

import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.MediaHolder;
import app.util.ShareHelper;
import app.util.ToastUtil;

import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.MediaPreViewAdapter;
import com.lcw.imagebeautify.entity.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.view.HackyViewPager;

public class MediaPreActivity extends IBActivity {

    private HackyViewPager viewPager;
    /**
     * Page to open first, read from the "imagePosition" extra; defaults to 0.
     */
    private int mPosition = 0;
    private Toolbar toolbar;
    /**
     * The same list object as MediaHolder.mData rather than a copy, so removals made here change
     * the shared list too.
     */
    private List<MediaFile> mediaFiles;
    private DialogHelper deleteHelper = new DialogHelper();
    /**
     * Read from the SHOW_MENU extra in getData; onPrepareOptionsMenu shows or hides all three
     * action items from it.
     */
    private boolean showMenu;
    private MediaPreViewAdapter adapter;

    /**
     * Callers must fill MediaHolder.mData before calling this, because the activity reads its list
     * from there and not from the intent; position indexes into that list.
     */
    public static void start(Activity activity, int position, boolean showMenu) {
        Intent intent = new Intent(activity, MediaPreActivity.class);
        intent.putExtra("imagePosition", position);
        intent.putExtra("SHOW_MENU", showMenu);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.tl_actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.vp_main_preImage);

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        // A null list means the activity was opened without MediaHolder.mData set, so it closes at
        // once.
        mediaFiles = MediaHolder.mData;
        showMenu = getIntent().getBooleanExtra("SHOW_MENU", false);
        if (mediaFiles != null) {
            mPosition = getIntent().getIntExtra("imagePosition", 0);
            adapter = new MediaPreViewAdapter(mediaFiles);
            viewPager.setAdapter(adapter);
            // The listener is added after this call, so selecting the starting page here cannot
            // trigger onPageSelected.
            viewPager.setCurrentItem(mPosition);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateTitle(position);
                }
            });
        } else {
            finish();
        }
    }

    private void updateTitle(int position) {
        // An empty list, as after deleting the last remaining file, closes the activity.
        if (mediaFiles.isEmpty()) {
            finish();
        }
        // The page number is 1-based over the list size; for example index 2 of 5 files gives
        // "3/5".
        toolbar.setTitle((position + 1) + "" + "/" + mediaFiles.size());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title follows the page shown, which onPageSelected also updates while paging.
        updateTitle(viewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_image_pre, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (showMenu) {
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_del).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(true);
        } else {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_del).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_edit) {
            MediaFile mediaFile = mediaFiles.get(viewPager.getCurrentItem());
            if (MediaHelper.isImage(mediaFile.getPath())) {
                // The edit target is a freshly named .jpeg in the configured save folder, passed
                // alongside the source path.
                String savePath = SavePathPrefs.getSaveImagePath() + File.separator + FileUtils.generateFileName() + ".jpeg";
                ImageMarkerActivity.start(this, mediaFile.getPath(), savePath);
            } else {
                // Non-image media opens the video editor without passing the current file.
                VideoEditMainActivity.start(this);
            }
        } else if (item.getItemId() == R.id.action_del) {
            // The dialog and DeleteFilesTask both take a list, so the single current file is
            // wrapped in one.
            List<MediaFile> selectedFiles = new ArrayList<>();
            selectedFiles.add(mediaFiles.get(viewPager.getCurrentItem()));
            deleteHelper.showDeleteDialog(this, selectedFiles, new ButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // The item is dropped from the shared list and the adapter before
                    // notifyDataSetChanged so the pager rebuilds without it; updateTitle then
                    // closes the screen if nothing is left.
                    mediaFiles.remove(viewPager.getCurrentItem());
                    adapter.remove(viewPager.getCurrentItem());
                    adapter.notifyDataSetChanged();
                    updateTitle(viewPager.getCurrentItem());
                    // The file itself is deleted on the IO pool after the on-screen list has
                    // already changed.
                    ThreadManager.getIO().execute(new DeleteFilesTask(MediaPreActivity.this, selectedFiles));
                    EventBus.getDefault().post(new MediaDeletedEvent());
                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_action_del_success));
                    return false;
                }
            });
        } else if (item.getItemId() == R.id.action_share) {
            // Shares only the path of the page currently shown.
            ShareHelper.shareFiles(this, Arrays.asList(mediaFiles.get(viewPager.getCurrentItem()).getPath()));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared list means a later launch without fresh data finishes in getData
        // instead of showing these items.
        MediaHolder.mData = null;
        super.onDestroy();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_pre_image;
    }
}
