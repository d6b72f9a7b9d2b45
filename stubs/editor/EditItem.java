// Stand-in for the image editor's text sticker: a text and its colour.
package editor;

public class EditItem {
    final String text;
    final int color;

    public EditItem(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
