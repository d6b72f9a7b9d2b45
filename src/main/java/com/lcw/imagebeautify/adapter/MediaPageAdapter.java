/*
 * Pager adapter for the record screen. addFragment appends a page together with a tab title chosen
 * by its type, and the titles are kept in a parallel list so that each position matches its
 * fragment.
 */
package com.lcw.imagebeautify.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lcw.imagebeautify.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品记录的图片页和视频页
 */
public class MediaPageAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public MediaPageAdapter(Context context, FragmentManager fm) {
        // This constructor uses the legacy behavior: every attached page is resumed, and
        // visibility is signalled through setUserVisibleHint.
        super(fm);
        mContext = context;
    }

    /**
     * @param type 0 图片页，1 视频页
     */
    public void addFragment(Fragment fragment, int type) {
        fragments.add(fragment);
        // Any type other than 0 gets the video title; for example, 2 is labeled as video.
        titles.add(mContext.getString(type == 0 ? R.string.record_tab_image : R.string.record_tab_video));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
