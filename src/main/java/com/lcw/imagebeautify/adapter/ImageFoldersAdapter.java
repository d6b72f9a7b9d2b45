/*
 * RecyclerView adapter for the folder chooser. Each row shows the folder's cover, name and media
 * count, with a check mark on the row at selectedIndex. A click moves the selection to that row,
 * rebinds all rows so the old check disappears, then tells the listener the new position.
 */
package com.lcw.imagebeautify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.MediaFolder;

import java.util.List;

/**
 * 文件夹列表：封面、名称、数量，当前文件夹打勾
 */
public class ImageFoldersAdapter extends RecyclerView.Adapter<ImageFoldersAdapter.ViewHolder> {
    private Context mContext;
    private List<MediaFolder> folders;
    /**
     * Index into folders of the checked row. A value outside the list, such as -1, checks no row.
     */
    private int selectedIndex;
    private OnImageFolderChangeListener listener;

    public ImageFoldersAdapter(Context context, List<MediaFolder> folders, int selectedIndex) {
        mContext = context;
        this.folders = folders;
        this.selectedIndex = selectedIndex;
    }

    public void setOnImageFolderChangeListener(OnImageFolderChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_image_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaFolder folder = folders.get(position);
        Glide.with(mContext).load(folder.getFolderCover()).into(holder.cover);
        holder.name.setText(folder.getFolderName());
        // The count fills a format string resource; for example, a folder with 12 files passes 12.
        holder.count.setText(String.format(mContext.getString(R.string.folder_media_count), folder.getMediaFileList().size()));
        holder.check.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, because the position bound earlier can be stale
            // after changes. It can be -1 (NO_POSITION) if the item has just been removed.
            int index = holder.getAdapterPosition();
            selectedIndex = index;
            // A full refresh is needed because both the old and the new checked rows change.
            notifyDataSetChanged();
            if (listener != null) {
                // The listener is optional, and the selection still moves without one.
                listener.onImageFolderChanged(v, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_item_cover);
            name = itemView.findViewById(R.id.tv_item_name);
            count = itemView.findViewById(R.id.tv_item_count);
            check = itemView.findViewById(R.id.iv_item_check);
        }
    }

    public interface OnImageFolderChangeListener {
        void onImageFolderChanged(View view, int position);
    }
}
