// Stand-in: the colour picker popup under the short names one caller uses (a_2 its builder, b_2 its observer).
package top.defaults.colorpicker;

import android.content.Context;
import android.view.View;

public class d_2 extends ColorPickerPopup {
    private d_2(a_2 options) {
        super(options);
    }

    public void a(View anchor, b_2 observer) {
        show(anchor, observer);
    }

    public interface b_2 extends ColorPickerObserver {
        void aI(int color);

        @Override
        default void onColorPicked(int color) {
            aI(color);
        }
    }

    public static class a_2 extends Builder<a_2> {
        public a_2(Context context) {
            super(context);
        }

        public a_2 bE(int color) {
            return initialColor(color);
        }

        public d_2 nh() {
            return new d_2(this);
        }
    }
}
