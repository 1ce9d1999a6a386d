package app.editor;

import app.editor2.ColorPicker;

public final class TextStyleListener implements ColorPicker.ColorPickerListener {
    public final EditorTopBar.TopButtonAdapter owner;

    public TextStyleListener(EditorTopBar.TopButtonAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onToggle(boolean enabled) {
        EditorTopBar topBar = this.owner.topBar;
        topBar.selectedItem.hasShadow = enabled ? 1 : 0;
    }

    @Override
    public final void onProgress(int type, int value) {
        EditorTopBar topBar;
        if (type != 1) {
            if (type == 2 || type == 3) {
                topBar = this.owner.topBar;
                topBar.selectedItem.shadowOffsetX = value;
            }
        } else {
            topBar = this.owner.topBar;
            topBar.selectedItem.shadowWidth = value;
        }
    }

    @Override
    public final void commit() {
    }

    @Override
    public final void onHexChanged(String color) {
        EditorTopBar.TopButtonAdapter adapter = this.owner;
        adapter.topBar.selectedItem.shadowColor = color;
        adapter.notifyDataSetChanged();
    }
}
