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
import android.widget.TextView;

import app.config.ResponseChecker;
import app.config.UserSession;

import backend.Sessions;
import backend.StandInServer;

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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import top.tordedor.foundation.utils.GsonUtil;
import waitdialog.LoadingDialog;

/** The base screen's rules: only the screen in front shows the app's dialog events, screens behind stay subscribed; one wait dialog. */
@RunWith(RobolectricTestRunner.class)
public class FoundationJobsTest {

    @BeforeClass
    public static void standIn() {
        StandInServer.shared();
    }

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
        instance.set(null, null);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    @Test
    public void expiredSessionShowsOnTheFrontScreenAndLogsOutThroughMainInTheBackground() {
        Sessions sessions = StandInServer.shared().area(Sessions.class);
        Sessions.User user = sessions.add("a@b.c", "pw123456");
        UserSession.saveLoginInfo(GsonUtil.gsonToBean(StandInServer.GSON.toJson(Map.of("code", 200, "message", "", "data", sessions.loginData(user))), LoginEntity.class));
        ActivityController<MainActivity> mainController = open(MainActivity.class, null);
        AppStart.settle();
        mainController.get().findViewById(R.id.iv_home_settings).performClick();
        Intent next = shadowOf(mainController.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        mainController.pause().stop();
        Activity settings = open(SettingsActivity.class, next).get();
        ShadowDialog.reset();

        ResponseChecker.checkResponse("{\"code\":403,\"message\":\"登录已失效\"}");
        AppStart.idle();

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
        LoadingDialog.show((MainActivity) main, R.string.dialog_ok);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.dialog_ok), ((TextView) dialog.findViewById(R.id.txt_info)).getText().toString());

        LoadingDialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
