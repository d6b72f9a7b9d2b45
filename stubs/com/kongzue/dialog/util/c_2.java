// Stand-in for the unserved kongzue dialog library's input options (named as the app's files name them).
package com.kongzue.dialog.util;

public class c_2 {
    public boolean multipleLines = true;
    public int inputType;

    /** Allows several lines. */
    public c_2 J(boolean multipleLines) {
        this.multipleLines = multipleLines;
        return this;
    }

    /** Input type flags (android.text.InputType). */
    public c_2 ar(int inputType) {
        this.inputType = inputType;
        return this;
    }
}
