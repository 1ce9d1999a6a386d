/*
 * Applies the shadow part of the colour dialog to the top bar's selected text layer. Each callback
 * writes the value onto the layer and sends it to the native engine for the top bar's project
 * clip. The switch and colour callbacks also redraw the buttons; width and offset moves are sent
 * on every change without a redraw.
 */
package app.editor;

import app.editor.text.Clip;
import app.editor2.ColorPicker;
import com.velnorel.videoelements.VENativeHelper;

public final class ShadowColorListener implements ColorPicker.ColorPickerListener {
    public final EditorTopBar.TopButtonAdapter owner;

    public ShadowColorListener(EditorTopBar.TopButtonAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onToggle(boolean enabled) {
        EditorTopBar topBar = this.owner.topBar;
        topBar.selectedItem.hasShadow = enabled ? 1 : 0;
        send(126, topBar.selectedItem.hasShadow);
        this.owner.notifyDataSetChanged();
    }

    @Override
    public final void onProgress(int type, int value) {
        EditorTopBar topBar;
        // Type 1 is the width, 2 offset X and 3 offset Y; any other type changes nothing.
        if (type != 1) {
            if (type == 2 || type == 3) {
                topBar = this.owner.topBar;
                if (type == 2) topBar.selectedItem.shadowOffsetX = value; else topBar.selectedItem.shadowOffsetY = value;
                send(type == 2 ? 127 : 142, value);
            }
        } else {
            topBar = this.owner.topBar;
            topBar.selectedItem.shadowWidth = value;
            send(128, value);
        }
    }

    @Override
    public final void commit() {
    }

    @Override
    public final void onHexChanged(String color) {
        EditorTopBar.TopButtonAdapter adapter = this.owner;
        adapter.topBar.selectedItem.shadowColor = color;
        // The hex text is parsed as base 16 with no alpha, so "FF0000" is sent as 16711680; text
        // that is not hex makes parseInt throw NumberFormatException.
        send(129, Integer.parseInt(color, 16));
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends one shadow value of the selected layer to the engine, under the codes TextPiece.onEvent
     * uses: 126 on/off, 128 width, 127 offset X, 142 offset Y, 129 colour.
     */
    private void send(int code, int value) {
        // The clip is read from topBar.project at call time, so the value goes to whichever clip
        // the top bar holds then.
        Clip clip = this.owner.topBar.project;
        VENativeHelper.setTextLayerNumber(clip.timelineId, clip.pieceId, clip.trackIndex, this.owner.topBar.selectedItem.id, code, value);
    }
}
