package com.lcw.imagebeautify;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): boots the app from its launcher against the stand-in backend, follows each
 * screen it starts, prints each screen's visible texts and writes a PNG of each to the folder -Dscreens names (default target/screens).
 * Where a screen waits for the user it does what a first-time user does: agrees on the consent screen, swipes from Home to Mine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class StartApp {
    private final File folder = new File(System.getProperty("screens", "target/screens"));
    private int shot;

    @BeforeClass
    public static void standIn() {
        StandInServer.shared();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Screens are written to " + folder.getAbsolutePath());
        AppStart.withoutAllFilesAccess();
        Activity screen = AppStart.launch();
        show(screen, "");
        while ((screen = follow(screen)) != null) {
            show(screen, "");
        }
    }

    /** The screen that comes after this one, after doing what the user would do on it. */
    private Activity follow(Activity screen) throws Exception {
        Activity next = AppStart.next();
        if (next != null || screen.isFinishing()) {
            return next;
        }
        if (screen.findViewById(R.id.tv_protocol_agree) != null) {
            System.out.println("-- tap: " + ((TextView) screen.findViewById(R.id.tv_protocol_agree)).getText());
            screen.findViewById(R.id.tv_protocol_agree).performClick();
            AppStart.idle();
            return AppStart.next();
        }
        ViewPager pager = screen.findViewById(R.id.vp_main_content);
        if (pager != null && pager.getCurrentItem() == 0) {
            System.out.println("-- swipe left");
            AppStart.swipe(pager, true);
            show(screen, "-mine");
        }
        return null;
    }

    private void show(Activity screen, String suffix) throws Exception {
        AppStart.settle();
        String name = screen.getClass().getSimpleName() + suffix;
        System.out.println("== " + name + (screen.isFinishing() ? " (finishing)" : ""));
        for (String text : AppStart.visibleTexts(screen)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        File file = new File(folder, String.format("%02d-%s.png", ++shot, name));
        AppStart.screenshot(screen, file);
        System.out.println("   -> " + file);
    }
}
