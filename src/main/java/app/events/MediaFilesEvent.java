/*
 * Event carrying a list of media files, stored as the constructor receives it.
 */
package app.events;

import com.lcw.imagebeautify.entity.MediaFile;

import java.util.List;

import top.tordedor.foundation.base.CommonEvent;

public class MediaFilesEvent extends CommonEvent {

    public List<MediaFile> mediaFiles;

    public MediaFilesEvent(List<MediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }
}
