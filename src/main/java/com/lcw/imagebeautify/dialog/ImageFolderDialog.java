/*
 * Bottom sheet listing media folders in a vertical RecyclerView driven by ImageFoldersAdapter. The
 * constructor inflates the layout, attaches an adapter built over the given folder list, and
 * relays each folder-change event from the adapter to the caller's listener with the same view and
 * position.
 */
package com.lcw.imagebeautify.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.ImageFoldersAdapter;
import com.lcw.imagebeautify.entity.MediaFolder;

import java.util.List;

public class ImageFolderDialog extends BottomSheetDialog {

    private Context mContext;
    private List<MediaFolder> folders;
    private RecyclerView mRecyclerView;
    private ImageFoldersAdapter folderAdapter;

    public ImageFolderDialog(Context context, List<MediaFolder> folders, ImageFoldersAdapter.OnImageFolderChangeListener listener) {
        super(context);
        mContext = context;
        this.folders = folders;
        View view = LayoutInflater.from(mContext).inflate(R.layout.window_image_folders, null);
        mRecyclerView = view.findViewById(R.id.rv_main_imageFolders);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        folderAdapter = new ImageFoldersAdapter(mContext, this.folders, 0);
        mRecyclerView.setAdapter(folderAdapter);
        // Forwards each event unchanged, so position is the adapter's row index into folders; the
        // dialog does not dismiss itself when a folder is chosen.
        folderAdapter.setOnImageFolderChangeListener(new ImageFoldersAdapter.OnImageFolderChangeListener() {
            @Override
            public void onImageFolderChanged(View v, int position) {
                listener.onImageFolderChanged(v,position);
            }
        });
        setContentView(view);
    }
}
