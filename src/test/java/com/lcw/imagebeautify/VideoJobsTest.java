package com.lcw.imagebeautify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.SavePathPrefs;
import app.config.UserSession;
import app.util.FileUtils;
import app.util.MediaHolder;

import backend.Await;
import backend.Sessions;
import backend.StandInServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huawei.hms.videoeditor.ui.api.MediaApplication;
import com.huawei.hms.videoeditor.ui.api.VideoEditorActivity;
import com.lcw.imagebeautify.activity.MediaPickerActivity;
import com.lcw.imagebeautify.activity.MediaPreActivity;
import com.lcw.imagebeautify.activity.RecordActivity;
import com.lcw.imagebeautify.activity.SettingsActivity;
import com.lcw.imagebeautify.activity.VideoConvertMp4Activity;
import com.lcw.imagebeautify.activity.VideoEditMainActivity;
import com.lcw.imagebeautify.activity.VideoViewActivity;
import com.lcw.imagebeautify.entity.LoginEntity;
import com.lcw.imagebeautify.entity.MediaFile;

import io.microshow.rxffmpeg.player.RxFFmpegPlayerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import top.tordedor.foundation.utils.GsonUtil;

/** Issue 10: the video editor home and its drafts, convert to MP4, the player, and clear cache, each from its start in the app. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * The 4096 bytes written into every made video and registered as its track samples; exports
     * must equal them, and a conversion must equal them followed by the audio bytes.
     */
    private byte[] samples;

    @BeforeClass
    public static void standIn() {
        StandInServer.shared();
    }

    @Before
    public void setUp() {
        // Reset at the start of every test, because the one server instance is shared by all tests
        // in the run.
        StandInServer.shared().reset();
        Application app = RuntimeEnvironment.getApplication();
        // Marks the all-files storage app-op as allowed for this process's uid and package, so the
        // app finds it may write outside its own folders.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Seed 7 gives the same bytes on every run, which keeps byte comparisons repeatable; the
        // convert test uses seed 8 for its audio so the two tracks differ.
        samples = new byte[4096];
        new Random(7).nextBytes(samples);
    }

    /** A video file with one H.264 track of 2 s, as the device's extractor reads it. */
    private File makeVideo(File dir, String name) throws Exception {
        dir.mkdirs();
        File video = new File(dir, name);
        Files.write(video.toPath(), samples);
        // 320×240 AVC with KEY_DURATION 2,000,000, which MediaFormat counts in microseconds, so 2
        // s.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        // Keyed by the file's absolute path, so any extractor the app opens on that path sees this
        // one track whose sample data is exactly the file's bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()), format, samples);
        return video;
    }

    private static void logIn() {
        Sessions sessions = StandInServer.shared().area(Sessions.class);
        Sessions.User user = sessions.add("video@test.example", "pw123456");
        // Wraps the login data in the same code/message/data reply the sign-in address sends,
        // serialises it with the server's Gson and parses it back as a LoginEntity, so the app
        // holds a session without going through the login screen.
        UserSession.saveLoginInfo(GsonUtil.gsonToBean(StandInServer.GSON.toJson(
                Map.of("code", 200, "message", "", "data", sessions.loginData(user))), LoginEntity.class));
    }

    /** The next activity of that class the app asked to start. */
    private static Intent started(Class<? extends Activity> type) {
        Intent intent;
        // Drains the queue: started intents of other classes are dropped on the way, so a later
        // call cannot find them, and two calls for one class need two launches; an empty queue
        // ends in the AssertionError.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Home's video card, logged in: the editor home. */
    private ActivityController<VideoEditMainActivity> openEditorHome() {
        logIn();
        // Starting MainActivity this way is the real entry point; the editor home is then built
        // from the exact intent the card click started, so its extras are the app's own.
        Activity main = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), com.lcw.imagebeautify.activity.MainActivity.class));
        main.findViewById(R.id.ll_main_video_edit).performClick();
        ActivityController<VideoEditMainActivity> home = Robolectric.buildActivity(VideoEditMainActivity.class, started(VideoEditMainActivity.class)).setup();
        AppStart.idle();
        return home;
    }

    /** New project in the editor: the gallery app answers with the video; returns the editor screen. */
    private ActivityController<VideoEditorActivity> newProject(VideoEditMainActivity home, File video) {
        // The editor home reuses the id ll_main_video_edit for its new-project entry.
        home.findViewById(R.id.ll_main_video_edit).performClick();
        ActivityController<VideoEditorActivity> editor = Robolectric.buildActivity(VideoEditorActivity.class, started(VideoEditorActivity.class)).setup();
        // The editor asks for a file with ACTION_GET_CONTENT for a result; answering RESULT_OK
        // with a file Uri of the video plays the gallery's part.
        ShadowActivity.IntentForResult pick = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(editor.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        return editor;
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters of any CharSequence, so styled text matches as well as
        // plain strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth-first in child order and returns the first match; null when no view in
        // the tree shows that text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The adapter's items (none while it shows its empty view). */
    private static List<Object> rows(BaseQuickAdapter<?, ?> adapter) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // getItem gives null for positions that are not data rows, and those are left out.
            if (adapter.getItem(i) != null) {
                rows.add(adapter.getItem(i));
            }
        }
        return rows;
    }

    private static BaseQuickAdapter<?, ?> drafts(VideoEditMainActivity home) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) home.findViewById(R.id.rv_list)).getAdapter();
    }

    private static View draftRow(VideoEditMainActivity home) {
        RecyclerView list = home.findViewById(R.id.rv_list);
        // A RecyclerView only creates view holders during a layout pass, which Robolectric does
        // not run by itself; without measure and layout at 1080×1600,
        // findViewHolderForAdapterPosition would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static BaseQuickAdapter<?, ?> videoTab(RecordActivity history) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments, so position 1 is the second page, the video tab.
        RecyclerView list = history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_media_content + ":1")
                .getView().findViewById(R.id.rv_photoWall);
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    private static File[] savedVideos() {
        // listFiles gives null when the folder does not exist yet; the empty array lets waits
        // before the first export read a length of 0. Only names ending in .mp4 are counted.
        File[] files = new File(SavePathPrefs.getSaveVideoPath()).listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void editorHomeKeepsDraftsExportsToTheVideoFolderAndDeletesDrafts() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        ActivityController<VideoEditMainActivity> home = openEditorHome();
        File video = makeVideo(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");

        // New project, then export: the export lands in the video save folder and is scanned.
        ActivityController<VideoEditorActivity> editor = newProject(home.get(), video);
        click(editor.get().getWindow().getDecorView(), "Export");
        // Waits until there is exactly one saved MP4 and the media scanner was asked to scan that
        // same path.
        Await.until(() -> savedVideos().length == 1 && ShadowMediaScannerConnection.getSavedPaths().contains(savedVideos()[0].getAbsolutePath()));
        // The export holds the track's own sample bytes, so it must equal the 4096 seeded bytes.
        assertArrayEquals(samples, Files.readAllBytes(savedVideos()[0].toPath()));
        editor.pause().stop().destroy();

        // The system scanner files it in the media store (played here), and the history's video tab lists it.
        android.content.ContentValues scanned = new android.content.ContentValues();
        // Inserting the row by hand plays the system scanner, which the shadow only records.
        scanned.put(android.provider.MediaStore.MediaColumns.DATA, savedVideos()[0].getAbsolutePath());
        scanned.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        store.insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, scanned);
        RecordActivity history = (RecordActivity) AppStart.start(new Intent(home.get(), RecordActivity.class));
        Await.until(() -> rows(videoTab(history)).size() == 1);
        assertEquals(savedVideos()[0].getAbsolutePath(), ((MediaFile) rows(videoTab(history)).get(0)).getPath());

        // Back on the home, the draft is listed with its size.
        home.pause().resume();
        Await.until(() -> rows(drafts(home.get())).size() == 1);
        View row = draftRow(home.get());
        // The size shown is formatFileSize of 4096 bytes, the made video's length.
        assertEquals(FileUtils.formatFileSize(samples.length), ((TextView) row.findViewById(R.id.tv_draft_size)).getText().toString());

        // Reopen the draft and export it again (the saved names count in seconds).
        Thread.sleep(1100);
        row.performClick();
        ActivityController<VideoEditorActivity> reopened = Robolectric.buildActivity(VideoEditorActivity.class, started(VideoEditorActivity.class)).setup();
        click(reopened.get().getWindow().getDecorView(), "Export");
        Await.until(() -> savedVideos().length == 2);

        // Long press asks, OK deletes the draft.
        draftRow(home.get()).performLongClick();
        // The confirm dialog's positive button is what deletes; the long press alone only asks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        Await.until(() -> rows(drafts(home.get())).isEmpty());
        // Checks the editor's own draft store too, not just the list on screen.
        assertTrue(MediaApplication.getInstance().getDraftList().isEmpty());
    }

    @Test
    public void convertsThePickedVideoIntoTheVideoFolder() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        File video = makeVideo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Movies"), "holiday.mp4");
        byte[] sound = new byte[1500];
        new Random(8).nextBytes(sound);
        // Adds a stereo 44.1 kHz AAC track of 1500 seed-8 bytes to the same path, so the file has
        // a video and an audio track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), sound);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.MediaStore.MediaColumns.DATA, video.getAbsolutePath());
        row.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // DURATION is in milliseconds here: 2000 matches the 2 s track.
        row.put(android.provider.MediaStore.Video.VideoColumns.DURATION, 2000);
        store.insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        ActivityController<VideoEditMainActivity> home = openEditorHome();
        home.get().findViewById(R.id.tv_video_convert_mp4).performClick();
        Activity picker = AppStart.start(started(MediaPickerActivity.class));
        RecyclerView wall = picker.findViewById(R.id.rv_photoWall);
        Await.until(() -> rows(((BaseQuickAdapter<?, ?>) wall.getAdapter())).size() == 1);
        // Laid out so the first holder exists; clicking its image selects the video before commit.
        wall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 1080, 1600);
        wall.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_media).performClick();
        picker.findViewById(R.id.tv_commit).performClick();
        AppStart.idle();

        Activity convert = AppStart.start(started(VideoConvertMp4Activity.class));
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) convert.findViewById(R.id.pl_video_view)).getVideoPath());
        convert.findViewById(R.id.tv_merge_commit).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The convert screen finishes itself once the saved file is written.
        Await.until(convert::isFinishing);

        File[] saved = savedVideos();
        assertEquals(1, saved.length);
        // Expected output length is 4096 + 1500 = 5596 bytes: the video samples, then the audio
        // samples.
        byte[] both = java.util.Arrays.copyOf(samples, samples.length + sound.length);   // each track's own bytes, video then audio
        System.arraycopy(sound, 0, both, samples.length, sound.length);
        assertArrayEquals(both, Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertNotNull(find(ShadowToast.getLatestToast().getView(), convert.getString(R.string.toast_video_audio_merge_success)));
    }

    @Test
    public void aVideoWithoutStreamsEndsInTheErrorAndSavesNothing() throws Exception {
        // Sixteen zero bytes with no track registered for this path, so the extractor finds no
        // streams.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
        Files.write(broken.toPath(), new byte[16]);
        Activity convert = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), VideoConvertMp4Activity.class)
                .putExtra("videoPath", broken.getAbsolutePath()));
        convert.findViewById(R.id.tv_merge_commit).performClick();
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failure toast carries the error after a colon, here "no stream to copy".
        assertTrue(ShadowToast.getLatestToast() != null
                && find(ShadowToast.getLatestToast().getView(), convert.getString(R.string.toast_get_audio_failed) + ":no stream to copy") != null);
        assertEquals(0, savedVideos().length);
        // On failure the screen stays open so the user can try again.
        assertTrue(!convert.isFinishing());
    }

    @Test
    public void theConvertScreenGoingMidwayTakesItsProgressDialog() throws Exception {
        File video = makeVideo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Movies"), "turn.mp4");
        new File(SavePathPrefs.getSaveVideoPath()).mkdirs();
        ActivityController<VideoConvertMp4Activity> convert = Robolectric.buildActivity(VideoConvertMp4Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoConvertMp4Activity.class).putExtra("videoPath", video.getAbsolutePath())).setup();
        convert.get().findViewById(R.id.tv_merge_commit).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Destroying the activity while the conversion runs must dismiss its dialog, yet the work
        // still finishes: the file is saved and the success toast still shows, read here through
        // AccountSteps.toast().
        convert.pause().stop().destroy();   // e.g. the phone is turned while the conversion runs
        assertTrue(!progress.isShowing());
        Await.until(() -> savedVideos().length == 1
                && convert.get().getString(R.string.toast_video_audio_merge_success).equals(AccountSteps.toast()));
    }

    @Test
    public void previewOpensThePlayerWhichPlaysPausesAndResumes() throws Exception {
        File video = makeVideo(new File(SavePathPrefs.getSaveVideoPath()), "trip.mp4");
        MediaFile file = new MediaFile();
        file.setPath(video.getAbsolutePath());
        // The preview reads its items from MediaHolder.mData, so one entry at index 0 is the saved
        // video.
        MediaHolder.mData = new ArrayList<>(Collections.singletonList(file));
        Activity home = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), com.lcw.imagebeautify.activity.MainActivity.class));
        MediaPreActivity.start(home, 0, true);
        Activity preview = AppStart.start(started(MediaPreActivity.class));
        androidx.viewpager.widget.ViewPager pager = preview.findViewById(R.id.vp_main_preImage);
        // Clicking the shown page opens the player for that item.
        pager.getChildAt(0).performClick();

        ActivityController<VideoViewActivity> player = Robolectric.buildActivity(VideoViewActivity.class, started(VideoViewActivity.class)).setup();
        // The player's title is the file's name without its folder.
        assertEquals("trip.mp4", player.get().getSupportActionBar().getTitle().toString());
        VideoView videoView = findVideo(player.get().findViewById(R.id.rpv_video_view));
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(video.getAbsolutePath(), shadow.getVideoPath());
        assertTrue(videoView.isPlaying());
        player.pause();
        // Pausing the activity pauses the video, and resuming it plays again.
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        player.resume();
        assertTrue(videoView.isPlaying());
    }

    private static VideoView findVideo(RxFFmpegPlayerView player) {
        // The video surface is the player view's first child.
        return (VideoView) player.getChildAt(0);
    }

    @Test
    public void settingsClearCacheDeletesTheEditorDrafts() throws Exception {
        ActivityController<VideoEditMainActivity> home = openEditorHome();
        // Drafts kept by MediaApplication may already hold entries from earlier in the run, so the
        // new project is checked as one more than before.
        int before = MediaApplication.getInstance().getDraftList().size();
        newProject(home.get(), makeVideo(RuntimeEnvironment.getApplication().getCacheDir(), "draft.mp4"));
        assertEquals(before + 1, MediaApplication.getInstance().getDraftList().size());

        Activity settings = AppStart.start(new Intent(home.get(), SettingsActivity.class));
        settings.findViewById(R.id.ll_settings_clear).performClick();
        // Clearing the cache must empty the whole draft list, not just the draft just made.
        Await.until(() -> MediaApplication.getInstance().getDraftList().isEmpty());
    }
}
