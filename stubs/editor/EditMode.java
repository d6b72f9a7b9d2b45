// Stand-in for the image editor's modes.
package editor;

public enum EditMode {
    NONE, DOODLE, MOSAIC, CLIP
}
