// Stand-in for the colour picker popup: a dialog with hue, brightness and alpha sliders that hands the chosen colour to the observer.
package top.defaults.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerPopup {
    private final Builder options;
    private final float[] hsv = new float[3];
    private int alpha;
    private View swatch;
    private TextView value;

    private ColorPickerPopup(Builder options) {
        this.options = options;
        Color.colorToHSV(options.initialColor, hsv);
        alpha = Color.alpha(options.initialColor);
    }

    /**
     * This stub shows an AlertDialog with hue, brightness and alpha sliders, and uses the anchor
     * only for its context. The library's popup is a PopupWindow with a colour wheel, placed at
     * the anchor.
     */
    public void show(View anchor, ColorPickerObserver observer) {
        Context context = anchor.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        value = new TextView(context);
        if (options.showIndicator) {
            layout.addView(swatch, new LinearLayout.LayoutParams(-1, 96));
        }
        addSlider(layout, 360, (int) hsv[0], p -> hsv[0] = p);
        if (options.enableBrightness) {
            addSlider(layout, 100, (int) (hsv[2] * 100), p -> hsv[2] = p / 100f);
        }
        if (options.enableAlpha) {
            addSlider(layout, 255, alpha, p -> alpha = p);
        }
        if (options.showValue) {
            layout.addView(value);
        }
        update();
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(options.okTitle, (d, w) -> observer.onColorPicked(color()))
                .setNegativeButton(options.cancelTitle, null)
                .show();
    }

    private interface Slide {
        void set(int progress);
    }

    private void addSlider(LinearLayout layout, int max, int progress, Slide slide) {
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                slide.set(p);
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
    }

    private int color() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void update() {
        swatch.setBackgroundColor(color());
        value.setText(String.format("#%08X", color()));
    }

    public interface ColorPickerObserver {
        void onColorPicked(int color);
    }

    /** The popup's settings: brightness and alpha sliders, the button titles, the swatch and the hex value shown. */
    public static class Builder {
        private int initialColor = Color.WHITE;
        private boolean enableBrightness = true, enableAlpha, showIndicator = true, showValue = true;
        private String okTitle = "OK", cancelTitle = "Cancel";

        public Builder(Context context) {
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean on) {
            enableBrightness = on;
            return this;
        }

        public Builder enableAlpha(boolean on) {
            enableAlpha = on;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean on) {
            showIndicator = on;
            return this;
        }

        public Builder showValue(boolean on) {
            showValue = on;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }
}
