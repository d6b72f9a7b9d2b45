/*
 * Process-wide holder for an edit (multi-select) mode flag and the list of selected MediaFile
 * items. Mode switches are announced on the default EventBus, and leaving edit mode clears the
 * selection. getSelectedFiles hands out a copy, so changing that list does not alter the stored
 * selection.
 */
package app.media.selection;

import app.events.ToggleEvent;
import app.events.EditModeChangeEvent;

import com.lcw.imagebeautify.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 多选管理器
 * 单例模式
 */
public class SelectionManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SelectionManager instance;

    private SelectionManager() {
    }

    public static SelectionManager getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new SelectionManager();
                }
            }
        }
        return instance;
    }

    //编辑模式
    private boolean editMode;
    //已经被选择过的媒体文件列表
    private List<MediaFile> selectedFiles = new ArrayList<>();

    /**
     * 设置编辑状态
     * 或者取消编辑
     *
     * @param editMode true 为编辑模式 false为预览模式
     */
    public void setEditMode(boolean editMode) {
        //设置编辑模式之前判断与之前是否一致
        if (editMode != isEditMode()) {
            // EditModeChangeEvent is posted only on a real change. ToggleEvent below is posted on
            // every call, and its flag is the opposite of editMode.
            EventBus.getDefault().post(new EditModeChangeEvent());
        }
        if (editMode) {
            EventBus.getDefault().post(new ToggleEvent(false));
        } else {
            EventBus.getDefault().post(new ToggleEvent(true));
            // Leaving edit mode clears the selection, even when the mode was already off.
            removeAll();
        }
        // Assigned after the comparison above so that check sees the previous mode.
        this.editMode = editMode;
    }

    /**
     * 获取当前是否编辑中
     * true为编辑中 false 为预览
     */
    public boolean isEditMode() {
        return editMode;
    }

    public List<MediaFile> getSelectedFiles() {
        return new ArrayList<>(selectedFiles);
    }

    public void addFile(MediaFile mediaFile) {
        // No duplicate check, so adding the same file twice stores it twice.
        selectedFiles.add(mediaFile);
    }

    public void removeFile(MediaFile mediaFile) {
        // Scans from the end and removes only the last equal entry, so an earlier duplicate stays.
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            if (selectedFiles.get(i).equals(mediaFile)) {
                selectedFiles.remove(i);
                break;
            }
        }
    }

    public void addAllFiles(List<MediaFile> mediaFiles) {
        selectedFiles.addAll(mediaFiles);
    }

    public boolean containsFile(MediaFile mediaFile) {
        // Uses MediaFile.equals, the same test removeFile uses.
        if (selectedFiles.contains(mediaFile)) {
            return true;
        } else {
            return false;
        }
    }

    public void removeAll() {
        selectedFiles.clear();
    }
}
