/*
 * Holds the toolbar click listener that opened the add-item popup, as that popup's listener
 * object.
 */
package com.velnorel.videoelements;

import app.editor2.PopupAnchor;

public final class AddItemPopupCallback implements PopupAnchor.PopupListener {
    public final EditorToolbarClickListener owner;

    public AddItemPopupCallback(EditorToolbarClickListener listener) {
        owner = listener;
    }
}
