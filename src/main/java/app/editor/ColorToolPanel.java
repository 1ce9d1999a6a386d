/*
 * Shows a strip of color adjustments for the current clip and lets the user edit one at a time
 * through the seek bar owned by the TopContainerPanel listener. Tapping an entry marks it
 * selected, stores its id in selectedTool and opens the seek bar at the stored value converted to
 * 0..100. Drags then flow through onProgress into project.transitionOut.setValue. onSeekStart must
 * run before onSeekEnd: it snapshots the clip into savedState, which onSeekEnd pairs with a fresh
 * clone as one undo command. The reset entry restores every adjustment and records its own undo
 * step.
 */
package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.text.Clip;
import util.EditorUtils;

import com.velnorel.videoelements.R;
import com.velnorel.videoelements.UndoManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class ColorToolPanel extends BasePanel
{
	/**
	 * Id of the adjustment the seek bar is editing; onProgress writes to it, and the click handler
	 * compares it to a tapped id to decide between opening and closing the seek bar.
	 */
	public int selectedTool;
	/**
	 * Clone of the clip taken before a change; it is the "before" side of the undo commands built
	 * in onSeekEnd and in the reset click.
	 */
	public Clip savedState;
	
	public ColorToolPanel(RecyclerView panel,
	                      PanelListener listener)
	{
		super(panel, 101, listener);
		
		adapter = new ColorToolAdapter();
		ArrayList<ColorToolItem> data =
				new ArrayList<>();
		// -12 is the reset entry, 162..167 are the color adjustments
		data.add(new ColorToolItem(-12, R.drawable.undo));
		// The adjustment rows pass -1 as the icon because binding hides their icon and shows the
		// value text instead.
		data.add(new ColorToolItem(162, -1));
		data.add(new ColorToolItem(163, -1));
		data.add(new ColorToolItem(164, -1));
		data.add(new ColorToolItem(165, -1));
		data.add(new ColorToolItem(166, -1));
		data.add(new ColorToolItem(167, -1));
		ColorToolAdapter colorAdapter = (ColorToolAdapter) adapter;
		// Clearing first leaves the adapter holding exactly this list, and the notify makes the
		// RecyclerView draw it.
		colorAdapter.items.clear();
		colorAdapter.items.addAll(data);
		colorAdapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onProgress(int progress, int id, boolean fromUser)
	{
		// Progress set from code is ignored, so only a user drag changes the clip; the rows are
		// still redrawn so their value text follows the seek bar.
		if (project != null && fromUser)
		{
			project.transitionOut.setValue(selectedTool,
					progress);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onSeekEnd()
	{
		if (project != null)
		{
			UndoManager undoManager =
					UndoManager.getInstance();
			// Records the snapshot from onSeekStart against the state after the drag, so one whole
			// drag undoes as a single step.
			undoManager.addCommand(
					22,
					22,
					savedState, project.clone());
			undoManager.currentBatch = null;
		}
	}
	
	@Override
	public final void onSeekStart()
	{
		if (project != null)
		{
			savedState = project.clone();
		}
	}
	
	public final class ColorToolAdapter
			extends PanelAdapter
	{
		/**
		 * Display order of the rows; the click handler walks this same list to move the selection.
		 */
		public ArrayList<ColorToolItem> items =
				new ArrayList<>();
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_top_btn_item, parent, false);
			return new ColorToolHolder(view);
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder,
		                                   int position)
		{
			ColorToolHolder colorHolder =
					(ColorToolHolder) holder;
			ColorToolItem toolItem =
					items.get(position);
			colorHolder.itemId = toolItem.id;
			// Holders are recycled, so every bind sets both visibilities; only the reset row flips
			// them back.
			colorHolder.iconView.setVisibility(View.GONE);
			colorHolder.valueView.setVisibility(View.VISIBLE);
			Clip clip = project;
			// With no clip, a fresh ColorValues is used so each row shows its neutral field
			// default, for example brightness 0.
			ColorValues values =
					(clip == null) ? new ColorValues(null, null) : clip.transitionOut;
			switch (toolItem.id)
			{
				case 162:
				{
					// Brightness is stored in -60..60 and shown in -100..100; a stored 30 shows as
					// 50, and the int cast truncates toward zero.
					float map = EditorUtils.mapRange(
							values.brightness,
							-60F, 60F, -100F, 100F);
					colorHolder.valueView.setText(
							String.valueOf((int) map));
					colorHolder.titleView.setText(
							context.getString(R.string.brightness));
					break;
				}
				case -12:
				{
					colorHolder.iconView.setVisibility(View.VISIBLE);
					colorHolder.valueView.setVisibility(View.GONE);
					colorHolder.iconView.setImageDrawable(
							context.getResources().getDrawable(toolItem.iconRes));
					colorHolder.titleView.setText(
							context.getString(R.string.defaults));
					break;
				}
				case 163:
				{
					float map = EditorUtils.mapRange(
							values.contrast,
							30F, 170F, -100F, 100F);
					colorHolder.valueView.setText(
							String.valueOf((int) map));
					colorHolder.titleView.setText(
							context.getString(R.string.contrast));
					break;
				}
				case 164:
				{
					float map = EditorUtils.mapRange(
							values.saturation,
							0F, 200F, -100F, 100F);
					colorHolder.valueView.setText(
							String.valueOf((int) map));
					colorHolder.titleView.setText(
							context.getString(R.string.saturation));
					break;
				}
				case 168:
				{
					// Vignette, hue and temperature are shown as stored, without rescaling, so hue
					// can read anywhere from -180 to 180.
					colorHolder.valueView.setText(
							String.valueOf(values.vignette));
					colorHolder.titleView.setText(
							context.getString(R.string.vignette));
					break;
				}
				case 165:
				{
					colorHolder.valueView.setText(
							String.valueOf(values.hue));
					colorHolder.titleView.setText(
							context.getString(R.string.hue));
					break;
				}
				case 167:
				{
					colorHolder.valueView.setText(
							String.valueOf(values.temperature));
					colorHolder.titleView.setText(
							context.getString(R.string.temperature));
					break;
				}
				case 166:
				{
					float map = EditorUtils.mapRange(
							values.gamma,
							0F, 200F, -100F, 100F);
					colorHolder.valueView.setText(
							String.valueOf((int) map));
					colorHolder.titleView.setText(
							context.getString(R.string.gamma));
					break;
				}
			}
			// The selected flag is set by the click handler; the background must be set in both
			// cases because holders are reused.
			if (toolItem.selected)
			{
				holder.itemView.setBackground(
						context.getDrawable(
								R.drawable.edit_selected_bg));
			}
			else
			{
				holder.itemView.setBackground(
						context.getDrawable(R.drawable.transparent));
			}
		}
		
		@Override
		public final int getItemCount()
		{
			return items.size();
		}
		
		@Override
		public final void reload()
		{
			// Only clears the flags; rows show the change on the next notify.
			for (ColorToolItem item : items)
			{
				item.selected = false;
			}
		}
		
		public final class ColorToolHolder
				extends RecyclerView.ViewHolder
		{
			public ImageView iconView;
			public TextView valueView;
			public TextView titleView;
			/**
			 * Id of the item this holder is bound to, read by the click listener so a recycled
			 * holder acts on its current item.
			 */
			public int itemId;
			
			public ColorToolHolder(final View view)
			{
				super(view);
				iconView =
						(ImageView) view.findViewById(R.id.editor_top_btn_item_image);
				titleView =
						(TextView) view.findViewById(R.id.editor_top_btn_item_text);
				valueView =
						(TextView) view.findViewById(R.id.editor_top_btn_item_main_text);
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ColorToolAdapter adapter = adapter();
						final int i = itemId;
						ColorToolPanel panel = panel();
						Clip p = panel.project;
						// With no clip there is nothing to edit, so the seek bar is hidden and the
						// tap ends here.
						if (p == null)
						{
							((TopContainerPanel) panel.panelListener).hideSeekBar();
							return;
						}
						else if (i == -12)
						{
							// Reset takes its own snapshot, restores every adjustment and records
							// the undo step, then falls through to the code below. The loop never
							// marks -12 and the switch has no -12 case, so the tap ends with no
							// row selected.
							panel.savedState = p.clone();
							panel.project.transitionOut.resetAll();
							UndoManager undoManager =
									UndoManager.getInstance();
							undoManager.addCommand(
									22,
									22,
									panel.savedState,
									panel.project.clone());
							undoManager.currentBatch = null;
							((TopContainerPanel) panel.panelListener).hideSeekBar();
						}
						// A tap opens the seek bar for its tool unless the bar is already open for
						// that same tool; in that case the else branch closes it, so a second tap
						// toggles it off.
						boolean isVisible = ((TopContainerPanel) panel.panelListener).seekBarHolder.getVisibility() == View.VISIBLE;
						if (!isVisible || panel.selectedTool != i)
						{
							Iterator<ColorToolItem> iterator =
									adapter.items.iterator();
							while (iterator.hasNext())
							{
								ColorToolItem toolItem =
										iterator.next();
								if (i == toolItem.id &&
										    i != -12)
								{
									toolItem.selected = true;
								}
								else
								{
									toolItem.selected = false;
								}
							}
							adapter.notifyDataSetChanged();
							ColorValues values =
									panel.project.transitionOut;
							// Set before the seek bar is updated so later onProgress calls write
							// to this adjustment.
							panel.selectedTool = i;
							int value;
							// Each case inverts the range that setValue uses, so the bar starts at
							// the stored value; for example contrast 100 in 30..170 opens at 50.
							switch (i)
							{
								case 162:
									value = (int) EditorUtils.mapRange(
											values.brightness,
											-60F, 60F, 0F, 100F);
									((TopContainerPanel) panel.panelListener).updateSeekBar(162, 100, value);
									break;
								case 165:
									value = (int) EditorUtils.mapRange(values.hue, -180F, 180F, 0F, 100F);
									((TopContainerPanel) panel.panelListener).updateSeekBar(165, 100, value);
									break;
								case 164:
									value = (int) EditorUtils.mapRange(
											values.saturation,
											0F, 200F, 0F, 100F);
									((TopContainerPanel) panel.panelListener).updateSeekBar(164, 100, value);
									break;
								case 163:
									value = (int) EditorUtils.mapRange(
											values.contrast,
											30F, 170F, 0F, 100F);
									((TopContainerPanel) panel.panelListener).updateSeekBar(163, 100, value);
									break;
								case 166:
									value = (int) EditorUtils.mapRange(
											values.gamma,
											0F, 200F, 0F, 100F);
									((TopContainerPanel) panel.panelListener).updateSeekBar(166, 100, value);
									break;
								case 167:
									value = (int) EditorUtils.mapRange(values.temperature, -100F, 100F, 0F, 100F);
									((TopContainerPanel) panel.panelListener).updateSeekBar(167, 100, value);
									break;
								case 168:
									value = (int) EditorUtils.mapRange(values.vignette, -100F, 100F, 0F, 100F);
									((TopContainerPanel) panel.panelListener).updateSeekBar(168, 100, value);
									break;
							}
						}
						else
						{
							Iterator<ColorToolItem> iterator2 =
									adapter.items.iterator();
							while (iterator2.hasNext())
							{
								iterator2.next().selected = false;
							}
							adapter.notifyDataSetChanged();
							((TopContainerPanel) panel.panelListener).hideSeekBar();
						}
					}
				});
			}
			
			/**
			 * Inside the anonymous listener `this` is the listener, so these helpers reach the
			 * enclosing adapter and panel.
			 */
			private ColorToolAdapter adapter()
			{
				return ColorToolAdapter.this;
			}
		}
		
		private ColorToolPanel panel()
		{
			return ColorToolPanel.this;
		}
	}
	
	/**
	 * One row of the strip: id picks the adjustment, iconRes is drawn only for the reset row, and
	 * selected drives the highlight background.
	 */
	public final class ColorToolItem
	{
		public int iconRes;
		public int id;
		public boolean selected;
		
		public ColorToolItem(int id, int res)
		{
			this.id = id;
			iconRes = res;
		}
	}
}
