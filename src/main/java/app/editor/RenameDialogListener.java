/*
 * Applies a name typed into a dialog to the top bar's selected layer. Input that is blank after
 * trimming, or equal to the old name, changes nothing. Otherwise the change is passed to
 * applyChange with the layer id and both names, then the text is set.
 */
package app.editor;

import android.content.DialogInterface;
import android.widget.EditText;

import app.editor.text.TextTrack;

public final class RenameDialogListener implements DialogInterface.OnClickListener {
	public final EditorTopBar owner;
	public final EditText input;
	public final String originalName;

	public RenameDialogListener(EditorTopBar parent, EditText editText, String originalName) {
		this.owner = parent;
		this.input = editText;
		this.originalName = originalName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String input = this.input.getText().toString().trim();
		if (input.isEmpty()) {
			return;
		}
		if (!originalName.equals(input)) {
			this.owner.applyChange(130, this.owner.selectedItem.id, 0, 0, originalName, input);
			((TextTrack.TextPiece) this.owner.project).setText(this.owner.selectedItem, input);
			// The Layer button shows the layer's text.
			this.owner.adapter.notifyDataSetChanged();
		}
	}
}
