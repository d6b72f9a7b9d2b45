// Stand-in for the image editor's base screen: the picture from getBitmap() (asked off the main thread) in an IMGView, mode and action buttons that call the subclass's handlers, a colour row for the pen, and a text prompt.
package me.minetsh.imaging;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import editor.EditItem;
import editor.EditMode;
import me.minetsh.imaging.view.IMGColorGroup;
import me.minetsh.imaging.view.IMGView;

public abstract class IMGEditBaseActivity extends AppCompatActivity {
    protected IMGView mImgView;
    private IMGColorGroup colors;
    private LinearLayout modeBar, editBar, clipBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass may load the picture with blocking calls, so it is asked for it off the main thread.
        new Thread(() -> {
            Bitmap bitmap = getBitmap();
            runOnUiThread(() -> {
                if (bitmap == null) {
                    finish();
                } else {
                    build(bitmap);
                }
            });
        }).start();
    }

    private void build(Bitmap bitmap) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mImgView = new IMGView(this);
        mImgView.setImageBitmap(bitmap);
        root.addView(mImgView, new LinearLayout.LayoutParams(-1, 0, 1));
        colors = new IMGColorGroup(this);
        colors.setOnCheckedChangeListener((group, id) -> onColorChanged(colors.getCheckColor()));
        root.addView(colors);
        modeBar = bar(root, new String[]{"Doodle", "Mosaic", "Text", "Clip", "Undo"}, v -> onModeClick(EditMode.DOODLE),
                v -> onModeClick(EditMode.MOSAIC), v -> askText(), v -> onModeClick(EditMode.CLIP), v -> onUndoClick());
        editBar = bar(root, new String[]{"Cancel", "Done"}, v -> onCancelClick(), v -> onDoneClick());
        clipBar = bar(root, new String[]{"Cancel", "Rotate", "Reset", "Done"}, v -> onCancelClipClick(), v -> onRotateClipClick(), v -> onResetClipClick(), v -> onDoneClipClick());
        setContentView(root);
        onCreated();
        updateModeUI();
        setOpDisplay(0);
    }

    private LinearLayout bar(LinearLayout root, String[] labels, View.OnClickListener... actions) {
        LinearLayout bar = new LinearLayout(this);
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setOnClickListener(actions[i]);
            bar.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(bar);
        return bar;
    }

    private void askText() {
        EditText input = new EditText(this);
        new AlertDialog.Builder(this).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> onText(new EditItem(input.getText().toString(), colors.getCheckColor())))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Shows the pen colours while doodling. */
    public void updateModeUI() {
        colors.setVisibility(mImgView.getMode() == EditMode.DOODLE ? View.VISIBLE : View.GONE);
    }

    /** 1 shows the clip actions, 0 the editing ones. */
    public void setOpDisplay(int ops) {
        modeBar.setVisibility(ops == 1 ? View.GONE : View.VISIBLE);
        editBar.setVisibility(ops == 1 ? View.GONE : View.VISIBLE);
        clipBar.setVisibility(ops == 1 ? View.VISIBLE : View.GONE);
        updateModeUI();
    }

    public abstract void onCreated();

    public abstract Bitmap getBitmap();

    public abstract void onText(EditItem text);

    public abstract void onModeClick(EditMode mode);

    /** Undo. */
    public abstract void onUndoClick();

    /** Cancel the edit. */
    public abstract void onCancelClick();

    /** Done: save. */
    public abstract void onDoneClick();

    /** Cancel the clip. */
    public abstract void onCancelClipClick();

    /** Done clipping. */
    public abstract void onDoneClipClick();

    /** Reset the clip. */
    public abstract void onResetClipClick();

    /** Rotate in clip mode. */
    public abstract void onRotateClipClick();

    /** Pen colour chosen. */
    public abstract void onColorChanged(int color);
}
