// Stand-in for the unserved XXPermissions library's result callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    /** never: Android will not ask again for at least one of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
