/*
 * Drives the media jobs end to end through real screens: picking images from Home through
 * MediaPickerActivity and the crop screen, taking a photo from Home, and the history screen with
 * its preview, edit, share, zip and delete. Each test writes image and video files to disk, and
 * rows into the media store TestMediaStore installs when it asks for them. It opens screens
 * through AppStart and follows the intents each screen starts, using started, chooser and crop.
 * Await.until waits for work the app does off the main thread. SelectionManager is a shared
 * singleton, so its edit mode is cleared before each test; after each test AppStart.closeAll
 * destroys the screens.
 */
package com.lcw.imagebeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.config.SavePathPrefs;
import app.util.CacheDirUtil;
import app.config.UserSession;
import app.media.selection.SelectionManager;
import backend.Await;
import backend.Sessions;
import backend.StandInServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.imagebeautify.activity.Image2VideoEffectActivity;
import com.lcw.imagebeautify.activity.ImageAIPreActivity;
import com.lcw.imagebeautify.activity.ImageKnowActivity;
import com.lcw.imagebeautify.activity.ImageMarkerActivity;
import com.lcw.imagebeautify.activity.ImageOcrActivity;
import com.lcw.imagebeautify.activity.MainActivity;
import com.lcw.imagebeautify.activity.MediaPickerActivity;
import com.lcw.imagebeautify.activity.MediaPreActivity;
import com.lcw.imagebeautify.activity.RecordActivity;
import com.lcw.imagebeautify.activity.VideoEditMainActivity;
import com.lcw.imagebeautify.activity.VideoViewActivity;
import com.lcw.imagebeautify.entity.HomeAiHeaderEntity;
import com.lcw.imagebeautify.entity.LoginEntity;
import com.lcw.imagebeautify.entity.MediaFile;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;
import waitdialog.LoadingDialog;

/** Issue 7: picking (with the crop), the camera, the preview and the history, each from its start in the app. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    @BeforeClass
    public static void standIn() {
        // Touches the shared server once before any test of the class; device resets it before
        // each test.
        StandInServer.shared();
    }

    @Before
    public void device() {
        StandInServer.shared().reset();
        // A new media store for each test, so rows inserted by one test are not listed in the
        // next.
        TestMediaStore.install();
        // SelectionManager keeps edit mode from test to test; left on, it would show checkboxes
        // and change what a tap does in the next test.
        SelectionManager.getInstance().setEditMode(false);
    }

    @After
    public void close() {
        // Runs whether the test passed or failed, so no screen started through launch stays alive
        // for the next test.
        AppStart.closeAll();
    }

    // ---- job 1 + 2: Home's OCR tile -> album -> picker (MediaStore, folders, pick) -> crop -> the OCR screen
    @Test
    public void pickAndCropFromHome() throws Exception {
        File camera = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        File shots = new File(camera.getParentFile(), "Screenshots");
        // Two stored images in two folders. old.jpg in Camera is modified at 1.6e9 s, and new.png
        // in Screenshots at 1.7e9 s.
        File old = addImage(camera, "old.jpg", 300, 400, 1_600_000_000L, true);
        File newer = addImage(shots, "new.png", 200, 200, 1_700_000_000L, true);
        login();
        // Records the upload tip as already seen, so the OCR tile leads straight to its list
        // dialog.
        SPUtil.put(RuntimeEnvironment.getApplication(), "SHOW_UPLOAD_IMAGE_TIP", false);
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.ll_short_ocr).performClick();
        // Row 1 of the dialog the tile opens; in takePhotoFromHome, row 0 of the same kind of
        // dialog leads to the camera.
        pickFromList(1);

        Intent pickerIntent = started(main, MediaPickerActivity.class);
        assertEquals("TYPE_IMAGE_KNOW_OCR", pickerIntent.getStringExtra("TYPE"));
        MediaPickerActivity picker = launch(MediaPickerActivity.class, pickerIntent);
        RecyclerView grid = picker.findViewById(R.id.rv_photoWall);
        // The picker loads off the main thread. Once both files are in, the newer new.png must
        // come first.
        Await.until(() -> data(grid).size() == 2);
        assertEquals(newer.getPath(), data(grid).get(0).getPath());

        picker.findViewById(R.id.ll_main_bottom).performClick();
        // The bottom bar opens the folder dialog. Its list is measured and laid out by hand so its
        // rows exist, and the Camera row is found by its title because its position is not fixed.
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.rv_main_imageFolders);
        idle(folders);
        int cameraRow = -1;
        for (int i = 0; i < folders.getChildCount(); i++) {
            if ("Camera".equals(((TextView) folders.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) cameraRow = i;
        }
        folders.getChildAt(cameraRow).performClick();
        // Choosing Camera renames the folder label and leaves only old.jpg in the grid.
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.tv_main_imageFolders)).getText().toString());
        assertEquals(1, data(grid).size());

        child(grid, 0, R.id.iv_item_media).performClick();
        RecyclerView strip = picker.findViewById(R.id.rv_pre_content);
        // Tapping the image picks it, and the strip of picks then holds one entry.
        assertEquals(1, strip.getAdapter().getItemCount());
        String cropped = crop(picker);
        assertEquals(cropped, started(picker, ImageOcrActivity.class).getStringExtra("IMAGE_PATH"));
        // The OCR screen gets the crop's output path, not the path of the original picked file.
        assertFalse(cropped.equals(old.getPath()));
    }

    // ---- job 1: Home's AI-image card -> its screen's add button (with the upload tip) -> picker (within the maximum)
    //      -> crop -> back to the caller as a FileTypeEvent
    @Test
    public void pickedPhotoGoesBackToTheCaller() throws Exception {
        File camera = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        addImage(camera, "one.jpg", 120, 90, 1_600_000_000L, true);
        addImage(camera, "two.jpg", 90, 120, 1_600_000_100L, true);
        login();
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView cards = main.findViewById(R.id.rv_list_ai);
        // The whole item view at adapter position 1 is clicked (NO_ID), not one of its children.
        child(cards, 1, View.NO_ID).performClick();
        ImageAIPreActivity ai = launch(ImageAIPreActivity.class, started(main, ImageAIPreActivity.class));
        ai.findViewById(R.id.iv_ai_add_image).performClick();
        // Confirms the upload tip dialog that the add button shows before it opens the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();

        MediaPickerActivity picker = launch(MediaPickerActivity.class, started(ai, MediaPickerActivity.class));
        RecyclerView grid = picker.findViewById(R.id.rv_photoWall);
        Await.until(() -> data(grid).size() == 2);
        child(grid, 0, R.id.iv_item_media).performClick();
        child(grid, 1, R.id.iv_item_media).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        // The second tap goes past the maximum of 1. The toast's own text view holds
        // select_image_max formatted with 1, and the strip keeps the first pick only.
        assertEquals(picker.getString(R.string.select_image_max, 1), toast.getText().toString());
        RecyclerView strip = picker.findViewById(R.id.rv_pre_content);
        assertEquals(1, strip.getAdapter().getItemCount());
        child(strip, 0, R.id.iv_item_del).performClick();
        assertEquals(0, strip.getAdapter().getItemCount());
        // Removing the pick from the strip also unpicks it in the grid, so its delete mark is
        // gone; picking the second image then shows that image's mark.
        assertEquals(View.GONE, child(grid, 0, R.id.iv_item_del).getVisibility());
        child(grid, 1, R.id.iv_item_media).performClick();
        assertEquals(View.VISIBLE, child(grid, 1, R.id.iv_item_del).getVisibility());

        child(grid, 1, R.id.iv_item_pre).performClick();
        MediaPreActivity pre = launch(MediaPreActivity.class, started(picker, MediaPreActivity.class));
        assertEquals("2/2", ((Toolbar) pre.findViewById(R.id.tl_actionBar)).getTitle().toString());
        // Opened from the picker's second image, the preview titles itself 2 of 2 and hides its
        // delete action.
        assertFalse(menu(pre).findItem(R.id.action_del).isVisible());

        String cropped = crop(picker);
        // After the crop the picker finishes; ImageAIPreActivity now holds the cropped path and
        // passes it to Image2VideoEffectActivity when its commit button is pressed.
        assertTrue(picker.isFinishing());
        ai.findViewById(R.id.tv_ai_commit).performClick();
        assertEquals(cropped, started(ai, Image2VideoEffectActivity.class).getStringExtra("IMAGE_PATH"));
    }

    // ---- job 1: a refused storage permission shows the app's permission dialog; its button asks again
    @Test
    public void refusedStorageShowsPermissionDialog() throws Exception {
        addImage(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM"), "x.jpg", 50, 50, 1_600_000_000L, true);
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies all-files access, so the picker opens a settings screen for a result
        // right away.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Intent intent = new Intent(app, MediaPickerActivity.class).putExtra("TYPE", "TYPE_IMAGE_KNOW_COMMON").putExtra("max_selected_num", 1);
        MediaPickerActivity picker = launch(MediaPickerActivity.class, intent);
        Intent settings = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Cancelling that settings screen while access is still denied must bring up the app's
        // permission dialog.
        shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle(null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_title);
        assertEquals(picker.getString(R.string.dialog_title_permission), title.getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        idle(null);
        settings = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The positive button starts the settings screen again. Access is allowed before the OK
        // result comes back, so the picker then loads the one image.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(picker).receiveResult(settings, Activity.RESULT_OK, null);
        RecyclerView grid = picker.findViewById(R.id.rv_photoWall);
        Await.until(() -> data(grid).size() == 1);
    }

    // ---- job 1: the profile's header pick goes to a crop held square (no free-style frame)
    @Test
    public void userHeaderCropStaysSquare() throws Exception {
        addImage(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM"), "me.jpg", 300, 200, 1_600_000_000L, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity.class)
                .putExtra("CHOOSE_TYPE", 0).putExtra("TYPE", "TYPE_IMAGE_USER_HEADER").putExtra("max_selected_num", 1);
        MediaPickerActivity picker = launch(MediaPickerActivity.class, intent);
        RecyclerView grid = picker.findViewById(R.id.rv_photoWall);
        Await.until(() -> data(grid).size() == 1);
        child(grid, 0, R.id.iv_item_media).performClick();
        crop(picker);
        // The picked image is 300x200, not square. true is the default, so a crop intent with no
        // free_style extra fails as well.
        assertFalse(lastCrop.getBooleanExtra("free_style", true));
    }

    // ---- job 3: Home's car card -> camera; the camera app writes the picture; MainActivity hands it on
    @Test
    @SuppressWarnings("unchecked")
    public void takePhotoFromHome() throws Exception {
        login();
        // With the camera permission granted up front, the card goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView cards = main.findViewById(R.id.rv_list_ai);
        BaseQuickAdapter<HomeAiHeaderEntity, ?> home = (BaseQuickAdapter<HomeAiHeaderEntity, ?>) cards.getAdapter();
        int car = 0;
        while (home.getItem(car).isHeader || !"TYPE_IMAGE_KNOW_CAR".equals(home.getItem(car).t.type)) car++;
        cards.scrollToPosition(car);
        child(cards, car, View.NO_ID).performClick();
        pickFromList(0);

        // The test plays the camera app: it writes a 64x48 JPEG to the EXTRA_OUTPUT uri and then
        // answers Main with RESULT_OK.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        idle(null);

        Intent next = started(main, ImageKnowActivity.class);
        assertEquals("TYPE_IMAGE_KNOW_CAR", next.getStringExtra("TYPE"));
        // Main passes the fixed temp path on to ImageKnowActivity, with the car type, and the
        // photo written there is not empty.
        assertEquals(AppConstants.tempImagePath, next.getStringExtra("IMAGE_PATH"));
        assertTrue(new File(AppConstants.tempImagePath).length() > 0);
    }

    // ---- job 5 + 4: History from Home -> tap -> preview: edit, share, delete (file and MediaStore row)
    @Test
    public void historyPreviewEditShareDelete() throws Exception {
        File saved = new File(SavePathPrefs.getSaveImagePath());
        File a = addImage(saved, "a.jpg", 100, 100, 1_600_000_000L, true);
        File b = addImage(saved, "b.jpg", 100, 100, 1_700_000_000L, true);
        RecordActivity record = openHistory();
        RecyclerView images = tab(record, 0);
        Await.until(() -> data(images).size() == 2);
        // The history lists the older a.jpg first, where the picker put the newest first.
        assertEquals(a.getPath(), data(images).get(0).getPath());

        child(images, 1, R.id.iv_item_media).performClick();
        Intent preIntent = started(record, MediaPreActivity.class);
        MediaPreActivity pre = launch(MediaPreActivity.class, preIntent);
        // The second item opens the preview at 2 of 2.
        assertEquals("2/2", ((Toolbar) pre.findViewById(R.id.tl_actionBar)).getTitle().toString());

        shadowOf(pre).clickMenuItem(R.id.action_edit);
        // started throws an AssertionError if the edit action started no ImageMarkerActivity.
        started(pre, ImageMarkerActivity.class);

        shadowOf(pre).clickMenuItem(R.id.action_share);
        Intent share = chooser(pre);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share goes through a chooser; its stream is a media store content uri, not a file
        // path.
        assertEquals(MediaStore.AUTHORITY, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        File c = addImage(saved, "c.jpg", 100, 100, 1_800_000_000L, false); // saved meanwhile: the history's reload shows it
        shadowOf(pre).clickMenuItem(R.id.action_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        // Deleting b.jpg removes both the file and its store row, off the main thread.
        Await.until(() -> !b.exists() && rows(b) == 0);
        // The reloaded history lists a.jpg and then c.jpg, and the preview drops to 1 of 1.
        Await.until(() -> data(images).size() == 2 && data(images).get(1).getPath().equals(c.getPath()));
        assertEquals(a.getPath(), data(images).get(0).getPath());
        assertEquals("1/1", ((Toolbar) pre.findViewById(R.id.tl_actionBar)).getTitle().toString());
    }

    // ---- job 4: the preview's edit, saved after the save folder went away: the save is reported failed, not saved
    @Test
    public void editorSaveIntoAMissingFolderFails() throws Exception {
        File saved = new File(SavePathPrefs.getSaveImagePath());
        File a = addImage(saved, "a.jpg", 100, 100, 1_600_000_000L, true);
        RecordActivity record = openHistory();
        RecyclerView images = tab(record, 0);
        Await.until(() -> data(images).size() == 1);
        child(images, 0, R.id.iv_item_media).performClick();
        MediaPreActivity pre = launch(MediaPreActivity.class, started(record, MediaPreActivity.class));
        shadowOf(pre).clickMenuItem(R.id.action_edit);
        ImageMarkerActivity marker = launch(ImageMarkerActivity.class, started(pre, ImageMarkerActivity.class));
        ViewGroup content = marker.findViewById(android.R.id.content);
        // The editor adds its content after it starts, so the test waits until the content view
        // has children.
        Await.until(() -> content.getChildCount() > 0);
        // Deletes the image and then the emptied save folder, so the editor's save target no
        // longer exists.
        assertTrue(a.delete() && saved.delete());
        clickText(content, "Done");
        // A null LoadingDialog.instance means the wait dialog has closed and the save attempt is
        // over.
        Await.until(() -> LoadingDialog.instance == null);
        assertNotNull(ShadowToast.getLatestToast());
        // The last toast must be the save-error text.
        assertEquals(marker.getString(R.string.toast_save_error), AccountSteps.toast());
    }

    // ---- job 5: edit mode from the menu, select all, share the files or a zip of them, then delete all
    @Test
    public void historyEditModeZipShareAndDelete() throws Exception {
        File saved = new File(SavePathPrefs.getSaveImagePath());
        File a = addImage(saved, "a.jpg", 100, 100, 1_600_000_000L, true);
        // b.png has no store row, yet both files are listed, as with c.jpg in
        // historyPreviewEditShareDelete.
        File b = addImage(saved, "b.png", 100, 100, 1_700_000_000L, false);
        RecordActivity record = openHistory();
        RecyclerView images = tab(record, 0);
        Await.until(() -> data(images).size() == 2);

        shadowOf(record).clickMenuItem(R.id.action_edit);
        idle(images);
        assertTrue(SelectionManager.getInstance().isEditMode());
        assertEquals(View.VISIBLE, child(images, 0, R.id.cb_item_select).getVisibility());
        // Edit mode shows the item checkboxes and the delete action.
        assertTrue(menu(record).findItem(R.id.action_del).isVisible());

        shadowOf(record).clickMenuItem(R.id.action_all_selected);
        idle(images);
        // Select all puts both files into SelectionManager and checks each box.
        assertEquals(2, SelectionManager.getInstance().getSelectedFiles().size());
        assertTrue(((CheckBox) child(images, 1, R.id.cb_item_select)).isChecked());

        shadowOf(record).clickMenuItem(R.id.action_share);
        pickFromList(0);
        // Row 0 of the share dialog sends the files themselves, as one SEND_MULTIPLE with two
        // streams.
        Intent files = chooser(record);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, files.getAction());
        assertEquals(2, files.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        shadowOf(record).clickMenuItem(R.id.action_share);
        pickFromList(1);
        // Row 1 builds a zip off the main thread, so the test waits until a screen has been
        // started.
        Await.until(() -> shadowOf(record).peekNextStartedActivity() != null);
        Intent share = chooser(record);
        Uri zipUri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip lies in the app cache folder, under the last segment of the shared uri, and
        // holds both files by their names.
        File zip = new File(CacheDirUtil.getCacheDirPath(), zipUri.getLastPathSegment());
        try (ZipFile zf = new ZipFile(zip)) {
            assertNotNull(zf.getEntry("a.jpg"));
            assertNotNull(zf.getEntry("b.png"));
        }

        shadowOf(record).clickMenuItem(R.id.action_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        idle(images);
        // Deleting all of them empties the list, leaves edit mode and hides the delete action.
        assertEquals(0, data(images).size());
        assertFalse(SelectionManager.getInstance().isEditMode());
        assertFalse(menu(record).findItem(R.id.action_del).isVisible());
        // Only a.jpg's store row is checked, since b.png never had one.
        Await.until(() -> !a.exists() && !b.exists() && rows(a) == 0);
    }

    // ---- job 5: long press enters edit mode and a drag selects the range
    @Test
    public void historyLongPressDragSelects() throws Exception {
        File saved = new File(SavePathPrefs.getSaveImagePath());
        // Four files with no store rows, modified one second apart.
        for (int i = 0; i < 4; i++) addImage(saved, "p" + i + ".jpg", 50, 50, 1_600_000_000L + i, false);
        RecordActivity record = openHistory();
        RecyclerView images = tab(record, 0);
        Await.until(() -> data(images).size() == 4);

        child(images, 0, R.id.iv_item_media).performLongClick();
        idle(images);
        assertTrue(SelectionManager.getInstance().isEditMode());
        touch(images, MotionEvent.ACTION_DOWN, 0);
        touch(images, MotionEvent.ACTION_MOVE, 2);
        // Down on item 0, a move to item 2 and up there: the range 0..2 gives the three selected
        // files checked below.
        touch(images, MotionEvent.ACTION_UP, 2);
        assertEquals(3, SelectionManager.getInstance().getSelectedFiles().size());
        assertTrue(menu(record).findItem(R.id.action_share).isVisible());

        record.onBackPressed();
        idle(images);
        assertFalse(SelectionManager.getInstance().isEditMode());
        // Back leaves edit mode, and the checkboxes are hidden again.
        assertEquals(View.GONE, child(images, 0, R.id.cb_item_select).getVisibility());
    }

    // ---- job 5 + 4: the videos tab lists the videos MediaStore has in the video save folder; the preview plays and edits one
    @Test
    public void historyVideosTab() throws Exception {
        File movies = new File(SavePathPrefs.getSaveVideoPath());
        File clip = addVideo(movies, "clip.mp4", 1_700_000_000L);
        addVideo(new File(movies.getParentFile(), "Other"), "other.mp4", 1_700_000_001L);
        RecordActivity record = openHistory();
        RecyclerView videos = tab(record, 1);
        Await.until(() -> data(videos).size() == 1);
        // Only clip.mp4, in the video save folder, is listed. other.mp4 sits in a sibling Other
        // folder and is left out although it has a store row.
        assertEquals(clip.getPath(), data(videos).get(0).getPath());

        child(videos, 0, R.id.iv_item_media).performClick();
        MediaPreActivity pre = launch(MediaPreActivity.class, started(record, MediaPreActivity.class));
        ((ViewGroup) pre.findViewById(R.id.vp_main_preImage)).getChildAt(0).performClick();
        // Clicking the pager's first page starts VideoViewActivity with the clip's path.
        assertEquals(clip.getPath(), started(pre, VideoViewActivity.class).getStringExtra("VIDEO_PATH"));
        shadowOf(pre).clickMenuItem(R.id.action_edit);
        started(pre, VideoEditMainActivity.class);
    }

    // ---- helpers

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent becomes an explicit intent for type; the screen AppStart returns is cast
        // to that type.
        return type.cast(AppStart.start(intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    /** The next screen {@code activity} started of {@code type} (screens started before it are passed over). */
    private static Intent started(Activity activity, Class<?> type) {
        // Takes started intents one at a time. Each one is used up whether or not it matches, so
        // starts before the wanted one are dropped.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The intent handed to the share chooser that {@code activity} opened last. */
    private static Intent chooser(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Returns the intent wrapped inside the chooser intent, not the chooser itself.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) return intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        throw new AssertionError("no chooser");
    }

    private static Menu menu(Activity activity) {
        // Runs the looper first, so menu updates already posted are applied before the toolbar
        // menu is read.
        idle(null);
        return ((Toolbar) activity.findViewById(R.id.tl_actionBar)).getMenu();
    }

    /** The list of history tab {@code tab} (0 images, 1 videos). */
    private static RecyclerView tab(RecordActivity record, int tab) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so the tab number picks the fragment.
        return record.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_media_content + ":" + tab)
                .getView().findViewById(R.id.rv_photoWall);
    }

    private RecordActivity openHistory() {
        MainActivity main = launch(MainActivity.class, null);
        // The record button on Home starts the history screen, which is then launched from that
        // intent.
        main.findViewById(R.id.iv_home_record).performClick();
        return launch(RecordActivity.class, started(main, RecordActivity.class));
    }

    private void login() {
        Sessions sessions = StandInServer.shared().area(Sessions.class);
        Sessions.User u = sessions.add("media@test.example", "pw123456");
        // Registers a user and stores a login answer built from its login data, so screens that
        // need a login can open.
        UserSession.saveLoginInfo(GsonUtil.gsonToBean(StandInServer.GSON.toJson(
                Map.of("code", 200, "message", "", "data", sessions.loginData(u))), LoginEntity.class));
    }

    /**
     * Example: old.jpg at 300x400 is filled with rgb(300%256, 400%256, 7*20) = rgb(44, 144, 140).
     */
    private File addImage(File dir, String name, int w, int h, long modifiedSeconds, boolean inStore) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(w % 256, h % 256, name.length() * 20));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file time is in milliseconds, while the store's DATE_MODIFIED below is in seconds.
        file.setLastModified(modifiedSeconds * 1000);
        // Only stored images are visible to queries on the media store; the others exist only on
        // disk.
        if (inStore) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
            values.put(MediaStore.Images.Media.WIDTH, w);
            values.put(MediaStore.Images.Media.HEIGHT, h);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, modifiedSeconds);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return file;
    }

    private File addVideo(File dir, String name, long modifiedSeconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The video file holds 2048 zero bytes; its store row gives it type video/mp4 and a
            // 5000 ms duration.
            out.write(new byte[2048]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, 5000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, modifiedSeconds);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static int rows(File file) {
        // Counts store rows of any media type whose DATA column equals the file's path; 0 means
        // none are left.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<MediaFile> data(RecyclerView rv) {
        BaseQuickAdapter<MediaFile, ?> adapter = (BaseQuickAdapter<MediaFile, ?>) rv.getAdapter();
        List<MediaFile> items = new ArrayList<>();
        // Stops at the first null, since BaseQuickAdapter.getItem returns null past the end of its
        // data.
        for (int i = 0; adapter.getItem(i) != null; i++) items.add(adapter.getItem(i));
        return items;
    }

    private static void idle(View view) {
        AppStart.idle();
        if (view != null) {
            // Without a real window the view is measured and laid out at 720x1280 by hand, so a
            // RecyclerView binds and places its rows.
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 1280);
        }
    }

    /** View {@code id} of item {@code position} (View.NO_ID: the item itself). */
    private static View child(RecyclerView rv, int position, int id) {
        idle(rv);
        // The list is laid out first; a position with no bound holder makes
        // findViewHolderForAdapterPosition return null, and the test then fails here.
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == View.NO_ID ? item : item.findViewById(id);
    }

    /**
     * Intent of the last crop screen seen by isCrop; crop clears it before each commit.
     */
    private Intent lastCrop;

    /** Whether a screen started for a result (possibly none yet) is the crop; keeps its intent. */
    private boolean isCrop(ShadowActivity.IntentForResult started) {
        if (started != null && started.intent.getComponent() != null
                && started.intent.getComponent().getClassName().equals(UCropActivity.class.getName())) {
            lastCrop = started.intent;
        }
        // Stays true once a crop was seen, because each poll uses up a started intent and the
        // crop's may come before the last poll.
        return lastCrop != null;
    }

    /** Commits the picks, lets the crop screen save its crop (OK) and hands its answer back; the cropped file. */
    private String crop(MediaPickerActivity picker) {
        lastCrop = null;
        // The commit button sends the picks on; the picker then starts the crop screen for a
        // result.
        picker.findViewById(R.id.tv_commit).performClick();
        Await.until(() -> isCrop(shadowOf(picker).getNextStartedActivityForResult())); // the picker starts it from its IO thread
        Intent cropIntent = lastCrop;
        UCropActivity crop = launch(UCropActivity.class, cropIntent);
        // The crop screen's OK label is found by its text; clickText clicks every view that shows
        // it.
        clickText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Hands the crop's own result intent back to the picker, as Android would when the crop
        // screen finishes.
        shadowOf(picker).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        File cropped = new File(shadowOf(crop).getResultIntent().<Uri>getParcelableExtra("com.yalantis.ucrop.OutputUri").getPath());
        // The crop's output uri is a file uri; its path must name a non-empty file.
        assertTrue(cropped.length() > 0);
        return cropped.getPath();
    }

    /** A finger event over the middle of item {@code position}. */
    private static void touch(RecyclerView rv, int action, int position) {
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        // The touch point is the item's center in list coordinates; downTime and eventTime are 0
        // and no meta keys are set.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f, 0));
    }

    /** Taps row {@code index} of the list dialog now showing. */
    private static void pickFromList(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.box_list)).getChildAt(index).performClick();
        idle(null);
    }

    private static void clickText(View root, String text) {
        // Clicks each matching view in the tree, and not only the first, since the search goes on
        // after a match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }
}
