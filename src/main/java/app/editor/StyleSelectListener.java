/*
 * Sets the text style of the top bar's selected layer from a picked list entry. It records the
 * change as code 133 with the old and new style names, then stores the name on the layer, reloads
 * the piece's font and redraws the buttons.
 */
package app.editor;

import app.editor.text.TextTrack;
import app.editor2.StringPicker;
import app.editor.EditorElement.ElementLayer;

import java.util.ArrayList;

public final class StyleSelectListener implements StringPicker.StringPickerListener {
    public final TextTrack.TextPiece piece;
    public final ArrayList items;
    public final EditorTopBar.TopButtonAdapter owner;

    public StyleSelectListener(EditorTopBar.TopButtonAdapter owner, ArrayList items, TextTrack.TextPiece piece) {
        this.owner = owner;
        this.items = items;
        this.piece = piece;
    }

    @Override
    public final void onItemSelected(int index) {
        EditorTopBar topBar = this.owner.topBar;
        ElementLayer layer = topBar.selectedItem;
        // applyChange reads the style before it is overwritten; each item is cast to String, so a
        // list holding anything else throws ClassCastException.
        topBar.applyChange(133, layer.id, 0, 0, layer.textStyle, (String) this.items.get(index));
        this.owner.topBar.selectedItem.textStyle = (String) this.items.get(index);
        this.piece.loadFont(this.owner.topBar.selectedItem, true);
        this.owner.notifyDataSetChanged();
    }
}
