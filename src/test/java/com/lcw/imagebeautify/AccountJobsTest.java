/*
 * Drives the app's account flows end to end under Robolectric: each test starts from the Mine page
 * or a login screen through AccountSteps, types into the real views, taps buttons and dialog OK
 * buttons, then checks both what a user sees (toasts, dialogs, header texts) and what the
 * StandInServer recorded (users, password hashes, mailed codes, uploaded files). setUp gives each
 * test a reset shared server, no saved session, a cleared EventBus default instance and privacy
 * consent already given. tearDown destroys every activity the steps started so none stays
 * registered. Some tests replace a server route with on() to make the app meet refusals, non-JSON
 * pages and failing statuses.
 */
package com.lcw.imagebeautify;

import static com.lcw.imagebeautify.AccountSteps.dialog;
import static com.lcw.imagebeautify.AccountSteps.ok;
import static com.lcw.imagebeautify.AccountSteps.tap;
import static com.lcw.imagebeautify.AccountSteps.text;
import static com.lcw.imagebeautify.AccountSteps.toast;
import static com.lcw.imagebeautify.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;

import com.lcw.imagebeautify.activity.BindActivity;
import com.lcw.imagebeautify.activity.ChangePwdActivity;
import com.lcw.imagebeautify.activity.ForgetPwdActivity;
import com.lcw.imagebeautify.activity.LoginActivity;
import com.lcw.imagebeautify.activity.OpenVipActivity;
import com.lcw.imagebeautify.activity.UserActivity;
import com.lcw.imagebeautify.entity.MediaFile;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.config.UserSession;
import app.events.FileTypeEvent;
import backend.AccountApi;
import backend.Await;
import backend.CoreApi;
import backend.Sessions;
import backend.StandInServer;

/** Issue 4's account jobs, each from its start in the app, against the stand-in sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Holds the shared server that fresh() returned already reset; tests seed users into its
     * Sessions area, read its AccountApi and CoreApi areas to see what requests did, and override
     * routes with on().
     */
    private StandInServer server;

    @BeforeClass
    public static void standIn() {
        // Touches the shared server once before the first test; fresh() calls shared() again and
        // resets it for each test.
        StandInServer.shared();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // fresh() clears EventBus's default instance, resets the server, clears the saved session,
        // marks consent given and sets the device id, so no user, screen or login leaks in from an
        // earlier test.
        server = AccountSteps.fresh();
    }

    @After
    public void tearDown() {
        // Destroys each started activity that is not yet destroyed; without this a finished test's
        // screens would stay subscribed to EventBus.
        AccountSteps.closeAll();
    }

    @Test
    public void loginFromMineRegistersAnUnknownEmailAndMineShowsTheUser() {
        // mine() starts the launcher activity, lets it settle and swipes the main ViewPager to the
        // Mine page.
        Activity main = AccountSteps.mine();
        // With no session, tapping the user row must start LoginActivity; tap() returns whatever
        // activity the app started, or null if none.
        Activity login = tap(main, R.id.ll_mine_user);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_login_username, "newbie@example.com");
        type(login, R.id.et_login_password, "secret12");
        // The agreement box is still unchecked here, so this submit must be refused locally with
        // the agreement toast.
        login.findViewById(R.id.tv_login_commit).performClick();
        assertEquals(login.getString(R.string.toast_login_agreement), toast());

        ((CheckBox) login.findViewById(R.id.cb_login_agreement)).setChecked(true);
        login.findViewById(R.id.tv_login_commit).performClick();
        // The unknown email is registered rather than refused, and the app confirms it in a
        // message dialog whose OK closes the login screen.
        AccountSteps.awaitMessage();
        ok();
        Await.until(login::isFinishing);

        assertEquals("newbie@example.com", UserSession.getUsername());
        // The server keeps the hash the app computes, so the stored password is compared with
        // AccountApi.appHash of the typed text, not with the text itself.
        Sessions.User user = server.area(Sessions.class).byName("newbie@example.com");
        assertEquals(AccountApi.appHash("secret12"), user.password);
        assertEquals("newbie", text(main, R.id.tv_mine_account));
    }

    /**
     * Opens login from Mine with the agreement box already checked, so a test's submit goes past
     * the agreement check.
     */
    private Activity loginScreen() {
        Activity login = tap(AccountSteps.mine(), R.id.ll_mine_user);
        ((CheckBox) login.findViewById(R.id.cb_login_agreement)).setChecked(true);
        return login;
    }

    @Test
    public void aWrongPasswordShowsTheStandInsMessage() {
        // The user's stored password is appHash of secret12, so the typed wrong-one must be
        // rejected by the server.
        AccountSteps.user(server, "known@example.com", "secret12");
        Activity login = loginScreen();
        type(login, R.id.et_login_username, "known@example.com");
        type(login, R.id.et_login_password, "wrong-one");
        login.findViewById(R.id.tv_login_commit).performClick();
        // The toast text is the message in the server's answer, which arrives after the click, so
        // the test waits for it.
        Await.until(() -> "密码错误".equals(toast()));
        // A failed login saves no session and leaves the login screen open for another try.
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aMalformedEmailOrShortPasswordIsRefusedBeforeAnythingIsSent() {
        Activity login = loginScreen();
        type(login, R.id.et_login_username, "not-an-email");
        type(login, R.id.et_login_password, "secret12");
        login.findViewById(R.id.tv_login_commit).performClick();
        // An address without email form is refused locally with login_toast_error.
        assertEquals(login.getString(R.string.login_toast_error), toast());
        type(login, R.id.et_login_username, "short@example.com");
        type(login, R.id.et_login_password, "12345");
        login.findViewById(R.id.tv_login_commit).performClick();
        // A five-character password is below the minimum, so it is refused locally with the
        // minimum-length toast.
        assertEquals(login.getString(R.string.login_toast_password_min_length), toast());
        AppStart.settle();
        assertEquals(null, dialog());
        assertEquals(null, server.area(Sessions.class).byName("short@example.com"));
    }

    @Test
    public void forgotPasswordMailsACodeAndTheResetScreenSetsTheNewPassword() {
        Sessions.User user = AccountSteps.user(server, "forgetful@example.com", "old-secret");
        Activity login = loginScreen();
        type(login, R.id.et_login_username, "forgetful@example.com");
        // Only the email is typed; the forget link asks the server to mail a code, and OK on its
        // confirmation dialog starts the reset screen.
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        AccountSteps.awaitMessage();
        ok();
        Activity reset = AccountSteps.next();
        assertTrue(reset instanceof ForgetPwdActivity);
        // The reset screen receives the address typed on the login screen.
        assertEquals("forgetful@example.com", text(reset, R.id.tv_forget_pwd_username));

        type(reset, R.id.et_forget_pwd_password, "new-secret");
        reset.findViewById(R.id.tv_forget_pwd_commit).performClick();
        // A new password without a code is refused locally with the empty-code toast.
        assertEquals(reset.getString(R.string.forget_pwd_toast_code_empty), toast());
        // The code is read from the AccountApi area's mails map, keyed by address, as if the user
        // read the mail.
        type(reset, R.id.et_forget_pwd_code, server.area(AccountApi.class).mails.get("forgetful@example.com"));
        reset.findViewById(R.id.tv_forget_pwd_commit).performClick();
        Await.until(reset::isFinishing);
        // A correct code and new password replace the stored hash on the same server-side user
        // object.
        assertEquals(AccountApi.appHash("new-secret"), user.password);
    }

    @Test
    public void forgotPasswordSendsAtMostThreeMailsADay() {
        AccountSteps.user(server, "forgetful@example.com", "old-secret");
        Activity login = loginScreen();
        type(login, R.id.et_login_username, "forgetful@example.com");
        for (int i = 0; i < 3; i++) {
            // Clearing ShadowDialog each round keeps dialog() from returning the previous round's
            // dialog, so awaitMessage waits for this round's confirmation.
            ShadowDialog.reset();
            login.findViewById(R.id.tv_login_forget_pwd).performClick();
            AccountSteps.awaitMessage();
            ok();
        }
        String third = server.area(AccountApi.class).mails.get("forgetful@example.com");
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        // A fourth request in the same day is refused with the limit toast.
        assertEquals(login.getString(R.string.forget_pwd_limit_count), toast());
        AppStart.settle();
        // The mailed code is still the third one, so the refused request sent no fourth mail.
        assertEquals(third, server.area(AccountApi.class).mails.get("forgetful@example.com"));
    }

    /** The mail-send address answering with a page that is no JSON (a proxy's error page): the login and bind screens stay as they were. */
    @Test
    public void forgotPasswordAnsweredWithAPageThatIsNoJsonLeavesTheScreen() {
        AccountSteps.user(server, "forgetful@example.com", "old-secret");
        // The sendMail route now answers with an HTML page instead of JSON.
        server.on("/api/login/sendMail", req -> StandInServer.Reply.bytes("text/html", "<html><body>502 Bad Gateway</body></html>".getBytes()));
        Activity login = loginScreen();
        type(login, R.id.et_login_username, "forgetful@example.com");
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        // Once no dialog is showing, the request has ended; the login screen must still be open.
        Await.until(() -> dialog() == null);
        assertFalse(login.isFinishing());

        login.findViewById(R.id.tv_login_wechat).performClick();
        // Reaches the bind screen the same way a new WeChat account does: the entry activity
        // receives an OK auth response, closes and starts the bind screen.
        Activity entry = AccountSteps.wechatAnswers(wechatAuth("code-3"), "WXEntryActivity");
        Await.until(entry::isFinishing);
        Activity bind = AccountSteps.next();
        type(bind, R.id.et_login_username, "forgetful@example.com");
        bind.findViewById(R.id.tv_login_forget_pwd).performClick();
        Await.until(() -> dialog() == null);
        assertFalse(bind.isFinishing());
        // No further screen was started, so the bind screen stayed after the non-JSON answer as
        // well.
        assertEquals(null, AccountSteps.next());
    }

    /**
     * Saves a session for the user without a login round trip; with a session, the Mine user row
     * opens UserActivity instead of login.
     */
    private Activity profile(Sessions.User user) {
        AccountSteps.loggedIn(server, user);
        Activity profile = tap(AccountSteps.mine(), R.id.ll_mine_user);
        assertTrue(profile instanceof UserActivity);
        return profile;
    }

    @Test
    public void changePasswordFromTheProfile() {
        Sessions.User user = AccountSteps.user(server, "careful@example.com", "old-secret");
        Activity change = tap(profile(user), R.id.ll_user_changePwd);
        assertTrue(change instanceof ChangePwdActivity);
        type(change, R.id.et_change_pwd_old, "not-it");
        type(change, R.id.et_change_pwd_new, "new-secret");
        change.findViewById(R.id.tv_change_pwd_commit).performClick();
        // The wrong old password is rejected by the server, and its message is shown as the toast.
        Await.until(() -> "原密码错误".equals(toast()));
        type(change, R.id.et_change_pwd_old, "old-secret");
        change.findViewById(R.id.tv_change_pwd_commit).performClick();
        // With the right old password the change screen closes and the stored hash becomes appHash
        // of new-secret.
        Await.until(change::isFinishing);
        assertEquals(AccountApi.appHash("new-secret"), user.password);
    }

    /**
     * Builds a successful SendAuth answer carrying the code the app exchanges with the server; the
     * bind test sends code-1 a second time to log the same WeChat account in again.
     */
    private static SendAuth.Resp wechatAuth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        return resp;
    }

    @Test
    public void wechatLoginOfANewWechatAccountBindsItToAnEmailAccount() {
        Sessions.User user = AccountSteps.user(server, "wx@example.com", "secret12");
        Activity login = loginScreen();
        login.findViewById(R.id.tv_login_wechat).performClick();
        // The login screen finishes as soon as the WeChat request is made, before any answer
        // arrives.
        assertTrue(login.isFinishing());

        Activity entry = AccountSteps.wechatAnswers(wechatAuth("code-1"), "WXEntryActivity");
        Await.until(entry::isFinishing);
        // A WeChat account not yet bound leads to BindActivity, where an email user's credentials
        // attach it.
        Activity bind = AccountSteps.next();
        assertTrue(bind instanceof BindActivity);
        type(bind, R.id.et_login_username, "wx@example.com");
        type(bind, R.id.et_login_password, "secret12");
        bind.findViewById(R.id.tv_login_commit).performClick();
        Await.until(bind::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        // After binding, the session carries the open id the server set on that user.
        assertEquals(user.wechatOpenId, UserSession.getWechatOpenId());

        // With the session cleared, the same code logs straight back in as the bound email user,
        // with no email or password typed.
        UserSession.clearLoginInfo();
        Activity again = AccountSteps.wechatAnswers(wechatAuth("code-1"), "WXEntryActivity");
        Await.until(again::isFinishing);
        assertEquals("wx@example.com", UserSession.getUsername());
    }

    /** WeChat's login cancelled by the user, then its code exchange failing: the entry screen closes each time, only the failure is told. */
    @Test
    public void wechatLoginCancelledOrItsExchangeFailingClosesTheEntryScreen() {
        loginScreen().findViewById(R.id.tv_login_wechat).performClick();
        // Drops toasts left from opening the login screen, so the check below sees only toasts
        // from the cancelled answer.
        AccountSteps.clearToasts();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Activity entry = AccountSteps.wechatAnswers(cancelled, "WXEntryActivity");
        Await.until(entry::isFinishing);
        AppStart.settle();
        // A cancelled answer closes the entry screen without any toast.
        assertEquals(null, toast());

        // The code exchange now fails with a 502 status.
        server.on("/api/login/getWechatAuthorize", req -> StandInServer.Reply.status(502, "Bad Gateway"));
        Activity failed = AccountSteps.wechatAnswers(wechatAuth("code-4"), "WXEntryActivity");
        Await.until(failed::isFinishing);
        // The failure is shown as a toast whose text includes the status code, and no session is
        // saved.
        assertTrue(toast().contains("502"));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void profileChangesTheNicknameAndTheAvatar() throws Exception {
        Sessions.User user = AccountSteps.user(server, "pic@example.com", "secret12");
        Activity profile = profile(user);
        // A new user's nickname starts as the email's part before the @.
        assertEquals("pic", text(profile, R.id.tv_user_nickname));
        profile.findViewById(R.id.ll_user_nickname).performClick();
        AccountSteps.typeInDialog("新名字");
        ok();
        // The nickname dialog's new value reaches both the profile's info row and the server-side
        // user.
        Await.until(() -> "新名字".equals(text(profile, R.id.tv_user_info_nickname)));
        assertEquals("新名字", user.nickname);

        profile.findViewById(R.id.iv_user_userHead).performClick();
        ok();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Confirming the avatar tap starts the media picker with the header type; the picker
        // itself is not run.
        assertEquals("TYPE_IMAGE_USER_HEADER", picker.getStringExtra("TYPE"));
        // What the picker hands back once a photo is chosen.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaFile file = new MediaFile();
        file.setPath(photo.getPath());
        // Posting the event with the head type is how the profile screen receives the chosen
        // image.
        EventBus.getDefault().post(new FileTypeEvent("TYPE_IMAGE_USER_HEADER", Collections.singletonList(file)));
        Await.until(() -> !user.userHeader.isEmpty());
        // The upload ends with the user's header set to an address under the image host's
        // userheader/ path, and the CoreApi area holds non-empty bytes for it.
        assertTrue(user.userHeader.startsWith(ApiUrls.qiniuImageHost + "userheader/"));
        assertTrue(server.area(CoreApi.class).file(user.userHeader).length > 0);
    }

    @Test
    public void aNicknameTheServerRefusesKeepsTheSession() {
        Sessions.User user = AccountSteps.user(server, "pic@example.com", "secret12");
        Activity profile = profile(user);
        // The nickname route answers with code 500 and a refusal message.
        server.on("/api/user/info", req -> StandInServer.Reply.code(500, "昵称已被使用", null));
        profile.findViewById(R.id.ll_user_nickname).performClick();
        AccountSteps.typeInDialog("新名字");
        ok();
        Await.until(() -> "昵称已被使用".equals(toast()));
        // The refusal is shown as a toast, while the session and the shown nickname stay as they
        // were.
        assertEquals("pic@example.com", UserSession.getUsername());
        assertEquals("pic", text(profile, R.id.tv_user_info_nickname));
    }

    @Test
    public void profileVipRowOpensTheVipScreenForAPlainUser() {
        Activity profile = profile(AccountSteps.user(server, "plain@example.com", "secret12"));
        // A user who is not VIP sees the normal user type, and the VIP row opens OpenVipActivity.
        assertEquals(profile.getString(R.string.user_page_user_type_normal), text(profile, R.id.tv_user_vip));
        assertTrue(tap(profile, R.id.ll_user_vip) instanceof OpenVipActivity);
    }

    @Test
    public void profileBindsWechatThroughTheSameRoundTrip() {
        Sessions.User user = AccountSteps.user(server, "bindme@example.com", "secret12");
        Activity profile = profile(user);
        // OK on the confirmation dialog sends the WeChat request; the answer then goes through the
        // same entry and bind screens as a login.
        profile.findViewById(R.id.ll_user_bind_wechat).performClick();
        ok();
        Activity entry = AccountSteps.wechatAnswers(wechatAuth("code-2"), "WXEntryActivity");
        Await.until(entry::isFinishing);
        Activity bind = AccountSteps.next();
        type(bind, R.id.et_login_username, "bindme@example.com");
        type(bind, R.id.et_login_password, "secret12");
        bind.findViewById(R.id.tv_login_commit).performClick();
        Await.until(bind::isFinishing);
        // Tapping the row again once bound shows the bind-success toast instead of starting a new
        // request.
        profile.findViewById(R.id.ll_user_bind_wechat).performClick();
        AppStart.idle();
        assertEquals(profile.getString(R.string.bind_wechat_bind_success), toast());
        assertEquals(user.wechatOpenId, UserSession.getWechatOpenId());
    }

    @Test
    public void deletingTheAccountTakesTwoConfirmationsAndThePassword() {
        Sessions.User user = AccountSteps.user(server, "leaving@example.com", "secret12");
        // Mine is started before the session is saved, so its header first shows the signed-out
        // text and must show it again after deletion.
        Activity main = AccountSteps.mine();
        AccountSteps.loggedIn(server, user);
        Activity profile = tap(main, R.id.ll_mine_user);
        // A long click starts deletion; two confirmations and a password dialog follow before the
        // request is sent.
        profile.findViewById(R.id.ll_user_del).performLongClick();
        ok();
        ok();
        AccountSteps.typeInDialog("secret12");
        ok();
        Await.until(profile::isFinishing);
        // The server no longer has the user, the app's session is gone and the Mine header is back
        // to its default text.
        assertEquals(null, server.area(Sessions.class).byName("leaving@example.com"));
        assertFalse(UserSession.isLoggedIn());
        assertEquals(main.getString(R.string.mine_header_username), text(main, R.id.tv_mine_account));
    }

    @Test
    public void logoutAsksFirstThenMineOffersTheLoginAgain() {
        Activity main = AccountSteps.mine();
        AccountSteps.loggedIn(server, AccountSteps.user(server, "bye@example.com", "secret12"));
        Activity profile = tap(main, R.id.ll_mine_user);
        profile.findViewById(R.id.tv_user_login_out).performClick();
        // Logout asks first, with the exit message in the dialog.
        assertEquals(profile.getString(R.string.user_page_exit_describe), AccountSteps.dialogText());
        ok();
        // The OK click ends the profile screen at once, with no server round trip to wait for, and
        // the login row leads to LoginActivity again.
        assertTrue(profile.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        assertTrue(tap(main, R.id.ll_mine_user) instanceof LoginActivity);
    }
}
