/*
 * Applies the stroke part of the colour dialog to the top bar's selected text layer and the target
 * text piece. Each live change goes straight to the native engine under code 123 for on/off, 124
 * for width or 125 for colour. commit() then compares the layer with the values captured when the
 * dialog opened and records one undo change for each property that differs.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.editor.text.Clip;
import app.editor.text.TextTrack;
import app.editor2.ColorPicker;
import app.editor.EditorElement.ElementLayer;
import util.EditorUtils;
import com.velnorel.videoelements.R;
import com.velnorel.videoelements.VENativeHelper;

public final class StrokeColorListener implements ColorPicker.ColorPickerListener {
    /**
     * This field, originalHasStroke and colorHex hold the layer's stroke width, on/off flag and
     * colour as they were when the dialog opened; commit() compares against them.
     */
    public final int originalStrokeWidth;
    public final EditorTopBar.TopButtonAdapter.TopButtonHolder view;
    public final int originalHasStroke;
    public final String colorHex;
    public final TextTrack.TextPiece target;
    public final EditorTopBar.TopButtonAdapter owner;

    public StrokeColorListener(EditorTopBar.TopButtonAdapter owner, int originalHasStroke, int originalStrokeWidth, String colorHex, TextTrack.TextPiece target, EditorTopBar.TopButtonAdapter.TopButtonHolder view) {
        this.owner = owner;
        this.originalHasStroke = originalHasStroke;
        this.originalStrokeWidth = originalStrokeWidth;
        this.colorHex = colorHex;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onProgress(int type, int value) {
        // Only type 1, the width, is handled; other types change nothing.
        if (type == 1) {
            this.owner.topBar.selectedItem.strokeWidth = value;
            // The 0..100 bar value is mapped onto 30..70 for the engine, while the layer keeps the
            // raw 0..100 value.
            int scaled = (int) EditorUtils.mapRange(value, 0.0F, 100.0F, 30.0F, 70.0F);
            Clip clip = this.target;
            int timelineId = clip.timelineId;
            int pieceId = clip.pieceId;
            int trackIndex = clip.trackIndex;
            ElementLayer layer = this.owner.topBar.selectedItem;
            // A layer whose type is not 0 sends its raw width instead of the mapped one.
            VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 124, layer.type != 0 ? layer.strokeWidth : scaled);
        }
    }

    @Override
    public final void onToggle(boolean enabled) {
        EditorTopBar topBar = this.owner.topBar;

        topBar.selectedItem.hasStroke = enabled ? 1 : 0;
        // The button icon shows the stroke colour while the stroke is on and the border drawable
        // while it is off.
        if (enabled) {
            View icon = this.view.icon;
            // strokeColor is stored without '#', so the '#' is added before parsing.
            int color = Color.parseColor("#" + this.owner.topBar.selectedItem.strokeColor);

            icon.setBackgroundColor(color);
        } else {
            View icon = this.view.icon;
            Context context = topBar.context;

            icon.setBackground(context.getDrawable(R.drawable.border));
        }

        Clip clip = this.target;
        int timelineId = clip.timelineId;
        int pieceId = clip.pieceId;
        int trackIndex = clip.trackIndex;
        ElementLayer layer = this.owner.topBar.selectedItem;

        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 123, layer.hasStroke);
    }

    @Override
    public final void commit() {
        EditorTopBar topBar = this.owner.topBar;

        ElementLayer layer;
        // Each property is compared on its own, so turning the stroke on and widening it records
        // two undo changes, and closing without edits records none.
        if (this.originalHasStroke != topBar.selectedItem.hasStroke) {
            layer = topBar.selectedItem;
            topBar.applyChange(123, layer.id, this.originalHasStroke, layer.hasStroke, (String) null, (String) null);
        }

        topBar = this.owner.topBar;
        if (this.originalStrokeWidth != topBar.selectedItem.strokeWidth) {
            layer = topBar.selectedItem;
            topBar.applyChange(124, layer.id, this.originalStrokeWidth, layer.strokeWidth, (String) null, (String) null);
        }

        if (!this.colorHex.equals(this.owner.topBar.selectedItem.strokeColor)) {
            topBar = this.owner.topBar;
            layer = topBar.selectedItem;
            // A colour change passes the old and new hex as the string arguments, with 0 for both
            // numbers.
            topBar.applyChange(125, layer.id, 0, 0, this.colorHex, layer.strokeColor);
        }

    }

    @Override
    public final void onHexChanged(String color) {
        ElementLayer layer = this.owner.topBar.selectedItem;

        // The layer takes the new colour before the engine call, and notifyDataSetChanged then
        // redraws the button icon with it.
        layer.strokeColor = color;
        Clip clip = this.target;
        int trackIndex = clip.trackIndex;
        int layerId = layer.id;
        int pieceId = clip.pieceId;
        int timelineId = clip.timelineId;

        // Six hex digits parse to an RGB int; for example "00FF00" gives 65280.
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layerId, 125, Integer.parseInt(color, 16));
        this.owner.notifyDataSetChanged();
    }
}
