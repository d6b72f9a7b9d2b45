/*
 * Holds a source image path and its output path, both set only in the constructor and read through
 * getters.
 */
package app.events;

public class ImageItem {

    private String imagePath;
    private String outputPath;

    public ImageItem(String imagePath, String outputPath) {
        this.imagePath = imagePath;
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
