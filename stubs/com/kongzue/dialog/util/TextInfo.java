// Stand-in for the unserved kongzue dialog library's text style.
package com.kongzue.dialog.util;

public class TextInfo {
    /** Font colour, 1 for unset. */
    public int color = 1;

    public TextInfo setFontColor(int color) {
        this.color = color;
        return this;
    }
}
