package app.listener;

import com.lcw.imagebeautify.entity.MediaFile;
import com.lcw.imagebeautify.entity.MediaFolder;

import java.util.List;

//文件夹中的图片
public interface FolderListener {
    //媒体文件列表，文件夹列表
    void onFoldersLoaded(List<MediaFile> mediaFiles, List<MediaFolder> mediaFolders);
}
