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

import android.app.Activity;
import android.widget.CheckBox;

import com.lcw.imagebeautify.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.UserSession;
import backend.AccountApi;
import backend.Await;
import backend.Sessions;
import backend.StandInServer;

/** Issue 4's account jobs, each from its start in the app, against the stand-in sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private StandInServer server;

    @BeforeClass
    public static void standIn() {
        StandInServer.shared();
    }

    @Before
    public void setUp() {
        server = AccountSteps.fresh();
    }

    @After
    public void tearDown() {
        AccountSteps.closeAll();
    }

    @Test
    public void loginFromMineRegistersAnUnknownEmailAndMineShowsTheUser() {
        Activity main = AccountSteps.mine();
        Activity login = tap(main, R.id.ll_mine_user);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_login_username, "newbie@example.com");
        type(login, R.id.et_login_password, "secret12");
        login.findViewById(R.id.tv_login_commit).performClick();
        assertEquals(login.getString(R.string.toast_login_agreement), toast());

        ((CheckBox) login.findViewById(R.id.cb_login_agreement)).setChecked(true);
        login.findViewById(R.id.tv_login_commit).performClick();
        Await.until(() -> dialog() != null);
        ok();
        Await.until(login::isFinishing);

        assertEquals("newbie@example.com", UserSession.getUsername());
        Sessions.User user = server.area(Sessions.class).byName("newbie@example.com");
        assertEquals(AccountApi.appHash("secret12"), user.password);
        assertEquals("newbie", text(main, R.id.tv_mine_account));
    }
}
