/*
 * Callback that receives the whole list of chosen media files at once.
 */
package app.listener;

import com.lcw.imagebeautify.entity.MediaFile;

import java.util.List;

//多张媒体文件选择接口
public interface MediaSelectListener {
    void onMediaSelected(List<MediaFile> mediaFileList);
}
