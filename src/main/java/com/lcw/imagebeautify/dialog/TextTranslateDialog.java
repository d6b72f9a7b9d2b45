/*
 * Shows a bottom sheet listing languages in a RecyclerView built on the window_image_folders
 * layout. A tap forwards the item view and its position to the caller's listener, and then the
 * sheet closes itself.
 */
package com.lcw.imagebeautify.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.TextTranslateAdapter;
import com.lcw.imagebeautify.entity.LanguageTypeEntity;

import java.util.List;

public class TextTranslateDialog extends BottomSheetDialog {

    private List<LanguageTypeEntity> mLanguageList;
    private RecyclerView mRecyclerView;
    private TextTranslateAdapter mAdapter;

    /**
     * The adapter shows the list as given, so a position reported to the listener is an index into
     * this list.
     */
    public TextTranslateDialog(Context context, List<LanguageTypeEntity> list, TextTranslateAdapter.OnItemClickListener listener) {
        super(context);
        mLanguageList = list;
        View view = LayoutInflater.from(context).inflate(R.layout.window_image_folders, null);
        mRecyclerView = view.findViewById(R.id.rv_main_imageFolders);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new TextTranslateAdapter(R.layout.item_rv_text, mLanguageList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The caller's callback runs first, while the sheet is still showing, and only
                // then is the sheet dismissed.
                listener.onItemClick(view, position);
                TextTranslateDialog.this.dismiss();
            }
        });
        setContentView(view);
    }
}
