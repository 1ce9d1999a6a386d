/*
 * Connects the color picker to the selected text layer. onHexChanged writes each hex string to the
 * layer and the native engine and refreshes the top bar list. commit records one change through
 * applyChange from originalValue to the final color, and only if the color actually changed.
 * Progress and toggle events are ignored.
 */
package app.editor;

import app.editor.text.Clip;
import app.editor.text.TextTrack;
import app.editor2.ColorPicker;
import app.editor.EditorElement.ElementLayer;
import com.velnorel.videoelements.VENativeHelper;

public final class HexColorListener implements ColorPicker.ColorPickerListener {
    public final EditorTopBar.TopButtonAdapter owner;
    /**
     * Captured when the listener is created and compared against the layer's color in commit; it
     * must be non-null or commit throws.
     */
    public final String originalValue;
    public final TextTrack.TextPiece target;

    public HexColorListener(EditorTopBar.TopButtonAdapter owner, String originalValue, TextTrack.TextPiece target) {
        this.owner = owner;
        this.originalValue = originalValue;
        this.target = target;
    }

    @Override
    public final void onProgress(int type, int value) {
    }

    @Override
    public final void onToggle(boolean enabled) {
    }

    @Override
    public final void commit() {
        // If the color ends where it started, nothing is recorded.
        if (!this.originalValue.equals(this.owner.topBar.selectedItem.color)) {
            EditorTopBar topBar = this.owner.topBar;
            ElementLayer layer = topBar.selectedItem;
            // Passes the starting color and then the current layer color, in that order.
            topBar.applyChange(122, layer.id, 0, 0, this.originalValue, layer.color);
        }

    }

    @Override
    public final void onHexChanged(String color) {
        // The selected layer is read on every call, so the color goes to whichever layer is
        // selected at that moment.
        ElementLayer layer = this.owner.topBar.selectedItem;

        layer.color = color;
        // The target piece supplies the timeline, piece and track ids that the native call needs.
        Clip clip = this.target;
        int timelineId = clip.timelineId;
        int pieceId = clip.pieceId;
        int trackIndex = clip.trackIndex;
        int layerId = layer.id;

        // The layer's color string is already assigned before parsing. parseInt with radix 16
        // turns "FF0000" into 16711680. It throws NumberFormatException on a leading "#" or
        // non-hex text, and on values above 7FFFFFFF such as "FFFFFFFF".
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layerId, 122, Integer.parseInt(color, 16));
        this.owner.notifyDataSetChanged();
    }
}
