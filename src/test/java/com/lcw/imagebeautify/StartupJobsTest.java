/*
 * Checks the jobs the app runs at start-up against StandInServer: config params, a server note,
 * the splash promo, the version check and the stored-session check. Each test first changes the
 * server, through the CoreApi area's params and note maps, its Sessions area, or handlers replaced
 * with on(). It then calls startApp(), which builds SplashActivity, follows the intent it started
 * to MainActivity and sets that up. Results that arrive later are polled with Await.until against
 * the screen, SettingsPrefs, UserSession or shown dialogs and toasts. setUp and tearDown reset the
 * shared state around every test.
 */
package com.lcw.imagebeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.imagebeautify.activity.CommonWebActivity;
import com.lcw.imagebeautify.activity.MainActivity;
import com.lcw.imagebeautify.activity.SplashActivity;
import com.lcw.imagebeautify.entity.HomeAiHeaderEntity;
import com.lcw.imagebeautify.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.SettingsPrefs;
import app.config.UserSession;
import app.util.CacheDirUtil;
import backend.Await;
import backend.CoreApi;
import backend.Sessions;
import backend.StandInServer;
import top.tordedor.foundation.utils.GsonUtil;

/** Issue 3's start-up jobs, from the app's launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartupJobsTest {
    /**
     * Shared by all tests of the class and reset in setUp, so edits from one test are not left on
     * it for the next.
     */
    private static StandInServer server;
    /**
     * Every controller built through start(), in order, so tearDown can end each activity a test
     * created, including both Mains in tests that start the app twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private CoreApi core;

    @BeforeClass
    public static void standIn() {
        server = StandInServer.shared();
    }

    @Before
    public void setUp() {
        // The reset comes before area() is read, so each test edits the CoreApi area as it stands
        // after the reset.
        server.reset();
        core = server.area(CoreApi.class);
        // Consent is given, so the splash leads to Main; startApp asserts exactly that.
        SettingsPrefs.setPrivacyAccepted(true);
        // A fresh device: all-files access not granted (so Main skips the third-party SDKs' start).
        MApplication app = MApplication.getInstance();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Each controller is taken through pause, stop and destroy.
            controller.pause().stop().destroy();
        }
        // Clears whatever login logIn() stored, so the next test starts logged out.
        UserSession.clearLoginInfo();
    }

    @Test
    public void configLoadHidesCardsShowsNoticeAndSwitchesTheVideoCard() {
        // PARAMS_HIDE_ITEM is a JSON list of card titles to hide, here only the smile card.
        // Removing PARAMS_SPLASH_CONTENT leaves the splash without a promo. A video-edit flag of
        // "0" is expected to hide the video card.
        String hidden = MApplication.getInstance().getString(R.string.main_card_face_smile);
        core.params.remove("PARAMS_SPLASH_CONTENT");
        core.params.put("PARAMS_HIDE_ITEM", GsonUtil.beanToGson(Collections.singletonList(hidden)));
        core.params.put("PARAMS_KEY_NOTICE", "今日公告：替身后台");
        core.params.put("PARAMS_SHOW_VIDEO_EDIT", "0");

        MainActivity main = startApp();
        TextView notice = main.findViewById(R.id.tv_main_notice);
        // The notice text is the sign the params answer has been applied; only after it shows are
        // the card titles checked.
        Await.until(() -> "今日公告：替身后台".contentEquals(notice.getText()));
        assertFalse(cardTitles(main).contains(hidden));
        assertTrue(cardTitles(main).contains(MApplication.getInstance().getString(R.string.main_card_open_eyes)));
        // The flag ends up in SettingsPrefs. Its effect is checked on a second start of Main,
        // where ll_main_video_edit is GONE.
        assertEquals("0", SettingsPrefs.getParam("PARAMS_SHOW_VIDEO_EDIT"));

        MainActivity next = startApp();
        assertEquals(View.GONE, next.findViewById(R.id.ll_main_video_edit).getVisibility());
    }

    @Test
    public void noteShowsAsDialogAndItsLinkOpens() {
        // A note with show set is expected as a dialog with its text in txt_dialog_tip. Its url,
        // left as the server holds it, is what btn_selectOther opens.
        core.note.put("show", true);
        core.note.put("text", "系统维护通知");
        MainActivity main = startApp();
        Await.until(() -> "系统维护通知".equals(dialogText(R.id.txt_dialog_tip)));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectOther).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The extras are compared through their toString, so the url only has to appear somewhere
        // among them.
        assertTrue(web.getExtras().toString().contains(String.valueOf(core.note.get("url"))));
    }

    @Test
    public void forcedFinishingNoteHasNoCancelAndClosesTheApp() {
        // With force and finish both set, the note dialog hides its cancel button and its positive
        // button finishes Main.
        core.note.put("show", true);
        core.note.put("force", true);
        core.note.put("finish", true);
        MainActivity main = startApp();
        Await.until(() -> dialogText(R.id.txt_dialog_tip) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_selectNegative).getVisibility());
        dialog.findViewById(R.id.btn_selectPositive).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashPromoIsCachedCountsDownOpensItsLinkAndSkipsToMain() {
        // The first start lets Main load the params. Once PARAMS_SPLASH_CONTENT is stored, a
        // second splash has a promo to show.
        startApp();
        Await.until(() -> SettingsPrefs.getParam("PARAMS_SPLASH_CONTENT") != null);

        SplashActivity splash = start(Robolectric.buildActivity(SplashActivity.class));
        // With a promo, the splash starts nothing at once and stays on screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        File cached = new File(CacheDirUtil.getCacheDirPath(), "splash.png");
        // The promo image is written to splash.png in the cache folder. After 300 ms of
        // main-looper time the skip label shows the countdown.
        Await.until(() -> cached.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView skip = splash.findViewById(R.id.tv_splash_go);
        assertEquals("跳过 3s", skip.getText().toString());

        // Tapping the image opens its link with ACTION_VIEW, here the server's own splash image
        // URL.
        splash.findViewById(R.id.iv_splash_image).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url("/files/splash/splash.png"), link.getDataString());

        // Skip cuts the countdown short: Main starts and the splash finishes.
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashPromoWithoutImagesGoesToMain() {
        // A promo marked shown but with an empty image list. The test passes when the second
        // startApp still finds Main as the splash's next intent, which startApp asserts.
        core.params.put("PARAMS_SPLASH_CONTENT", "{\"shown\":true,\"delayTime\":3000,\"content\":[]}");
        startApp();
        Await.until(() -> SettingsPrefs.getParam("PARAMS_SPLASH_CONTENT") != null);
        startApp();
    }

    @Test
    public void newerVersionPromptsAndDownloadsTheApkWithProgress() {
        core.params.remove("PARAMS_SPLASH_CONTENT");
        // versionCode 9999 with showDialog true brings up the update dialog. apkUrl is empty, and
        // both lanzous and backupUrl point at the server's APK file.
        core.params.put("PARAMS_KEY_VERSION", "{\"versionCode\":9999,\"versionContent\":\"新版本\",\"apkUrl\":\"\","
                + "\"lanzous\":\"" + server.url("/files/apk/app.apk") + "\",\"backupUrl\":\"" + server.url("/files/apk/app.apk")
                + "\",\"showDialog\":true,\"cancelable\":true}");
        MainActivity main = startApp();
        String title = main.getString(R.string.dialog_update_title);
        Await.until(() -> title.equals(dialogText(R.id.txt_dialog_title)));

        // The positive button starts the download into the cache folder as
        // apk/update_<versionCode>.apk, here update_9999.apk. A ProgressDialog then shows. The
        // wait ends once it is no longer showing; by then it must read 100 and the file must match
        // the server's bytes in length.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        File apk = new File(main.getCacheDir(), "apk/update_9999.apk");
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        assertEquals(core.file("apk/app.apk").length, apk.length());
    }

    @Test
    public void updateWithAnUnreadableApkAnswerOpensTheUpdatePage() {
        core.params.remove("PARAMS_SPLASH_CONTENT");
        core.params.put("PARAMS_KEY_VERSION", "{\"versionCode\":9999,\"versionContent\":\"新版本\",\"apkUrl\":\"\","
                + "\"lanzous\":\"" + server.url("/files/apk/page") + "\",\"showDialog\":true,\"cancelable\":true}");
        // The app's /api/params/apk request is answered with an HTML error page. With that answer
        // unreadable, the positive button opens the lanzous address in CommonWebActivity instead
        // of downloading.
        server.on("/api/params/apk", req -> StandInServer.Reply.bytes("text/html", "<html>502 Bad Gateway</html>".getBytes()));
        MainActivity main = startApp();
        Await.until(() -> main.getString(R.string.dialog_update_title).equals(dialogText(R.id.txt_dialog_title)));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        // A one-element array lets the polling lambda hand back the intent it found; the page
        // starts only after the failed answer returns, hence the wait.
        Intent[] web = new Intent[1];
        Await.until(() -> (web[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(CommonWebActivity.class.getName(), web[0].getComponent().getClassName());
        assertTrue(web[0].getExtras().toString().contains(server.url("/files/apk/page")));
    }

    @Test
    public void updateBackupAddressOpensItsPage() {
        core.params.remove("PARAMS_SPLASH_CONTENT");
        // lanzous is empty and only backupUrl is set; cancelable false is expected to hide the
        // negative button.
        core.params.put("PARAMS_KEY_VERSION", "{\"versionCode\":9999,\"versionContent\":\"新版本\",\"apkUrl\":\"\","
                + "\"lanzous\":\"\",\"backupUrl\":\"" + server.url("/files/apk/backup") + "\",\"showDialog\":true,\"cancelable\":false}");
        MainActivity main = startApp();
        Await.until(() -> main.getString(R.string.dialog_update_title).equals(dialogText(R.id.txt_dialog_title)));

        // btn_selectOther opens the backup address in CommonWebActivity.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectNegative).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectOther).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains(server.url("/files/apk/backup")));
    }

    @Test
    public void resumeRefreshesTheStoredSession() {
        // The user's nickname is changed on the server after the session was stored. The stored
        // nickname changing to it shows the start-up session check refreshed UserSession from the
        // server's answer.
        Sessions.User user = logIn();
        user.nickname = "服务器上的新昵称";
        startApp();
        Await.until(() -> "服务器上的新昵称".equals(UserSession.getNickname()));
    }

    @Test
    public void refusedSessionLogsOutWithTheServersMessage() {
        Sessions.User user = logIn();
        // Removing the user on the server makes the session check refuse. The app must clear the
        // login data and show the server's message in a dialog.
        server.area(Sessions.class).remove(user);
        startApp();
        Await.until(() -> UserSession.getLoginData() == null && "登录已过期，请重新登录".equals(dialogText(R.id.txt_dialog_tip)));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void unparsableSessionAnswerLogsOut() {
        logIn();
        // An HTML page where the session check expects JSON also ends in the stored login being
        // cleared.
        server.on("/api/login/check", req -> StandInServer.Reply.bytes("text/html", "<html>502 Bad Gateway</html>".getBytes()));
        startApp();
        Await.until(() -> UserSession.getLoginData() == null);
    }

    @Test
    public void serverErrorToastsItsMessageAndKeepsTheSession() {
        logIn();
        // A 500 answer with a message only toasts that message; the stored login stays.
        server.on("/api/login/check", req -> StandInServer.Reply.code(500, "服务器维护中", null));
        startApp();
        Await.until(() -> toastShown("服务器维护中"));
        assertNotNull(UserSession.getLoginData());
    }

    /** Starts the app from its launcher (consent given) and follows the splash to Main; answers wait until Main is laid out. */
    private MainActivity startApp() {
        SplashActivity splash = start(Robolectric.buildActivity(SplashActivity.class));
        // The first activity the splash started must be Main, otherwise the app did not follow its
        // start path.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        server.hold();
        // Main is built from the splash's own intent, so it gets the same extras the splash gave
        // it.
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class, next));
        server.release();
        return main;
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        // Added before setup(), so the controller is in the list even if setup() throws.
        started.add(controller);
        return controller.setup().get();
    }

    /** A user of the stand-in, with the session stored in the app as a login stores it. */
    private Sessions.User logIn() {
        Sessions sessions = server.area(Sessions.class);
        // sessions.add() creates the user on the server.
        Sessions.User user = sessions.add("tester@example.com", "secret1");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("message", "success");
        answer.put("data", sessions.loginData(user));
        // The login data is wrapped in a code/message/data envelope, turned to JSON with
        // StandInServer.GSON and read back through the app's GsonUtil into a LoginEntity. The
        // stored object has therefore passed through the app's own parsing.
        UserSession.saveLoginInfo(GsonUtil.gsonToBean(StandInServer.GSON.toJson(answer), LoginEntity.class));
        return user;
    }

    private static List<String> cardTitles(MainActivity main) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) main.findViewById(R.id.rv_list_ai)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            HomeAiHeaderEntity entity = (HomeAiHeaderEntity) adapter.getItem(i);
            // Section headers carry no card and are skipped; titles keep the adapter's order.
            if (!entity.isHeader) {
                titles.add(entity.t.title);
            }
        }
        return titles;
    }

    /** Whether a toast (the app's own view, or a plain one) showed the text. */
    private static boolean toastShown(String text) {
        // The app's own toast view is matched by the text in tv_toast_content. Toasts without a
        // view, or without that child, fall through to ShadowToast.showedToast for plain text
        // toasts.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView view = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast_content);
            if (view != null && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }

    /** The text of a view in the dialog now showing, or null. */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null while no dialog is showing or the showing one lacks the view, so a caller polling
        // with Await keeps waiting through other dialogs.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(id) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
