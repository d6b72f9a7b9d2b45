/*
 * Shows one kind of saved media record, chosen by the type argument. Types 0 and 1 use a
 * three-column grid and open a preview on tap, and other types use a plain list. Selection state
 * lives in the shared SelectionManager singleton: a long press enters edit mode and starts a drag
 * selection, and after that, taps toggle single items. EventBus events rebind the views, select or
 * clear all items for a matching type, and drop deleted files. The host supplies the records
 * through setMediaFiles.
 */
package com.lcw.imagebeautify.fragment;

import events.EditModeChangedEvent;
import app.events.TypeEvent;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.events.MediaFilesEvent;
import app.media.selection.SelectionManager;

import app.util.MediaHolder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.activity.MediaPreActivity;
import com.lcw.imagebeautify.adapter.RecordAdapter;
import com.lcw.imagebeautify.entity.MediaFile;
import com.lcw.imagebeautify.view.DragSelectTouchListener;
import com.lcw.imagebeautify.view.IbGridLayoutManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.tordedor.foundation.base.BaseFragment;

public class RecordFragment extends BaseFragment {

    /**
     * Argument key for the record type; mType stays 0 when no arguments are set.
     */
    private static String TYPE = "type";
    private int mType = 0;

    private RecordAdapter adapter;
    /**
     * Backing list given to the adapter. setMediaFiles and deleteMediaEvent change it in place
     * rather than replacing it.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();

    public static RecordFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private FastScrollRecyclerView recyclerView;
    private DragSelectTouchListener dragSelectListener;

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt(TYPE);
        }

        recyclerView = mView.findViewById(R.id.rv_photoWall);
        if (mType == 0 || mType == 1) {
            recyclerView.setLayoutManager(new IbGridLayoutManager(mActivity, 3));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        }
        adapter = new RecordAdapter(mediaFiles);
        adapter.openLoadAnimation();
        adapter.setDuration(300);
        recyclerView.setAdapter(adapter);

        dragSelectListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(dragSelectListener);
        // A drag across items passes the covered index range to the adapter, which selects or
        // unselects that range.
        dragSelectListener.setOnDragSelectListener(new DragSelectTouchListener.OnDragSelectListener() {
            @Override
            public void onSelectionChanged(int start, int end, boolean isSelected) {
                adapter.selectRange(start, end, isSelected);
            }
        });

        adapter.setOnItemChildClickListener(this::onItemChildClick);
        adapter.setOnItemChildLongClickListener(this::onItemChildLongClick);

        View emptyView = View.inflate(mActivity, R.layout.layout_rv_empty, null);
        adapter.setEmptyView(emptyView);
    }

    /*处理被点击时候的逻辑*/
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // In edit mode a tap toggles selection. Otherwise only types 0 and 1 react: they publish
        // the whole list through MediaHolder so the preview can start at the tapped position.
        if (SelectionManager.getInstance().isEditMode()) {
            //选中模式
            toggleSelect(position);
        } else {
            //非编辑模式
            if (mType == 0 || mType == 1) {
                MediaHolder.mData = mediaFiles;
                MediaPreActivity.start(mActivity, position, true);
            }
        }
    }

    /*处理长按时候的逻辑*/
    private boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        //进入编辑模式
        SelectionManager.getInstance().setEditMode(true);

        // The pressed item is selected as a one-item range and becomes the anchor for the drag
        // that follows. The full rebind then shows selection marks on every row.
        this.adapter.selectRange(position, position, true);
        dragSelectListener.startDragSelection(position);
        this.adapter.notifyDataSetChanged();
        return true;
    }

    //处理选择的逻辑
    private void toggleSelect(int position) {
        MediaFile item = mediaFiles.get(position);
        // Adds the item when it is absent and removes it when present, then redraws only that row.
        if (!SelectionManager.getInstance().containsFile(item)) {
            SelectionManager.getInstance().addFile(item);
        } else {
            SelectionManager.getInstance().removeFile(item);
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    protected int bindLayout() {
        return R.layout.fragment_record_content;
    }

    @Override
    protected void getData() {

    }

    /**
     * 刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDataEvent(EditModeChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    public void setMediaFiles(List<MediaFile> mediaFileList) {
        // Ignored until initView has created the adapter. The list is refilled in place, and the
        // view then scrolls to the last item.
        if (adapter != null) {
            this.mediaFiles.clear();
            this.mediaFiles.addAll(mediaFileList);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(mediaFiles.size() - 1);
        }
    }

    /**
     * 全选
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectAllData(TypeEvent event) {
        // Reacts only to events for this fragment's type and does nothing on an empty list. The
        // counts decide the action: with 10 files and 4 selected, the selection is replaced by all
        // 10; with 10 selected, it is cleared. Repeating the event therefore toggles between all
        // and none.
        if (event.type == mType) {
            //全选
            if (adapter.getItemCount() == 0) {
                return;
            }
            if (SelectionManager.getInstance().getSelectedFiles().size() != mediaFiles.size()) {
                SelectionManager.getInstance().removeAll();
                SelectionManager.getInstance().addAllFiles(mediaFiles);
            } else {
                SelectionManager.getInstance().removeAll();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除完成，刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteMediaEvent(MediaFilesEvent event) {
        // Drops the deleted files from the backing list and leaves edit mode before the rebind.
        mediaFiles.removeAll(event.mediaFiles);
        SelectionManager.getInstance().setEditMode(false);
        adapter.notifyDataSetChanged();
    }
}
