/*
 * Robolectric tests drive the VIP purchase and Support screens from the Mine page against
 * StandInServer. Each test checks the order that a pay button records in the PayApi area, the
 * toast shown, and whether UserSession ends up VIP. setUp gives every test a fresh server state
 * with one registered user, and tearDown closes all activities. openVip logs in, opens Mine and
 * taps the VIP row, then waits until the plans are shown. WeChat outcomes are fed in through
 * AccountSteps.wechatAnswers, with a PayResp whose errCode chooses the failed or the paid branch.
 */
package com.lcw.imagebeautify;

import static com.lcw.imagebeautify.AccountSteps.dialog;
import static com.lcw.imagebeautify.AccountSteps.tap;
import static com.lcw.imagebeautify.AccountSteps.text;
import static com.lcw.imagebeautify.AccountSteps.toast;
import static com.lcw.imagebeautify.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lcw.imagebeautify.activity.FeedBackWebActivity;
import com.lcw.imagebeautify.activity.LoginActivity;
import com.lcw.imagebeautify.activity.OpenVipActivity;
import com.lcw.imagebeautify.activity.SupportActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.config.UserSession;
import backend.Await;
import backend.PayApi;
import backend.Sessions;
import backend.StandInServer;

/** Issue 5's VIP purchase and support payments: billing (the stand-in and the pay SDKs here) always ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private StandInServer server;
    private Sessions.User user;

    @BeforeClass
    public static void standIn() {
        // Runs once for the class, before setUp asks AccountSteps.fresh for the server each test
        // uses.
        StandInServer.shared();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = AccountSteps.fresh();
        user = AccountSteps.user(server, "payer@example.com", "secret12");
    }

    @After
    public void tearDown() {
        AccountSteps.closeAll();
    }

    /**
     * openVip sets this, so the paid-path test can still read the Mine header after the VIP screen
     * has closed.
     */
    private Activity main;

    private Activity openVip() {
        AccountSteps.loggedIn(server, user);
        main = AccountSteps.mine();
        Activity vip = tap(main, R.id.rl_mine_vip);
        assertTrue(vip instanceof OpenVipActivity);
        // The plans arrive through Await, so the text assertions below would read empty views if
        // the test did not first wait for ll_goods to become visible.
        Await.until(() -> vip.findViewById(R.id.ll_goods).getVisibility() == View.VISIBLE);
        return vip;
    }

    @Test
    public void openVipFillsThePlansAndAlipayEndsUnpaid() {
        Activity vip = openVip();
        assertEquals("月度会员", text(vip, R.id.tv_goods_one_name));
        // No plan is tapped before Alipay below, yet the order goes out with goodsId "3", so the
        // third plan starts out selected.
        assertEquals("68.0", text(vip, R.id.tv_goods_three_current));

        vip.findViewById(R.id.bt_pay_aliPay).performClick();
        // Alipay ends with the cancel toast rather than an error toast, and by then the order has
        // already reached the server.
        Await.until(() -> vip.getString(R.string.toast_pay_cancel).equals(toast()));
        Map<String, String> order = server.area(PayApi.class).orders.get(0);
        assertEquals("alipay", order.get("payType"));
        assertEquals("3", order.get("goodsId"));
        assertFalse(UserSession.isVip());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void wechatPayEndsWithWechatsFailedAnswer() {
        Activity vip = openVip();
        // Tapping the first plan switches the order to goodsId "1", which is checked after the
        // wait.
        vip.findViewById(R.id.ll_goods_one).performClick();
        vip.findViewById(R.id.bt_pay_weChat).performClick();
        // Waiting on the order count makes sure the order request has arrived before the SDK
        // answer is delivered.
        Await.until(() -> server.area(PayApi.class).orders.size() == 1);
        assertEquals("1", server.area(PayApi.class).orders.get(0).get("goodsId"));

        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_COMM;
        // The entry activity receives the ERR_COMM answer, shows the error toast and finishes,
        // while the VIP screen stays open.
        Activity entry = AccountSteps.wechatAnswers(resp, "WXPayEntryActivity");
        assertTrue(entry.isFinishing());
        assertEquals(vip.getString(R.string.toast_pay_error), toast());
        assertFalse(UserSession.isVip());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void payingSignedOutSendsToLogin() {
        Activity vip = openVip();
        // The session is cleared after the screen has opened, so the pay button's login check
        // fails at tap time and no order is posted.
        UserSession.clearLoginInfo();
        assertTrue(tap(vip, R.id.bt_pay_aliPay) instanceof LoginActivity);
        assertTrue(server.area(PayApi.class).orders.isEmpty());
    }

    /** Test-only paid path: the test itself makes the user VIP on the stand-in, as a real payment would. */
    @Test
    public void aPaidWechatPaymentTurnsTheUserVipAndClosesTheScreen() {
        Activity vip = openVip();
        user.vip = true;
        // vipEndTime is in seconds: now / 1000 plus 365 * 24 * 3600 = 31,536,000 s, which is one
        // year ahead.
        user.vipEndTime = System.currentTimeMillis() / 1000 + 365 * 24 * 3600L;
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        AccountSteps.wechatAnswers(resp, "WXPayEntryActivity");
        // A paid result closes the VIP screen, and the checks that follow read the Mine screen
        // kept in main.
        Await.until(vip::isFinishing);
        assertTrue(UserSession.isVip());
        assertEquals(vip.getString(R.string.mine_header_buy_vip), text(main, R.id.tv_mine_vip_title));
        // vipEndTime * 1000 turns seconds into the milliseconds that Date expects, and the Mine
        // row shows the expiry day in this pattern.
        assertTrue(text(main, R.id.tv_mine_vip_type).contains(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(user.vipEndTime * 1000))));
    }

    @Test
    public void supportFromMineTipsWithAMessageAndFeedbackOpensItsPage() {
        AccountSteps.loggedIn(server, user);
        Activity support = tap(AccountSteps.mine(), R.id.ll_mine_support);
        assertTrue(support instanceof SupportActivity);
        // The third support amount becomes goodsId "102" with price "18.88" in the recorded order.
        support.findViewById(R.id.ll_goods_three).performClick();
        type(support, R.id.et_support_content, "加油");
        support.findViewById(R.id.bt_pay_aliPay).performClick();
        Await.until(() -> support.getString(R.string.toast_pay_cancel).equals(toast()));
        Map<String, String> order = server.area(PayApi.class).orders.get(0);
        assertEquals("102", order.get("goodsId"));
        assertEquals("18.88", order.get("price"));
        // The typed message travels URL-encoded in UTF-8: content=加油 becomes
        // content%3D%E5%8A%A0%E6%B2%B9.
        assertTrue(order.get("passback_params").contains("content%3D%E5%8A%A0%E6%B2%B9"));

        Activity feedback = tap(support, R.id.bt_feed_back);
        assertTrue(feedback instanceof FeedBackWebActivity);
        assertEquals(ApiUrls.feedBackUrl, org.robolectric.Shadows.shadowOf((android.webkit.WebView) feedback.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void supportNeedsALogin() {
        // No loggedIn call comes first, so the Support row sends the user to LoginActivity.
        assertTrue(tap(AccountSteps.mine(), R.id.ll_mine_support) instanceof LoginActivity);
    }

    /** The pro-detail dialog of a VIP (made VIP here, by the test): authorizeProUrl's text, and its button to Support. */
    @Test
    public void proDetailShowsTheGrantAndLeadsToSupport() {
        user.vip = true;
        // Ten years ahead, in seconds.
        user.vipEndTime = System.currentTimeMillis() / 1000 + 10 * 365 * 24 * 3600L;
        AccountSteps.loggedIn(server, user);
        Activity main = AccountSteps.mine();
        main.findViewById(R.id.rl_mine_vip).performClick();
        // Waits until the dialog's message has been filled in before its text is read.
        AccountSteps.awaitMessage();
        assertTrue(AccountSteps.dialogText().startsWith("payer@example.com：专业版有效期至"));
        dialog().findViewById(R.id.btn_selectOther).performClick();
        assertTrue(AccountSteps.next() instanceof SupportActivity);
    }
}
