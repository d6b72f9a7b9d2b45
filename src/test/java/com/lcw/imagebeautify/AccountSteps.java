package com.lcw.imagebeautify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.SettingsPrefs;
import app.config.UserSession;
import backend.AccountApi;
import backend.Await;
import backend.Sessions;
import backend.StandInServer;
import com.lcw.imagebeautify.entity.LoginEntity;
import top.tordedor.foundation.utils.GsonUtil;

/**
 * Steps shared by the account, pay and settings job tests: the app started from its launcher (consent given), screens followed as
 * the app starts them, the stand-in's users, toasts and dialogs read as a user sees them, and WeChat's answers delivered as WeChat does.
 */
final class AccountSteps {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AccountSteps() {
    }

    /**
     * Before each test: the stand-in starts from new, EventBus has no screen of an earlier test registered, no session is left in
     * the app's statics, consent was given earlier, the device has its id.
     */
    static StandInServer fresh() throws ReflectiveOperationException {
        StandInServer server = StandInServer.shared();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server.reset();
        UserSession.clearLoginInfo();
        SettingsPrefs.setPrivacyAccepted(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return server;
    }

    /** After each test: every screen it started is destroyed, so none stays registered with EventBus. */
    static void closeAll() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** The app from its launcher to Main, swiped to the Mine page. */
    static Activity mine() {
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Activity main = next();
        AppStart.settle();
        AppStart.swipe((ViewPager) main.findViewById(R.id.vp_main_content), true);
        return main;
    }

    /** Taps a view of the screen and returns the screen the app starts for it (null if none). */
    static Activity tap(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        AppStart.idle();
        return next();
    }

    /** The next screen the app asked to start, created and resumed as Android would; null if none. */
    static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            started.add(controller);
            Activity activity = controller.setup().get();
            AppStart.idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity screen, int editId, String text) {
        ((EditText) screen.findViewById(editId)).setText(text);
    }

    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** The text of the latest toast (the app's toasts carry their text in a custom view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.tv_toast_content)).getText().toString();
    }

    static void clearToasts() {
        ShadowToast.reset();
    }

    /** The dialog now on screen. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a message dialog (one with an OK button) to be on screen. */
    static void awaitMessage() {
        Await.until(() -> dialog() != null && dialog().findViewById(R.id.btn_selectPositive) != null);
    }

    /** The message of the dialog on screen. */
    static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.txt_dialog_tip)).getText().toString();
    }

    /** Taps the OK button of the dialog on screen. */
    static void ok() {
        dialog().findViewById(R.id.btn_selectPositive).performClick();
        AppStart.idle();
    }

    /** Types into the input dialog on screen. */
    static void typeInDialog(String text) {
        ((EditText) dialog().findViewById(R.id.txt_dialog_input)).setText(text);
    }

    /** A user of the stand-in with the password typed as given (kept as the app sends it). */
    static Sessions.User user(StandInServer server, String email, String password) {
        return server.area(Sessions.class).add(email, AccountApi.appHash(password));
    }

    /** The session the app saves after a login of this user. */
    static void loggedIn(StandInServer server, Sessions.User user) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("message", "登录成功");
        answer.put("data", server.area(Sessions.class).loginData(user));
        UserSession.saveLoginInfo(GsonUtil.gsonToBean(StandInServer.GSON.toJson(answer), LoginEntity.class));
    }

    /**
     * WeChat's answer to a request: the SDK's response bundle sent to the app's entry activity through the SDK's own channel, as the
     * WeChat app does; returns the entry screen it starts.
     */
    static Activity wechatAnswers(BaseResp resp, String entryClass) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi." + entryClass;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return next();
    }
}
