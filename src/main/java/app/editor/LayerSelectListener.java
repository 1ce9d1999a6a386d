/*
 * Handles a pick from the layer list. It makes the picked layer of the top bar's selected element
 * the selected item. It then shows the top buttons for a type 0 layer and the layer buttons for
 * any other type.
 */
package app.editor;

import app.editor2.StringPicker;

public final class LayerSelectListener implements StringPicker.StringPickerListener {
	public final EditorTopBar.TopButtonAdapter adapter;

	public LayerSelectListener(EditorTopBar.TopButtonAdapter topButtonAdapter) {
		this.adapter = topButtonAdapter;
	}

	@Override
	public void onItemSelected(int index) {
		this.adapter.topBar.selectedItem = this.adapter.topBar.selectedElement.layers.get(index);
		EditorTopBar.TopButtonAdapter topButtonAdapter = this.adapter;
		topButtonAdapter.setItems(topButtonAdapter.topBar.selectedItem.type == 0 ?
				topButtonAdapter.topBar.topButtons : topButtonAdapter.topBar.layerButtons);
	}
}
