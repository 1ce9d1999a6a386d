/*
 * Dispatches a tap on one of the add popup's rows by its view id. It reaches the editor through
 * the popup's listener, which must be an AddItemPopupCallback, and dismisses the popup before
 * acting. It then either opens a MediaBrowserDialog or inserts a title built by newTitle. Any
 * other id does nothing beyond the dismissal.
 */
package popup;

import android.view.Gravity;
import android.view.View;

import com.velnorel.videoelements.AddItemPopupCallback;
import com.velnorel.videoelements.R;
import com.velnorel.videoelements.VEEditorActivity;

import java.util.ArrayList;
import java.util.UUID;

import app.editor.EditorElement;
import app.editor2.MediaBrowserDialog;
import app.editor2.PopupAnchor;

/**
 * The rows of the add popup. Media and overlay open the media chooser, whose pick comes back to
 * VEEditorActivity.onActivityResult (35621 video, 35622 image, 35623 audio); overlay first sets
 * insertAtEnd, so the pick goes on a track of its own. Text adds a text clip with one title
 * layer through TrackEditor.addTextClip. The popup closes in every case.
 */
public final class AddItemClickListener implements View.OnClickListener {
    public final PopupAnchor popup;

    public AddItemClickListener(PopupAnchor popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        // The cast throws ClassCastException if the popup was given a listener of another type.
        VEEditorActivity editor = ((AddItemPopupCallback) popup.listener).owner.editor;
        // Dismissed first, so the popup is gone before a dialog opens over it or the timeline
        // changes.
        popup.popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.add_item_media:
                new MediaBrowserDialog(editor).dialog.show();
                break;
            case R.id.add_item_overlay:
                editor.insertAtEnd = true;
                new MediaBrowserDialog(editor).dialog.show();
                break;
            case R.id.add_item_text:
                // newTitle builds a fresh element on every tap, so repeated taps never share one
                // element or layer.
                editor.timelineManager.addTextClip(newTitle(), true, null, true);
                break;
            default:
                break;
        }
    }

    // A title: one white text layer, centred, with no animation, font or style chosen yet.
    public static EditorElement newTitle() {
        EditorElement element = new EditorElement();
        // A random UUID for each call, so two titles added in a row never share an id.
        element.uuid = UUID.randomUUID().toString();
        element.name = "Text";
        element.inAnimation = "";
        element.outAnimation = "";
        element.location = new EditorElement.ElementLocation();
        element.location.gravity = Gravity.CENTER;
        EditorElement.ElementLayer layer = new EditorElement.ElementLayer();
        layer.id = 1;
        layer.type = 0;
        layer.isHeader = 1;
        layer.text = "Text";
        layer.textFormat = "";
        layer.font = "";
        layer.textStyle = "";
        layer.fontSize = 40;
        // Colors are six hex digits without a leading '#': white text with black stroke and
        // shadow.
        layer.color = "FFFFFF";
        layer.strokeColor = "000000";
        layer.shadowColor = "000000";
        layer.inAnimation = "";
        layer.outAnimation = "";
        layer.clipAnimation = "";
        // An ArrayList rather than a fixed list, so further layers can be added to the element
        // later.
        element.layers = new ArrayList<>();
        element.layers.add(layer);
        return element;
    }
}
