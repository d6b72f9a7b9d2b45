/*
 * Checks rules of the app's base screen and shared UI helpers under Robolectric. An
 * expired-session response from ResponseChecker must show its dialog on the front screen, while
 * MainActivity in the background still clears the stored login. LoadingDialog must keep a single
 * dialog, and a single blur view, across updates. StarSkyView must accept a zero width, and a
 * blurred load through ImageUtil must leave later plain loads unblurred. Each test starts from a
 * reset StandInServer, all-files access set back to the default mode and a cleared EventBus
 * default instance; each screen opened through open is recorded in screens, so closeScreens can
 * destroy those still alive.
 */
package com.lcw.imagebeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.ResponseChecker;
import app.config.UserSession;

import backend.Sessions;
import backend.StandInServer;

import com.kongzue.dialog.util.DialogSettings;
import com.lanledor.starskylib.StarSkyView;
import com.lcw.imagebeautify.activity.MainActivity;
import com.lcw.imagebeautify.activity.SettingsActivity;
import com.lcw.imagebeautify.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;
import waitdialog.LoadingDialog;

/** The base screen's rules: only the screen in front shows the app's dialog events, screens behind stay subscribed; one wait dialog. */
@RunWith(RobolectricTestRunner.class)
public class FoundationJobsTest {

    /**
     * Touches the shared server once before any test of the class; fresh then only resets it
     * before each test.
     */
    @BeforeClass
    public static void standIn() {
        StandInServer.shared();
    }

    /**
     * Controllers of the screens opened through open, in opening order. JUnit makes a new instance
     * for each test method, so the list starts empty in every test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void fresh() throws Exception {
        StandInServer.shared().reset();
        // A fresh device: all-files access not granted (Robolectric's app-ops would allow it), so Main starts no third-party SDKs.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // EventBus's default instance outlives a test (Robolectric keeps the classes loaded): start with one no old screen is registered in.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        // With the static field set to null, the next EventBus.getDefault() builds a new instance
        // that has no subscribers yet.
        instance.set(null, null);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // A screen the test already destroyed is skipped; the others go through pause, stop
            // and destroy in the order Android uses.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in turn; the controller is
        // recorded so closeScreens can tear the screen down.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    @Test
    public void expiredSessionShowsOnTheFrontScreenAndLogsOutThroughMainInTheBackground() {
        Sessions sessions = StandInServer.shared().area(Sessions.class);
        Sessions.User user = sessions.add("a@b.c", "pw123456");
        // Wraps the user's login data in the code/message/data shape of a server answer, turns it
        // into JSON and parses that into LoginEntity, so the app starts logged in.
        UserSession.saveLoginInfo(GsonUtil.gsonToBean(StandInServer.GSON.toJson(Map.of("code", 200, "message", "", "data", sessions.loginData(user))), LoginEntity.class));
        ActivityController<MainActivity> mainController = open(MainActivity.class, null);
        AppStart.settle();
        mainController.get().findViewById(R.id.iv_home_settings).performClick();
        Intent next = shadowOf(mainController.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Main is paused and stopped by hand, as Android would do when Settings covers it. It
        // stays in the background, still created and subscribed.
        mainController.pause().stop();
        Activity settings = open(SettingsActivity.class, next).get();
        // Clears the dialogs recorded so far, so the count below covers only what the 403 answer
        // shows.
        ShadowDialog.reset();

        // A code 403 answer is fed straight to the checker; the idle that follows delivers
        // anything it posted to the main looper.
        ResponseChecker.checkResponse("{\"code\":403,\"message\":\"登录已失效\"}");
        AppStart.idle();

        // Exactly one dialog is shown. Settings, the front screen, owns it and shows the answer's
        // message, while the stopped Main still cleared the login data.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertEquals(settings, dialog.getOwnerActivity());
        assertEquals("登录已失效", ((TextView) dialog.findViewById(R.id.txt_dialog_tip)).getText().toString());
        assertNull("Main, in the background, still took the logout", UserSession.getLoginData());
    }

    @Test
    public void oneWaitDialogPerApp() {
        Activity main = open(MainActivity.class, null).get();
        AppStart.settle();
        ShadowDialog.reset();
        LoadingDialog.show((MainActivity) main, "a");
        // The second show call, with a string resource, must update the dialog the first call
        // opened rather than open another one. So one dialog is shown, and it holds the second
        // text.
        LoadingDialog.show((MainActivity) main, R.string.dialog_ok);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.dialog_ok), ((TextView) dialog.findViewById(R.id.txt_info)).getText().toString());

        // dismiss takes no screen; it closes the one wait dialog held for the whole app.
        LoadingDialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void waitDialogKeepsOneBlurAcrossUpdates() {
        MainActivity main = (MainActivity) open(MainActivity.class, null).get();
        AppStart.settle();
        // useBlur is a static setting; the finally block turns it off again, so later tests get no
        // blur.
        DialogSettings.useBlur = true;
        try {
            LoadingDialog.show(main, "a").setText("b").setTipType(LoadingDialog.TipType.SUCCESS);
            // The blur box is resized at every layout, so the looper never idles: run its first tasks.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ViewGroup blurBox = ShadowDialog.getLatestDialog().findViewById(R.id.box_blur);
            // The blur box has one child: the text and type updates must not add a second blur
            // view.
            assertEquals(1, blurBox.getChildCount());
        } finally {
            DialogSettings.useBlur = false;
            LoadingDialog.dismiss();
        }
    }

    @Test
    public void starSkyTakesAZeroWidth() {
        StarSkyView sky = new StarSkyView(RuntimeEnvironment.getApplication());
        // There is no assertion: measuring and laying out at width 0 passes as long as no
        // exception escapes.
        sky.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        sky.layout(0, 0, 0, 100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurredLoadLeavesLaterLoadsSharp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap halves = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.WHITE);
        // Makes the left half of the 40x40 bitmap black. There are 20*40 = 800 pixels, with i%20
        // as x (0..19) and i/20 as y (0..39).
        for (int i = 0; i < 20 * 40; i++) {
            halves.setPixel(i % 20, i / 20, Color.BLACK);
        }
        File png = new File(app.getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both loads run in order on one worker thread, the blurred one first; get waits up to 20
        // seconds for the second load's bitmap.
        Bitmap later = Executors.newSingleThreadExecutor().submit(() -> {
            ImageUtil.getBlurBitmap(app, png.getPath(), 10);
            return ImageUtil.getBitmap(app, png.getPath());
        }).get(20, TimeUnit.SECONDS);
        // Pixel (19, 20) is in the last black column, beside the white half. A blur with radius 10
        // would mix it with white, so pure black there shows the later load came back sharp.
        assertEquals(Color.BLACK, later.getPixel(19, 20));
    }
}
