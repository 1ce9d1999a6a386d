/*
 * Shows the animated effect presets for a clip and applies the one the user taps. The constructor
 * fills the adapter from the effect catalog. Binding highlights the row whose effect id matches
 * the panel clip's labelTop and shows the premium badge for type 2 items. A tap goes from the view
 * holder, through the adapter, to the panel's callback. It casts that callback back to the
 * editor's effect picker callback, sets the callback clip's labelTop, refreshes the preview unless
 * the activity skips it, and rebinds every row so the highlight follows the choice.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.BottomPicker;
import app.editor.text.Clip;
import app.editor2.EffectCatalog;
import com.velnorel.videoelements.R;
import com.velnorel.videoelements.VEEditorActivity;

import java.util.ArrayList;

public final class AnimatedEffectPanel {
	public Context context;
	public AnimatedAdapter adapter;
	public BottomPicker host;
	public Clip clip;
	public Callback callback;

	/**
	 * The callback is stored under the Callback interface type, but the click handler casts it
	 * back to EffectPickerCallback, so this field must keep holding that type for taps to work.
	 */
	public AnimatedEffectPanel(BottomPicker host, Clip clip, VEEditorActivity.EffectPickerCallback callback) {
		this.host = host;
		this.callback = callback;
		this.context = host.context;
		this.clip = clip;

		adapter = new AnimatedAdapter();
		ArrayList<AnimatedItem> items = EffectCatalog.createFxPresets();

		// Clearing before adding replaces the adapter's contents instead of appending the catalog
		// to it.
		adapter.items.clear();
		adapter.items.addAll(items);
		adapter.notifyDataSetChanged();
	}

	public interface Callback {
	}

	public static final class AnimatedItem {
		public int iconRes;
		public String effectId;
		public String title;
		public int type;

		public AnimatedItem(String effectId, String title, int type, int iconRes) {
			this.effectId = effectId;
			this.title = title;
			this.type = type;
			this.iconRes = iconRes;
		}
	}

	public final class AnimatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public ArrayList<AnimatedItem> items = new ArrayList<AnimatedItem>();
		public RecyclerView recycler;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.animated_adapter_item, parent, false);
			return new AnimatedViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			AnimatedViewHolder holder = (AnimatedViewHolder) viewHolder;
			AnimatedItem item = items.get(position);
			holder.titleView.setText(item.title);
			// Sets the width to 1.6 times the current height, editing the layout params object in
			// place; for example, a 50 px high thumbnail becomes 80 px wide.
			holder.thumbnail.getLayoutParams().width = (int) ((float) holder.thumbnail.getLayoutParams().height * 1.6f);
			// labelTop must be non-null here. A clip whose labelTop is this fixed id gets no
			// highlighted row, even if a preset carries that id.
			if (clip.labelTop.equals(item.effectId) && !clip.labelTop.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
				holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.semitrans_black));
			} else {
				holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.media_browser_item_bg));
			}
			if (item.type == 2) {
				holder.premiumBadge.setVisibility(View.VISIBLE);
			} else {
				holder.premiumBadge.setVisibility(View.GONE);
			}
			holder.thumbnail.setImageDrawable(context.getDrawable(item.iconRes));
			// The click listener reads this field when tapped, so a recycled holder acts on the
			// item it was last bound to.
			holder.item = item;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public final class AnimatedViewHolder extends RecyclerView.ViewHolder {
			public AnimatedItem item;
			public ImageView thumbnail;
			public TextView titleView;
			public ImageView premiumBadge;

			public AnimatedViewHolder(View itemView) {
				super(itemView);
				thumbnail = (ImageView) itemView.findViewById (R.id.animated_adapter_item_image);
				titleView = (TextView) itemView.findViewById (R.id.animated_adapter_item_title);
				premiumBadge = (ImageView) itemView.findViewById (R.id.animated_adapter_item_premium);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						Callback panelCallback = AnimatedViewHolder.this.getAdapter().getPanel().callback;
						VEEditorActivity.EffectPickerCallback pickerCallback = (VEEditorActivity.EffectPickerCallback) panelCallback;
						pickerCallback.clip.setLabelTop(item.effectId, true);
						VEEditorActivity activity = pickerCallback.activity;
						if (!activity.skipPreview) {
							activity.previewController.refresh();
						}
						// Rebinding every row lets the previously highlighted row lose its
						// background and the new one gain it.
						AnimatedAdapter.this.notifyDataSetChanged();
					}
				});
			}

			/**
			 * Lets the anonymous click listener reach the adapter, and through getPanel the panel
			 * and its callback.
			 */
			final AnimatedAdapter getAdapter() {
				return AnimatedAdapter.this;
			}
		}

		final AnimatedEffectPanel getPanel() {
			return AnimatedEffectPanel.this;
		}
	}
}
