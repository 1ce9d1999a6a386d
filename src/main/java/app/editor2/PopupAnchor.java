/*
 * Holds a popup's anchor view, the anchor's context, a PopupWindow and a listener; the constructor
 * stores an AddItemPopupCallback as the PopupListener and takes the context from the anchor.
 */
package app.editor2;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.velnorel.videoelements.AddItemPopupCallback;

public final class PopupAnchor {

    public View anchor;
    public Context context;
    public PopupWindow popupWindow;
    public PopupListener listener;


    public interface PopupListener {
    }

    public PopupAnchor(View anchor, AddItemPopupCallback listener) {
        this.anchor = anchor;
        this.listener = listener;
        this.context = anchor.getContext();
    }
}
