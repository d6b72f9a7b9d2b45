// Stand-in for the image editor's colour row: a RadioGroup of colour swatches (a fixed palette when the layout gives none); clearCheckSilently() clears the choice without telling the listener.
package me.minetsh.imaging.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class IMGColorGroup extends RadioGroup {
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};
    private OnCheckedChangeListener listener;

    public IMGColorGroup(Context context) {
        this(context, null);
        fill();
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fill();
    }

    private void fill() {
        if (getChildCount() > 0) {
            return;
        }
        for (int color : PALETTE) {
            RadioButton swatch = new RadioButton(getContext());
            swatch.setId(generateViewId());
            swatch.setTag(color);
            swatch.setButtonTintList(ColorStateList.valueOf(color));
            addView(swatch, new LayoutParams(0, -2, 1));
        }
    }

    public int getCheckColor() {
        RadioButton checked = findViewById(getCheckedRadioButtonId());
        return checked == null ? Color.WHITE : (int) checked.getTag();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void clearCheckSilently() {
        super.setOnCheckedChangeListener(null);
        clearCheck();
        super.setOnCheckedChangeListener(listener);
    }
}
