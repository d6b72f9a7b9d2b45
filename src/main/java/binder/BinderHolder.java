/*
 * Supplies an IBinder accessor whose getBinder always returns null.
 */
package binder;

import android.os.IBinder;

public class BinderHolder {
    public IBinder getBinder() {
        return null;
    }
}
