/*
 * Android Paint subclass whose constructors can also install a Porter-Duff transfer mode, and
 * which ignores text locale changes.
 */
package paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

public class CustomPaint extends Paint {

    public CustomPaint() {
    }

    public CustomPaint(int flags) {
        super(flags);
    }

    public CustomPaint(PorterDuff.Mode mode) {
        // The mode is wrapped in a PorterDuffXfermode, which sets how drawn pixels combine with
        // the destination.
        setXfermode(new PorterDuffXfermode(mode));
    }

    public CustomPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setTextLocales(LocaleList locales) {
        // Locale changes are ignored.
    }
}
