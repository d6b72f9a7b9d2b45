/*
 * Keeps a media list in a static field so it can be handed between screens.
 */
package app.util;

import com.lcw.imagebeautify.entity.MediaFile;

import java.util.List;

/**
 * 临时存放媒体文件列表
 */
public class MediaHolder {
    public static List<MediaFile> mData;
}
