// Stand-in for the unserved kongzue dialog library's input options.
package com.kongzue.dialog.util;

public class InputInfo {
    public boolean multipleLines = true;
    public int inputType;

    /** Allows several lines. */
    public InputInfo setMultipleLines(boolean multipleLines) {
        this.multipleLines = multipleLines;
        return this;
    }

    /** Input type flags (android.text.InputType). */
    public InputInfo setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }
}
