/*
 * Pages through its own copy of the media list and builds one view per page, loaded through Glide.
 * Images get a zoomable PhotoView; any other file gets a plain ImageView that opens the file when
 * tapped. remove() edits only that copy. Because getItemPosition always answers POSITION_NONE, the
 * host has to call notifyDataSetChanged after a removal so the pager drops and rebuilds its pages.
 */
package com.lcw.imagebeautify.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.util.FileUtils;
import app.util.MediaHelper;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.lcw.imagebeautify.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图预览：图片可缩放，视频点击后播放
 */
public class MediaPreViewAdapter extends PagerAdapter {
    // A copy, so removing a page here leaves the caller's list to the caller.
    private List<MediaFile> mediaFiles;

    public MediaPreViewAdapter(List<MediaFile> mediaFiles) {
        this.mediaFiles = new ArrayList<>(mediaFiles);
    }

    /**
     * Every later page shifts down by one; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void remove(int position) {
        mediaFiles.remove(position);
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String path = mediaFiles.get(position).getPath();
        ImageView imageView;
        // MediaHelper.isImage decides by path alone; any path it rejects gets the tap-to-open view
        // instead of zoom.
        if (MediaHelper.isImage(path)) {
            imageView = new PhotoView(container.getContext());
        } else {
            imageView = new ImageView(container.getContext());
            imageView.setOnClickListener(v -> FileUtils.openFile(v.getContext(), path));
        }
        Glide.with(container.getContext()).load(path).into(imageView);
        // The added view is also the page key that is returned: isViewFromObject compares by
        // identity, and destroyItem removes this same object.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after a removal.
        return POSITION_NONE;
    }
}
