// Stand-in for the unserved bottom navigation library's change listener, under the name the app's files use.
package navigation;

import android.view.View;

public interface OnNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
