/*
 * Per-instance list of selected MediaFile items, with the same add, remove and contains rules as
 * SelectionManager but no mode or events. It adds a count of entries that share a file path.
 */
package app.media.selection;

import com.lcw.imagebeautify.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选追踪器
 * 工具类
 */
public class SelectionTracker {

    //已经被选择过的媒体文件列表
    private List<MediaFile> selectedFiles = new ArrayList<>();

    public void addFile(MediaFile mediaFile) {
        selectedFiles.add(mediaFile);
    }

    public void removeFile(MediaFile mediaFile) {
        // Removes only the last equal entry and keeps any earlier duplicates.
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            if (selectedFiles.get(i).equals(mediaFile)) {
                selectedFiles.remove(i);
                break;
            }
        }
    }

    public boolean containsFile(MediaFile mediaFile) {
        if (selectedFiles.contains(mediaFile)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 统计列表中相同路径的文件
     */
    public int countSamePath(MediaFile mediaFile) {
        int count = 0;
        for (int i = 0; i < selectedFiles.size(); i++) {
            // Counts by path equality, so a file added twice counts twice. For example, the same
            // file added twice plus another entry with that path gives 3. A listed item with a
            // null path throws here.
            if (selectedFiles.get(i).getPath().equals(mediaFile.getPath())) {
                count++;
            }
        }
        return count;
    }

    public void removeAll() {
        selectedFiles.clear();
    }
}
