/*
 * Drives the app's start through Robolectric: each test launches from the launcher with
 * AppStart.launch(), then takes each later screen with AppStart.next() and acts on it as a user
 * would. StandInServer.shared() runs once for the class. Before every test,
 * AppStart.withoutAllFilesAccess() runs, and after every test AppStart.closeAll() runs. Whether
 * privacy consent is stored in SettingsPrefs decides the route. Tests that set it beforehand go
 * from the splash straight to MainActivity. The others see ProtocolActivity first and either agree
 * or refuse there.
 */
package com.lcw.imagebeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.config.SettingsPrefs;

import backend.StandInServer;

import com.lcw.imagebeautify.activity.CommonWebActivity;
import com.lcw.imagebeautify.activity.MainActivity;
import com.lcw.imagebeautify.activity.ProtocolActivity;
import com.lcw.imagebeautify.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 2: the app's start -- consent on a first run, then Main with Home and Mine. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @BeforeClass
    public static void standIn() {
        StandInServer.shared();
    }

    @Before
    public void newDevice() {
        AppStart.withoutAllFilesAccess();
    }

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void firstRunAgreeLandsOnMainWithHomeCards() {
        // Without stored consent, the splash is already finishing when launch() returns, and the
        // screen it started is the consent page.
        Activity splash = AppStart.launch();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.isFinishing());
        Activity protocol = AppStart.next();
        assertTrue(protocol instanceof ProtocolActivity);

        // The agree tap has to store acceptance in SettingsPrefs and finish the consent screen,
        // and Main is then the next started screen.
        protocol.findViewById(R.id.tv_protocol_agree).performClick();
        assertTrue(SettingsPrefs.isPrivacyAccepted());
        assertTrue(protocol.isFinishing());
        Activity main = AppStart.next();
        assertTrue(main instanceof MainActivity);

        RecyclerView cards = main.findViewById(R.id.rv_list_ai);
        // More than 20 items shows the Home list was filled. The smile card's title must also be
        // among the texts visible on screen, not only present in the adapter.
        assertTrue(cards.getAdapter().getItemCount() > 20);
        assertTrue(AppStart.visibleTexts(main).contains(main.getString(R.string.main_card_face_smile)));
    }

    @Test
    public void consentPhrasesOpenTheirPages() {
        AppStart.launch();
        Activity protocol = AppStart.next();
        TextView footer = protocol.findViewById(R.id.tv_permission_footer);
        // The footer text is a Spanned holding exactly two ClickableSpan phrases. Index 0, in the
        // order getSpans returns them, opens the agreement and index 1 opens the privacy page.
        ClickableSpan[] phrases = ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class);
        assertEquals(2, phrases.length);

        phrases[0].onClick(footer);
        Activity page = AppStart.next();
        assertTrue(page instanceof CommonWebActivity);
        assertTrue(AppStart.visibleTexts(page).contains(page.getString(R.string.about_agreement)));
        // Robolectric's WebView shadow records the last URL loaded into wv_content, so the page's
        // address is checked without reading its content.
        assertEquals(ApiUrls.agreementUrl, shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());

        // The second phrase is clicked on the same footer after the agreement page has started,
        // and the next screen is then the privacy page.
        phrases[1].onClick(footer);
        page = AppStart.next();
        assertTrue(AppStart.visibleTexts(page).contains(page.getString(R.string.about_privacy)));
        assertEquals(ApiUrls.privacyUrl, shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void firstRunRefuseClosesTheApp() {
        AppStart.launch();
        Activity protocol = AppStart.next();
        // Refusing must finish the consent screen without storing acceptance, and no further
        // screen follows, so next() gives null.
        protocol.findViewById(R.id.tv_protocol_refuse).performClick();
        assertTrue(protocol.isFinishing());
        assertFalse(SettingsPrefs.isPrivacyAccepted());
        assertNull(AppStart.next());
    }

    @Test
    public void laterRunStartsMainOnce() {
        // With consent stored beforehand, the splash finishes and exactly one Main follows; a
        // second next() finds nothing.
        SettingsPrefs.setPrivacyAccepted(true);
        Activity splash = AppStart.launch();
        assertTrue(splash.isFinishing());
        assertTrue(AppStart.next() instanceof MainActivity);
        assertNull(AppStart.next());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        SettingsPrefs.setPrivacyAccepted(true);
        AppStart.launch();
        Activity main = AppStart.next();
        // The first back press only shows the app's own toast, whose text sits in
        // tv_toast_content, and leaves Main open. The second press comes right after without the
        // clock being advanced, so it falls inside the window and finishes Main.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(main.getString(R.string.app_exit), toast.getText().toString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainPagesBothWays() {
        SettingsPrefs.setPrivacyAccepted(true);
        AppStart.launch();
        Activity main = AppStart.next();
        ViewPager pager = main.findViewById(R.id.vp_main_content);
        ViewGroup nav = main.findViewById(R.id.bottom_navigation_view_linear);

        // Tapping the second child of the bottom bar moves the pager to page 1, the Mine page with
        // its settings row. settle() runs before that page's views are checked.
        nav.getChildAt(1).performClick();
        AppStart.settle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.ll_mine_settings).isShown());

        // Swiping back the other way must return the pager to page 0 and move the selection in the
        // bottom bar with it, so page and bar agree in both directions.
        AppStart.swipe(pager, false);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(nav.getChildAt(0).isSelected());
        assertFalse(nav.getChildAt(1).isSelected());
        assertTrue(main.findViewById(R.id.rv_list_ai).isShown());
    }
}
