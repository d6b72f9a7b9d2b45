// Stand-in for the unserved kongzue dialog library's global settings.
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum Theme {DARK, LIGHT}

    /** Theme of message, input and list dialogs. */
    public static Theme theme = Theme.LIGHT;
    /** Theme of wait and tip dialogs. */
    public static Theme tipTheme = Theme.DARK;
    /** Text style of dialog buttons. */
    public static TextInfo buttonTextInfo;
    /** Logs dialog events. */
    public static boolean debugMode;
    /** Message dialogs close on back / outside touch unless set otherwise. */
    public static boolean cancelable = true;
    /** Blurs behind wait dialogs. */
    public static boolean useBlur;
    /** Alpha of the blur overlay. */
    public static int blurAlpha = 210;
    /** Background resource of wait dialogs, 0 for the theme's. */
    public static int tipBackgroundResId;
    /** Background colour of message dialogs, 0 for the theme's. */
    public static int backgroundColor;
}
