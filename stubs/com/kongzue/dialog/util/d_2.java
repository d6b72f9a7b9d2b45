// Stand-in for the unserved kongzue dialog library's text style (named as the app's files name it).
package com.kongzue.dialog.util;

public class d_2 {
    /** Font colour, 1 for unset. */
    public int color = 1;

    public d_2 as(int color) {
        this.color = color;
        return this;
    }
}
