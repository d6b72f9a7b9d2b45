/*
 * Event carrying a type string together with a list of media files.
 */
package app.events;

import com.lcw.imagebeautify.entity.MediaFile;

import java.util.List;

import top.tordedor.foundation.base.CommonEvent;

public class FileTypeEvent extends CommonEvent {

    public String type;
    public List<MediaFile> mediaFiles;

    public FileTypeEvent(String type, List<MediaFile> mediaFiles) {
        this.type = type;
        this.mediaFiles = mediaFiles;
    }
}
