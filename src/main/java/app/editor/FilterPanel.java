/*
 * Shows a fixed row of filters and writes the picked filter's id into the bound clip's
 * labelBottom. Selection lives in each FilterItem's selected flag, which onBindViewHolder turns
 * into a background. bindProject marks the row whose id matches the clip's labelBottom. reload
 * clears every flag. A tap marks only the tapped row, stores its id on the clip and rebinds the
 * list.
 */
package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.text.Clip;
import com.velnorel.videoelements.R;

import java.util.ArrayList;

public final class FilterPanel extends BasePanel {
	public FilterPanel(RecyclerView recycler, BasePanel.PanelListener listener) {
		// 105 identifies this panel to BasePanel; TopContainerPanel finds panels by their mode.
		super(recycler, 105, listener);

		// The adapter field comes from BasePanel, so the constructor and bindProject cast it back
		// to FilterAdapter.
		adapter = new FilterAdapter();
		ArrayList<FilterItem> items = new ArrayList<FilterItem>();

		// "None" is never marked selected, but picking it still passes its id to `setLabelBottom`.
		items.add(new FilterItem("cec7ab1a-68dc-4d99-b990-8b8b85b34185", "None", R.color.black));
		items.add(new FilterItem("6edab437-f13e-42c7-9b3d-fa2537d2e2a7", "Film", R.drawable.film));
		items.add(new FilterItem("aa515ef0-c655-4b4b-8305-8b8b2fa4b17d", "Cross", R.drawable.cross));
		items.add(new FilterItem("51a1b3be-ba04-489e-ad45-f4f2e6f80979", "Sepia", R.drawable.sepia));
		items.add(new FilterItem("594643a7-09f8-4a0b-84a4-5e9e54763df5", "Vignette", R.drawable.vignette));
		items.add(new FilterItem("1fc70d55-c052-47b0-8e5c-dc5302d78a1c", "Mono", R.drawable.mono));
		items.add(new FilterItem("5fe615fd-1090-437e-b1d2-8fee8d9529c6", "Fog", R.drawable.fog));
		items.add(new FilterItem("1c3705d5-54ca-4ef8-90ba-a2c1320fa6a4", "Invert", R.drawable.invert));

		((FilterAdapter) adapter).items.clear();
		((FilterAdapter) adapter).items.addAll(items);
		((FilterAdapter) adapter).notifyDataSetChanged();
	}

	public static final class FilterItem {
		public int iconRes;
		public String id;
		public String title;
		public boolean selected = false;

		public FilterItem(String id, String title, int iconRes) {
			this.id = id;
			this.title = title;
			this.iconRes = iconRes;
		}
	}

	public final class FilterAdapter extends BasePanel.PanelAdapter {
		public ArrayList<FilterItem> items = new ArrayList<FilterItem>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_editing_item, parent, false);
			FilterPanel.FilterAdapter adapter = FilterPanel.FilterAdapter.this;
			// FilterViewHolder is an inner class, so it must be created through the enclosing
			// adapter instance.
			return adapter.new FilterViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			FilterViewHolder holder = (FilterViewHolder) viewHolder;
			FilterItem item = items.get(position);
			holder.thumbnail.setImageDrawable(getPanel().context.getDrawable(item.iconRes));
			holder.titleView.setText(item.title);
			// The click handler reads this id when tapped, so the holder always acts on the row it
			// was last bound to.
			holder.itemId = item.id;
			holder.itemView.setBackground(item.selected ?
					getPanel().context.getDrawable(R.drawable.edit_selected_bg) : getPanel().context.getDrawable(R.drawable.transparent));
		}

		@Override
		public void reload() {
			for (FilterItem item : items) {
				item.selected = false;
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public final class FilterViewHolder extends RecyclerView.ViewHolder {
			public String itemId;
			public ImageView thumbnail;
			public TextView titleView;

			public FilterViewHolder(View itemView) {
				super(itemView);
				thumbnail = (ImageView) itemView.findViewById (R.id.linear_editing_item_image);
				titleView = (TextView) itemView.findViewById (R.id.linear_editing_item_text);
				ImageView premiumImage = (ImageView) itemView.findViewById (R.id.linear_editing_item_premium_img);
				// Stretches each icon to fill the image view, ignoring its aspect ratio.
				thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						FilterPanel.FilterAdapter adapter = FilterViewHolder.this.getAdapter();
						String id = FilterViewHolder.this.itemId;
						// Taps are ignored while no clip is bound.
						if (adapter.getPanel().project != null) {
							for (FilterItem item : adapter.items) {
								// Every other row is unmarked in the same pass, so at most one row
								// stays selected.
								if (item.id.equals(id) && !id.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
									item.selected = true;
								} else {
									item.selected = false;
								}
							}
							adapter.getPanel().project.setLabelBottom(id, true);
							// Rebinding every row redraws the backgrounds from the updated flags.
							adapter.notifyDataSetChanged();
						}
					}
				});
			}

			final FilterAdapter getAdapter() {
				return FilterPanel.FilterAdapter.this;
			}
		}

		final FilterPanel getPanel() {
			return FilterPanel.this;
		}
	}

	@Override
	public void bindProject(Clip piece) {
		super.bindProject(piece);
		if (piece != null) {
			for (FilterItem item : ((FilterAdapter) adapter).items) {
				if (item.id.equals(piece.labelBottom) && !piece.labelBottom.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
					item.selected = true;
					// Stops at the first match, so only one row is marked even if ids repeat.
					break;
				}
			}
		}
	}
}
