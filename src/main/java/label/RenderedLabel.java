/*
 * Read-only holder pairing a label bitmap with its alpha, shadow and text size.
 */
package label;

import android.graphics.Bitmap;

public class RenderedLabel {

    private Bitmap image;
    private int alpha;
    private Shadow shadow;
    private double textSize;

    public Bitmap getImage() {
        return image;
    }

    public int getAlpha() {
        return alpha;
    }

    public Shadow getShadow() {
        return shadow;
    }

    public double getTextSize() {
        return textSize;
    }

}
