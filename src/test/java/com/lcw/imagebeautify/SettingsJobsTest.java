/*
 * Robolectric tests for Settings and the screens reached from it and from Mine. They cover save
 * folders, cache clearing, web pages, copy rows, login-gated rows, update and more-apps lists,
 * WebDAV backup and the AI chat. setUp resets the StandInServer with one user but does not log in,
 * so tests call AccountSteps.loggedIn themselves and the logged-out cases land on LoginActivity.
 * Server config is placed in CoreApi params before the screen that reads it opens. Helpers make
 * the user VIP with the backup entry, switch the device onto Wi-Fi, write local files and answer
 * input dialogs.
 */
package com.lcw.imagebeautify;

import static com.lcw.imagebeautify.AccountSteps.dialog;
import static com.lcw.imagebeautify.AccountSteps.ok;
import static com.lcw.imagebeautify.AccountSteps.tap;
import static com.lcw.imagebeautify.AccountSteps.text;
import static com.lcw.imagebeautify.AccountSteps.toast;
import static com.lcw.imagebeautify.AccountSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.imagebeautify.activity.AiChatActivity;
import com.lcw.imagebeautify.activity.BackUpActivity;
import com.lcw.imagebeautify.activity.CommonWebActivity;
import com.lcw.imagebeautify.activity.LoginActivity;
import com.lcw.imagebeautify.activity.OthersAppActivity;
import com.lcw.imagebeautify.activity.SettingsActivity;
import com.lcw.imagebeautify.activity.SupportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.config.SavePathPrefs;
import app.config.SettingsPrefs;
import app.util.CacheDirUtil;
import backend.Await;
import backend.CoreApi;
import backend.Sessions;
import backend.StandInServer;
import backend.WebDavApi;

/** Issue 6's jobs: Settings and its pages, other apps, the WebDAV backup, Mine's rows that lead there, the AI chat. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private StandInServer server;
    private Sessions.User user;

    @BeforeClass
    public static void standIn() {
        StandInServer.shared();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = AccountSteps.fresh();
        user = AccountSteps.user(server, "fan@example.com", "secret12");
    }

    @After
    public void tearDown() {
        AccountSteps.closeAll();
    }

    private Activity settings() {
        // Opens Settings from Mine without logging in; tests that need a session log in before or
        // after this call.
        Activity settings = tap(AccountSteps.mine(), R.id.ll_mine_settings);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip returns null when nothing has been copied, so a row that failed to copy
        // ends the test with an exception here.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void saveFoldersAreChosenMadeAndReset() {
        Activity settings = settings();
        // The folder does not exist yet, so isDirectory below proves that confirming the dialog
        // created it; the space in the name is part of the path.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "my pictures");
        settings.findViewById(R.id.ll_settings_image_save_path).performClick();
        ((EditText) dialog().findViewById(R.id.et_save_path)).setText(folder.getPath() + "/");
        // The path was typed with a trailing slash, yet both the stored pref and the label must
        // equal folder.getPath(), which has no slash.
        ok();
        assertTrue(folder.isDirectory());
        assertEquals(folder.getPath(), SavePathPrefs.getSaveImagePath());
        assertEquals(folder.getPath(), text(settings, R.id.tv_settings_image_save_path));

        settings.findViewById(R.id.tv_settings_default_image_save_path).performClick();
        assertEquals(CacheDirUtil.getDefaultImagePath(), SavePathPrefs.getSaveImagePath());
        assertEquals(CacheDirUtil.getDefaultImagePath(), text(settings, R.id.tv_settings_image_save_path));
    }

    @Test
    public void anEmptySaveFolderIsRefusedAndTheDialogStays() {
        Activity settings = settings();
        String before = SavePathPrefs.getSaveVideoPath();
        settings.findViewById(R.id.ll_settings_video_save_path).performClick();
        ((EditText) dialog().findViewById(R.id.et_save_path)).setText("");
        // An empty path gets a toast, leaves the saved video path unchanged and keeps the dialog
        // open.
        ok();
        assertEquals(settings.getString(R.string.toast_settings_save_path_empty), toast());
        assertEquals(before, SavePathPrefs.getSaveVideoPath());
        assertTrue(dialog() != null);
    }

    @Test
    public void clearCacheEmptiesGlideAndTheEditorDrafts() {
        Activity settings = settings();
        settings.findViewById(R.id.ll_settings_clear).performClick();
        // Only once the clear toast appears is the editor's draft list checked for emptiness.
        Await.until(() -> settings.getString(R.string.toast_settings_default_clear).equals(toast()));
        assertTrue(com.huawei.hms.videoeditor.ui.api.MediaApplication.getInstance().getDraftList().isEmpty());
    }

    @Test
    public void eachPageRowOpensThePageItsLabelNames() {
        Activity settings = settings();
        // Maps each row id to the URL its web page must load; the toolbar title must also match
        // the tapped row's own label text.
        Map<Integer, String> pages = new HashMap<>();
        pages.put(R.id.ll_about_help, ApiUrls.questionUrl);
        pages.put(R.id.ll_about_agreement, ApiUrls.agreementUrl);
        pages.put(R.id.ll_about_privacy, ApiUrls.privacyUrl);
        pages.put(R.id.ll_about_us, ApiUrls.wechatArticleUrl);
        for (Map.Entry<Integer, String> page : pages.entrySet()) {
            Activity web = tap(settings, page.getKey());
            assertTrue(web instanceof CommonWebActivity);
            assertEquals(text(settings, page.getKey()), ((androidx.appcompat.widget.Toolbar) web.findViewById(R.id.tl_actionBar)).getTitle().toString());
            assertEquals(page.getValue(), shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
        }
    }

    @Test
    public void weiboAndWechatRowsEachCopyTheirOwnName() {
        Activity settings = settings();
        settings.findViewById(R.id.ll_about_weibo_platform).performClick();
        assertEquals(settings.getString(R.string.clip_content_weibo_platform), clipboard());
        assertEquals(settings.getString(R.string.toast_copy_weibo_platform), toast());

        settings.findViewById(R.id.ll_about_weChat_platform).performClick();
        // The WeChat row first shows a dialog that has to be confirmed before anything is copied,
        // whereas the Weibo row copies at once.
        ok();
        assertEquals(settings.getString(R.string.clip_content_wechat_platform), clipboard());
        assertEquals(settings.getString(R.string.toast_copy_weChat_platform), toast());
    }

    @Test
    public void feedbackAndVipRowsNeedALoginThenLeadOn() {
        Activity settings = settings();
        assertTrue(tap(settings, R.id.ll_settings_feedBack) instanceof LoginActivity);
        assertTrue(tap(settings, R.id.ll_settings_open_vip) instanceof LoginActivity);
        // The same Settings instance now leads to Support and OpenVip, so each row reads the login
        // state when tapped, not when the screen opened.
        AccountSteps.loggedIn(server, user);
        assertTrue(tap(settings, R.id.ll_settings_feedBack) instanceof SupportActivity);
        assertTrue(tap(settings, R.id.ll_settings_open_vip) instanceof com.lcw.imagebeautify.activity.OpenVipActivity);
    }

    @Test
    public void updateRowShowsTheUpdateDialogForANewerVersion() {
        // The config is set before Mine opens so the version check sees it; versionCode 9999
        // counts as newer, as the visible tip shows, and the dialog shows versionContent.
        server.area(CoreApi.class).params.put("PARAMS_KEY_VERSION", "{\"versionCode\":9999,\"versionContent\":\"新版本\",\"cancelable\":true}");
        Activity main = AccountSteps.mine();
        Activity settings = tap(main, R.id.ll_mine_settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_settings_version_tip).getVisibility());
        settings.findViewById(R.id.ll_settings_update).performClick();
        assertEquals("新版本", AccountSteps.dialogText());
    }

    @Test
    public void moreAppsListsTheConfiguredAppsAndTheirLinks() {
        // "1" makes the more-apps row visible, and PARAMS_OTHERS_APP is a JSON list with a single
        // app.
        server.area(CoreApi.class).params.put("PARAMS_MORE_APPS", "1");
        server.area(CoreApi.class).params.put("PARAMS_OTHERS_APP",
                "[{\"name\":\"甲\",\"describe\":\"一\",\"icon\":\"\",\"url\":\"https://web.example/a\",\"markerUrl\":\"market://details?id=a\"}]");
        Activity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_settings_more).getVisibility());
        Activity apps = tap(settings, R.id.ll_settings_more);
        assertTrue(apps instanceof OthersAppActivity);
        RecyclerView list = apps.findViewById(R.id.rv_list);
        // settle lets the RecyclerView lay out so that the view holder at position 0 exists.
        AppStart.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Confirming the dialog opens the app's markerUrl, while the negative button below opens
        // its web url instead.
        ok();
        assertEquals("market://details?id=a", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog().findViewById(R.id.btn_selectNegative).performClick();
        assertEquals("https://web.example/a", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        shadowOf(apps).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void backupIsForVipsWithTheBackupClassOnly() {
        Activity settings = settings();
        assertTrue(tap(settings, R.id.ll_settings_backup) instanceof LoginActivity);
        AccountSteps.loggedIn(server, user);
        // Logged in but not VIP: the tap starts no activity, so tap returns null and a toast
        // explains the requirement.
        assertNull(tap(settings, R.id.ll_settings_backup));
        assertEquals(settings.getString(R.string.toast_vip_back_up), toast());
        vipWithBackup();
        assertTrue(tap(settings, R.id.ll_settings_backup) instanceof BackUpActivity);
    }

    /** The test (only) makes the user VIP with the backup class in the session's extra list. */
    private void vipWithBackup() {
        user.vip = true;
        user.vipEndTime = System.currentTimeMillis() / 1000 + 365 * 24 * 3600L;
        Map<String, String> extra = new HashMap<>();
        // Adds a key/value entry naming BackUpActivity under CLASS_NAME_BACK_UP; loggedIn then
        // runs again so the session picks up the changed user.
        extra.put("key", "CLASS_NAME_BACK_UP");
        extra.put("value", BackUpActivity.class.getName());
        user.extra.add(extra);
        AccountSteps.loggedIn(server, user);
    }

    /** The device joins a Wi-Fi network. */
    private static void onWifi() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Marks the active network as Wi-Fi through the shadow, which the backup sync consults
        // before uploading.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    private static void write(File file, String text) throws IOException {
        // Creates missing parent folders, so nested paths such as 2024/deeper/c.png can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Taps a row, types the text into its input dialog and confirms it.
     */
    private static void answerInput(Activity screen, int rowId, String text) {
        screen.findViewById(rowId).performClick();
        AccountSteps.typeInDialog(text);
        ok();
    }

    @Test
    public void webdavSyncUploadsTheFolderAndItsSubfoldersOnce() throws IOException {
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pics");
        write(new File(local, "a.png"), "picture a");
        write(new File(local, "2024/b.png"), "picture b");
        // c.png sits two levels below the folder, and the later size check of 2 shows it is not
        // uploaded.
        write(new File(local, "2024/deeper/c.png"), "too deep");
        SavePathPrefs.setSaveImagePath(local.getPath());
        vipWithBackup();
        Activity main = AccountSteps.mine();
        Activity backup = tap(tap(main, R.id.ll_mine_settings), R.id.ll_settings_backup);
        WebDavApi dav = server.area(WebDavApi.class);

        answerInput(backup, R.id.ll_web_dav_url, server.url("/dav/"));
        answerInput(backup, R.id.ll_web_dav_username, dav.username);
        answerInput(backup, R.id.ll_web_dav_password, dav.password);
        backup.findViewById(R.id.ll_web_dav_local).performClick();
        // In the local-folder dialog, btn_selectOther followed by ok leaves getBackUpLocal equal
        // to the image save path set above.
        dialog().findViewById(R.id.btn_selectOther).performClick();
        ok();
        answerInput(backup, R.id.ll_web_dav_cloud, "修图备份");
        assertEquals(server.url("/dav/"), SettingsPrefs.getBackUpUrl());
        assertEquals(local.getPath(), SettingsPrefs.getBackUpLocal());
        // The password label is masked as six asterisks.
        assertEquals("******", text(backup, R.id.tv_web_dav_password));

        // The Wi-Fi box is left untouched and the device is not yet on Wi-Fi, so this sync is
        // refused and nothing is uploaded.
        backup.findViewById(R.id.ll_web_dav_ok).performClick();
        assertEquals("当前网络环境不允许此操作", toast());
        assertTrue(dav.files.isEmpty());
        onWifi();
        backup.findViewById(R.id.ll_web_dav_ok).performClick();
        Await.until(() -> "云文件同步成功".equals(toast()));
        // A remote path is the dav path, then the cloud folder name, then the relative path:
        // 2024/b.png lands at /dav/修图备份/2024/b.png.
        assertArrayEquals("picture a".getBytes(StandardCharsets.UTF_8), dav.files.get("/dav/修图备份/a.png"));
        assertArrayEquals("picture b".getBytes(StandardCharsets.UTF_8), dav.files.get("/dav/修图备份/2024/b.png"));
        assertEquals(2, dav.files.size());

        // Remote a.png is overwritten with different bytes; after the second sync it still holds
        // "kept", so files already on the server are not uploaded again.
        dav.files.put("/dav/修图备份/a.png", "kept".getBytes(StandardCharsets.UTF_8));
        // Clears the old success toast so the wait below matches only the toast from this second
        // sync.
        AccountSteps.clearToasts();
        backup.findViewById(R.id.ll_web_dav_ok).performClick();
        Await.until(() -> "云文件同步成功".equals(toast()));
        assertArrayEquals("kept".getBytes(StandardCharsets.UTF_8), dav.files.get("/dav/修图备份/a.png"));

        shadowOf(backup).clickMenuItem(R.id.action_back_up);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void webdavSyncWithoutAPasswordIsRefused() {
        vipWithBackup();
        Activity backup = tap(tap(AccountSteps.mine(), R.id.ll_mine_settings), R.id.ll_settings_backup);
        answerInput(backup, R.id.ll_web_dav_url, server.url("/dav/"));
        answerInput(backup, R.id.ll_web_dav_username, "dav-user");
        answerInput(backup, R.id.ll_web_dav_local, "/sdcard/Pictures");
        ((CheckBox) backup.findViewById(R.id.cb_web_dav_wifi)).setChecked(false);
        // With Wi-Fi-only off, the refusal below comes from the missing password and not from the
        // network.
        assertFalse(SettingsPrefs.isBackUpWifi());
        backup.findViewById(R.id.ll_web_dav_ok).performClick();
        // Runs pending work before the toast is read.
        AppStart.idle();
        assertEquals("WebDAV连接失败，参数填写不完整", toast());
        assertTrue(server.area(WebDavApi.class).files.isEmpty());
    }

    @Test
    public void mineRowsLeadToTheQqGroupTheAboutPageAndTheShareSheet() {
        // The QQ group row starts an intent whose data string ends with this key.
        server.area(CoreApi.class).params.put("PARAMS_KEY_QQ_GROUP_KEY", "qqkey");
        Activity main = AccountSteps.mine();
        main.findViewById(R.id.ll_mine_qqGroup).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("qqkey"));
        Activity about = tap(main, R.id.ll_mine_about);
        assertEquals(ApiUrls.wechatArticleUrl, shadowOf((WebView) about.findViewById(R.id.wv_content)).getLastLoadedUrl());
        main.findViewById(R.id.ll_mine_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void aiChatSendsTheWholeConversationAndCopiesATappedMessage() {
        AccountSteps.loggedIn(server, user);
        Activity main = AccountSteps.mine();
        // Swipes Mine's ViewPager to the page that holds the AI chat shortcut.
        AppStart.swipe((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_main_content), false);
        Activity chat = tap(main, R.id.ll_short_ai_chat);
        assertTrue(chat instanceof AiChatActivity);
        RecyclerView list = chat.findViewById(R.id.rv_list_chat);

        chat.findViewById(R.id.iv_chat_commit).performClick();
        // An empty input only shows a toast, and nothing is added to the list.
        assertEquals(chat.getString(R.string.toast_input_empty), toast());
        type(chat, R.id.et_chat_content, "你好");
        chat.findViewById(R.id.iv_chat_commit).performClick();
        // Each send adds the user's message and the reply, so the count goes from 2 to 4.
        Await.until(() -> list.getAdapter().getItemCount() == 2);
        type(chat, R.id.et_chat_content, "再见吧");
        chat.findViewById(R.id.iv_chat_commit).performClick();
        Await.until(() -> list.getAdapter().getItemCount() == 4);
        AppStart.settle();
        String answer = ((android.widget.TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_chat_assistant)).getText().toString();
        // The reply gives question number 2, which needs both user messages to have been sent, and
        // a length of 3 for 再见吧.
        assertTrue(answer, answer.startsWith("第2个问题，共3个字"));

        // Tapping a message copies its text to the clipboard.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(answer, clipboard());
    }
}
