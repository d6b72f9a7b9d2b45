// Stand-in for BaseRecyclerViewAdapterHelper's BaseAnimation (unserved): the animators run on a row shown the first time.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
