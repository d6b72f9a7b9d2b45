// Stand-in for the unserved kongzue dialog library's global settings (named as the app's files name them).
package com.kongzue.dialog.util;

public class b_2 {
    public enum b_3 {DARK, LIGHT}

    /** Theme of message, input and list dialogs. */
    public static b_3 BD = b_3.LIGHT;
    /** Theme of wait and tip dialogs. */
    public static b_3 Ci = b_3.DARK;
    /** Text style of dialog buttons. */
    public static d_2 BI;
    /** Logs dialog events. */
    public static boolean Cw;
    /** Message dialogs close on back / outside touch unless set otherwise. */
    public static boolean Cm = true;
    /** Blurs behind wait dialogs. */
    public static boolean Cg;
    /** Alpha of the blur overlay. */
    public static int Co = 210;
    /** Background resource of wait dialogs, 0 for the theme's. */
    public static int Cs;
    /** Background colour of message dialogs, 0 for the theme's. */
    public static int backgroundColor;
}
