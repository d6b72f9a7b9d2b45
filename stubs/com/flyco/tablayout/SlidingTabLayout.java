// Stand-in for FlycoTabLayout's tab strip over a ViewPager: one title per page in a row, tap to switch, the current one marked; getTitleView(i) is the title view of tab i.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private ViewPager pager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(-1, -1));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        strip.removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            // Here every tab gets an equal share of the width and no indicator is drawn; the
            // library's defaults size tabs to their titles and draw an indicator under the current
            // tab.
            strip.addView(tab, new LinearLayout.LayoutParams(0, -1, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
        mark(viewPager.getCurrentItem());
    }

    public void setCurrentTab(int index) {
        pager.setCurrentItem(index);
        mark(index);
    }

    public int getTabCount() {
        return strip.getChildCount();
    }

    public TextView getTitleView(int index) {
        return (TextView) strip.getChildAt(index);
    }

    private void mark(int selected) {
        for (int i = 0; i < getTabCount(); i++) {
            getTitleView(i).setTextColor(i == selected ? Color.WHITE : Color.LTGRAY);
        }
    }
}
