/*
 * Handles a font choice for a text layer. It first records the change in the undo manager as one
 * command, then writes the new font and style onto the layer and reloads the piece's font. The
 * undo records are built from the layer's values before they are overwritten, so the order of
 * these steps matters.
 */
package app.editor;

import app.editor.text.Clip;
import app.editor.text.TextTrack;
import app.editor2.EffectCatalog;
import app.editor2.StringPicker;
import app.editor.EditorElement.ElementLayer;
import com.velnorel.videoelements.UndoManager;

/**
 * "Select Font" in the text top bar: gives the selected layer the picked font pack and that pack's
 * first style (the style list only offers styles of the layer's own pack), records the change as
 * command 131 (title = font, subtitle = style, the fields TextPiece.updateProperty reads back) and
 * reloads the font.
 */
public final class FontSelectListener implements StringPicker.StringPickerListener {
    public final EditorTopBar.TopButtonAdapter owner;
    public final TextTrack.TextPiece piece;

    public FontSelectListener(EditorTopBar.TopButtonAdapter owner, TextTrack.TextPiece piece) {
        this.owner = owner;
        this.piece = piece;
    }

    @Override
    public final void onItemSelected(int index) {
        EditorTopBar topBar = this.owner.topBar;
        ElementLayer layer = topBar.selectedItem;
        EffectCatalog.EffectPack pack = (EffectCatalog.EffectPack) topBar.fonts.get(index);
        // A pack with a null or empty style list keeps the layer's current style name.
        String style = pack.styles != null && !pack.styles.isEmpty() ? pack.styles.get(0).name : layer.textStyle;

        // Recorded like EditorTopBar.applyChange (batch 9), which has no subtitle to carry the style.
        Clip clip = this.piece;
        // Both records carry the piece's timeline id and track index; bitRate holds the property
        // code and frameRate holds the layer id.
        UndoManager.ExportSettings before = new UndoManager.ExportSettings(clip.timelineId, clip.trackIndex);
        before.bitRate = 131;
        before.frameRate = layer.id;
        before.title = layer.font;
        before.subtitle = layer.textStyle;
        UndoManager.ExportSettings after = new UndoManager.ExportSettings(clip.timelineId, clip.trackIndex);
        after.bitRate = 131;
        after.frameRate = layer.id;
        after.title = pack.uuid;
        after.subtitle = style;
        UndoManager batcher = UndoManager.getInstance();
        batcher.addCommand(9, 9, before, after);
        batcher.currentBatch = null;

        // The layer changes only after both records are built; changing it earlier would put the
        // new font into the before record as well.
        layer.font = pack.uuid;
        layer.textStyle = style;
        // loadFont gets the already updated layer, and the adapter then redraws its buttons to
        // show the new font.
        this.piece.loadFont(layer, true);
        this.owner.notifyDataSetChanged();
    }
}
