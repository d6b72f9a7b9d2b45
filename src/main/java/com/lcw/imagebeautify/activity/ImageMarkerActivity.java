/*
 * Runs the picture-editing screen on top of IMGEditBaseActivity. start() passes a source path and
 * a save path as intent extras, and getBitmap() loads the picture from the source path. The
 * toolbar callbacks act on the shared mImgView to switch modes, undo, clip, rotate and set the pen
 * colour. onDoneClick writes the edited bitmap as a JPEG on the IO thread, then returns to the UI
 * thread to close the loading dialog and either report a failure or scan the file and show a
 * choice. The back key asks for confirmation before the screen finishes.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import editor.EditMode;
import editor.EditItem;

import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import me.minetsh.imaging.IMGEditBaseActivity;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ImageUtil;

import app.config.DialogHelper;
import app.util.MediaHelper;
import app.util.ToastUtil;

/**
 * 图片编辑涂鸦主界面
 */
public class ImageMarkerActivity extends IMGEditBaseActivity {

    /**
     * Both extras are read back later: FILE_PATH by getBitmap and IMAGE_SAVE_PATH by onDoneClick.
     * Renaming either key means changing that read too.
     */
    public static void start(Activity activity, String path, String imageSavePath) {
        Intent intent = new Intent(activity, ImageMarkerActivity.class);
        intent.putExtra("FILE_PATH", path);
        intent.putExtra("IMAGE_SAVE_PATH", imageSavePath);
        activity.startActivity(intent);
    }

    @Override
    public void onCreated() {
        ImmersionBar.with(this)
                .reset()
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * Returns null when there is no intent, no FILE_PATH extra, a failed or interrupted load, or
     * an out-of-memory error. Each error is printed rather than thrown, so the caller only ever
     * sees null.
     */
    @Override
    public Bitmap getBitmap() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        String path = intent.getStringExtra("FILE_PATH");
        if (path == null) {
            return null;
        }
        try {
            return ImageUtil.getBitmap(this, path);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            return null;
        }
    }

    @Override
    public void onText(EditItem shape) {
        mImgView.addText(shape);
    }

    /**
     * Clicking the mode that is already active turns it off, so the same button works as a switch.
     * For example, with DOODLE active a DOODLE click sets NONE.
     */
    @Override
    public void onModeClick(EditMode mode) {
        if (mImgView.getMode() == mode) {
            mode = EditMode.NONE;
        }
        mImgView.setMode(mode);
        updateModeUI();
        // Only the CLIP mode triggers the extra setOpDisplay(1) call after the mode change.
        if (mode == EditMode.CLIP) {
            setOpDisplay(1);
        }
    }

    /**
     * Undo acts only in DOODLE or MOSAIC mode. In any other mode the click does nothing.
     */
    @Override
    public void onUndoClick() {
        EditMode mode = mImgView.getMode();
        if (mode == EditMode.DOODLE) {
            mImgView.undoDoodle();
        } else if (mode == EditMode.MOSAIC) {
            mImgView.undoMosaic();
        }
    }

    @Override
    public void onCancelClick() {
        finish();
    }

    @Override
    public void onDoneClick() {
        // The loading dialog is shown only once there is a path and a bitmap to save, and is
        // dismissed only from the UI callback posted by the IO task.
        Intent intent = getIntent();
        String path = intent.getStringExtra("IMAGE_SAVE_PATH");
        // An empty or missing save path, or a null edited bitmap, returns with no dialog and no
        // message.
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = mImgView.getEditedBitmap();
            if (bitmap != null) {
                LoadingDialog.show(this, getString(R.string.dialog_loading));
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream fos = null;
                        boolean written = false;
                        try {
                            // Opening the stream creates or overwrites the file at the save path.
                            // If the file can't be opened, FileNotFoundException leaves written
                            // false, so the UI callback shows the save-error toast.
                            fos = new FileOutputStream(path);
                            // compress reports through its return value whether encoding
                            // succeeded. JPEG quality here is 90 out of 100.
                            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        } catch (FileNotFoundException fileNotFoundException) {
                            fileNotFoundException.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Posted only after the finally block has closed the stream, so the media
                        // scan sees the complete file. A file that could not be written is reported
                        // as such, with no scan and no success dialog.
                        final boolean saved = written;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if (!saved) {
                                    ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_save_error));
                                    return;
                                }
                                MediaHelper.scanFiles(MApplication.getInstance(), new String[]{path}, null);
                                // The message is the success text with the saved path filled in.
                                // The first button opens RecordActivity and the second does
                                // nothing further; neither button finishes this screen.
                                new DialogHelper().showBackHomeDialog(ImageMarkerActivity.this, String.format(getString(R.string.dialog_save_image_success), path), new ButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.start(ImageMarkerActivity.this);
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
                    }
                });
            }
        }
    }

    /**
     * After the clip is cancelled, the op display is 1 only if the view is still in CLIP mode and
     * 0 otherwise. This matches the value onModeClick sets on entering CLIP.
     */
    @Override
    public void onCancelClipClick() {
        mImgView.cancelClip();
        setOpDisplay(mImgView.getMode() == EditMode.CLIP ? 1 : 0);
    }

    /**
     * Same rule as onCancelClipClick: the display follows the mode the view is in after doClip
     * returns.
     */
    @Override
    public void onDoneClipClick() {
        mImgView.doClip();
        setOpDisplay(mImgView.getMode() == EditMode.CLIP ? 1 : 0);
    }

    @Override
    public void onResetClipClick() {
        mImgView.resetClip();
    }

    @Override
    public void onRotateClipClick() {
        mImgView.rotate();
    }

    @Override
    public void onColorChanged(int position) {
        mImgView.setPenColor(position);
    }

    /**
     * Back never finishes the screen directly. finish runs only from the OK button of the
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        DialogBuilder.show(this,
                getString(R.string.dialog_title_tip),
                getString(R.string.dialog_choose_message),
                getString(R.string.dialog_ok),
                getString(R.string.dialog_cancel)).setOnOkButtonClickListener(new ButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                ImageMarkerActivity.this.finish();
                return false;
            }
        });
    }
}
