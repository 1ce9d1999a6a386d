/*
 * Carries a kind number and a callback object into the aspect ratio picker as its listener; both
 * fields are final and only the constructor sets them.
 */
package app.control;

import app.editor2.AspectRatioPicker;

/**
 * Hands an editor control's owner to a picker it opens: the toolbar listener opens the aspect
 * ratio picker with kind 3 and itself as callback, which the picker reads back on a choice.
 */
public final class EditorControlHost implements AspectRatioPicker.AspectPickerListener {
    public final int kind;
    public final Object callback;

    public EditorControlHost(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
