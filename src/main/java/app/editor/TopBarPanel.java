/*
 * Drives a top bar of rows that show and edit the transitionIn effects of the bound clip. The bar
 * lists a reset row (-12) and the ClipEffects ids; clips on a track of type 7 get a shorter list
 * with no crop rows. Clicking an effect row selects it and asks the TopContainerPanel listener to
 * show a seek bar with that id, a maximum and the current value. Seek-bar moves come back through
 * onProgress into ClipEffects.setParam. onSeekStart and onSeekEnd bracket a drag with clones of
 * the clip, which become the old and new states of an undo command; the reset row records one the
 * same way.
 */
package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.text.Clip;
import util.EditorUtils;
import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.R;

import java.util.ArrayList;

public final class TopBarPanel extends BasePanel
{
	/**
	 * Clone of the clip taken just before an edit. It becomes the old state in the undo command
	 * recorded after that edit.
	 */
	public Clip clipBackup;
	public ArrayList<TopBarItem> defaultItems;
	public ArrayList<TopBarItem> clipItems;
	/**
	 * Id of the row clicked last. A second click on that row while the seek bar is visible closes
	 * the bar.
	 */
	public int selectedId;

	public TopBarPanel(RecyclerView listView, BasePanel.PanelListener context)
	{
		super(listView, 4, context);

		adapter = new TopBarAdapter();

		// Reset row first, then every ClipEffects id. Only the reset row has an icon; the -1 given
		// to the other rows is never drawn.
		defaultItems = new ArrayList<>();
		defaultItems.add(new TopBarItem(-12, R.drawable.undo));
		defaultItems.add(new TopBarItem(152, -1));
		defaultItems.add(new TopBarItem(153, -1));
		defaultItems.add(new TopBarItem(156, -1));
		defaultItems.add(new TopBarItem(154, -1));
		defaultItems.add(new TopBarItem(155, -1));
		defaultItems.add(new TopBarItem(157, -1));
		defaultItems.add(new TopBarItem(158, -1));
		defaultItems.add(new TopBarItem(159, -1));
		defaultItems.add(new TopBarItem(160, -1));

		((TopBarAdapter) adapter).setItems(defaultItems);

		// Reset row plus scale, rotation, opacity and the two positions, with no crop rows.
		clipItems = new ArrayList<>();
		clipItems.add(new TopBarItem(-12, R.drawable.undo));
		clipItems.add(new TopBarItem(152, -1));
		clipItems.add(new TopBarItem(153, -1));
		clipItems.add(new TopBarItem(156, -1));
		clipItems.add(new TopBarItem(154, -1));
		clipItems.add(new TopBarItem(155, -1));
	}

	@Override
	public void refresh()
	{
		super.refresh();

		// With project cleared, the rows show ClipEffects defaults (scale 100, opacity 100, the
		// rest 0), and clicks only hide the seek bar.
		project = null;
	}

	@Override
	public void onProgress(int value, int id, boolean fromUser)
	{
		// The value is written only when fromUser is true. The rows are redrawn either way.
		if (project != null && fromUser)
			project.transitionIn.setParam(id, value);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSeekEnd()
	{
		// Uses clipBackup from onSeekStart as the old state and a fresh clone as the new one. If
		// no snapshot was taken for this drag, clipBackup still holds the previous one.
		if (project != null)
		{
			UndoManager commandBatcher = UndoManager.getInstance();
			commandBatcher.addCommand(21,21, clipBackup, project.clone());
			// Cleared after the add, as on the reset path in the click handler.
			commandBatcher.currentBatch = null;
		}
	}

	@Override
	public void onSeekStart()
	{
		// Stored as the old state that onSeekEnd pairs with the edited clip.
		if (project != null)
			clipBackup = project.clone();
	}

	@Override
	public void setup(boolean load)
	{
		// The list is chosen from the project already bound, so project.track must be non-null
		// here.
		super.setup(load);

		if (project == null)
			return;

		((TopBarAdapter) adapter).setItems(project.track.type == 7 ? clipItems : defaultItems);
	}

	@Override
	public void bindProject(Clip clip)
	{
		super.bindProject(clip);

		// A null clip leaves whichever list was shown last.
		if (clip == null)
			return;

		((TopBarAdapter) adapter).setItems(clip.track.type == 7 ? clipItems : defaultItems);
	}

	/**
	 * Row model. The same instances sit in defaultItems or clipItems and in the adapter, so
	 * selected flags persist across setItems calls.
	 */
	public final class TopBarItem
	{
		public int id;
		public boolean selected;
		public int iconRes;

		public TopBarItem(int id, int iconRes)
		{
			this.id = id;
			this.iconRes = iconRes;
		}
	}

	public final class TopBarAdapter extends PanelAdapter
	{
		public ArrayList<TopBarItem> items = new ArrayList<>();

		/**
		 * Copies the references, not the rows, so clearing items never empties defaultItems or
		 * clipItems.
		 */
		public void setItems(ArrayList<TopBarItem> newList)
		{
			items.clear();
			items.addAll(newList);
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position)
		{
			return new TopBarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_top_btn_item, parent, false));
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index)
		{
			TopBarHolder item = (TopBarHolder) holder;
			TopBarItem settings = items.get(index);

			item.actionId = settings.id;
			// Effect rows show a number; only the reset row swaps this for an icon.
			item.iconView.setVisibility(View.GONE);
			item.valueView.setVisibility(View.VISIBLE);

			Clip clip = project;
			// With no project, a fresh ClipEffects supplies the defaults to show. It is only read,
			// so its null listener is never reached.
			ClipEffects clipEffects = clip == null ? new ClipEffects(null, null) : clip.transitionIn;

			switch (settings.id)
			{
				case -12:
					item.iconView.setVisibility(View.VISIBLE);
					item.valueView.setVisibility(View.GONE);

					item.iconView.setImageDrawable(context.getResources().getDrawable(settings.iconRes));
					item.titleView.setText(context.getString(R.string.defaults));
					break;
				case 152:
					item.valueView.setText(String.valueOf(clipEffects.scale));
					item.titleView.setText(context.getString(R.string.scale));
					break;
				case 153:
					item.valueView.setText(String.valueOf(clipEffects.rotation));
					item.titleView.setText(context.getString(R.string.rotation));
					break;
				case 156:
					item.valueView.setText(String.valueOf(clipEffects.opacity));
					item.titleView.setText(context.getString(R.string.opacity));
					break;
				case 154:
					// Positions are shown as offsets in -100..100, not in the seek bar's 0..200.
					item.valueView.setText(String.valueOf(clipEffects.xPosition));
					item.titleView.setText(context.getString(R.string.xposition));
					break;
				case 155:
					item.valueView.setText(String.valueOf(clipEffects.yPosition));
					item.titleView.setText(context.getString(R.string.yposition));
					break;
				case 157:
					item.valueView.setText(String.valueOf(clipEffects.cropTop));
					item.titleView.setText(context.getString(R.string.crop_top));
					break;
				case 158:
					item.valueView.setText(String.valueOf(clipEffects.cropBottom));
					item.titleView.setText(context.getString(R.string.crop_bottom));
					break;
				case 159:
					item.valueView.setText(String.valueOf(clipEffects.cropLeft));
					item.titleView.setText(context.getString(R.string.crop_left));
					break;
				case 160:
					item.valueView.setText(String.valueOf(clipEffects.cropRight));
					item.titleView.setText(context.getString(R.string.crop_right));
					break;
			}

			// Selected rows get the highlight background; the reset row is never selected.
			item.itemView.setBackground(context.getDrawable(settings.selected ? R.drawable.edit_selected_bg : R.drawable.transparent));
		}

		@Override
		public void reload()
		{
			// Clears the flags without calling notifyDataSetChanged, so rows keep their old
			// highlight until the next redraw.
			for (TopBarItem item : items)
				item.selected = false;
		}

		public final class TopBarHolder extends RecyclerView.ViewHolder
		{
			/**
			 * Rewritten on every bind because holders are recycled, so a click reads the id of the
			 * row currently shown.
			 */
			public int actionId;
			public ImageView iconView;
			public TextView titleView;
			public TextView valueView;

			public TopBarHolder(@NonNull View itemView)
			{
				super(itemView);

				iconView = itemView.findViewById(R.id.editor_top_btn_item_image);
				titleView = itemView.findViewById(R.id.editor_top_btn_item_text);
				valueView = itemView.findViewById(R.id.editor_top_btn_item_main_text);

				itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						TopBarHolder current = TopBarHolder.this;
						TopBarAdapter adapter1 = TopBarAdapter.this;

						int currentId = current.actionId;
						final TopBarPanel panel = TopBarPanel.this;

						// Without a clip there is nothing to edit, so any open seek bar is closed.
						if (panel.project == null)
						{
							((TopContainerPanel) panel.panelListener).hideSeekBar();
							return;
						}

						// The reset is applied and recorded before the toggle check, so it happens
						// on every click of the reset row.
						if (currentId == -12)
						{
							panel.clipBackup = panel.project.clone();
							panel.project.transitionIn.resetDefaults();

							UndoManager commandBatcher = UndoManager.getInstance();
							commandBatcher.addCommand(21,21, panel.clipBackup, panel.project.clone());
							commandBatcher.currentBatch = null;
						}

						// A second click on the open row deselects everything and closes the bar
						// instead of reopening it.
						if (((TopContainerPanel) panel.panelListener).seekBarHolder.getVisibility() == View.VISIBLE && panel.selectedId == currentId)
						{
							for (TopBarItem item : adapter1.items)
								item.selected = false;

							adapter1.notifyDataSetChanged();
							((TopContainerPanel) panel.panelListener).hideSeekBar();
							return;
						}

						if (currentId == -12)
							((TopContainerPanel) panel.panelListener).hideSeekBar();

						// Marks only the clicked row, except the reset row, which never stays
						// selected.
						for (TopBarItem item : adapter1.items)
							item.selected = currentId == item.id && currentId != -12;

						adapter1.notifyDataSetChanged();

						ClipEffects clipEffects = panel.project.transitionIn;
						panel.selectedId = currentId;

						switch (currentId)
						{
							// The arguments are id, seek-bar maximum and current value. Scale runs
							// 0..200, rotation 0..360, and opacity and the crops 0..100.
							case 152:
								((TopContainerPanel) panel.panelListener).updateSeekBar(152, 200, clipEffects.scale);
								break;
							case 153:
								((TopContainerPanel) panel.panelListener).updateSeekBar(153, 360, clipEffects.rotation);
								break;
							case 156:
								((TopContainerPanel) panel.panelListener).updateSeekBar(156, 100, clipEffects.opacity);
								break;
							case 154:
								// The offset is turned back into seek-bar units, so xPosition 0
								// opens the bar at 100, its middle. onProgress later sends seek
								// units to setParam, which maps them back to an offset.
								int pos = (int) EditorUtils.mapRange(clipEffects.xPosition, -100.0F, 100.0F, 0.0F, 200.0F);
								((TopContainerPanel) panel.panelListener).updateSeekBar(154, 200, pos);
								break;
							case 155:
								pos = (int) EditorUtils.mapRange(clipEffects.yPosition, -100.0F, 100.0F, 0.0F, 200.0F);
								((TopContainerPanel) panel.panelListener).updateSeekBar(155, 200, pos);
								break;
							case 157:
								((TopContainerPanel) panel.panelListener).updateSeekBar(157, 100, clipEffects.cropTop);
								break;
							case 158:
								((TopContainerPanel) panel.panelListener).updateSeekBar(158, 100, clipEffects.cropBottom);
								break;
							case 159:
								((TopContainerPanel) panel.panelListener).updateSeekBar(159, 100, clipEffects.cropLeft);
								break;
							case 160:
								((TopContainerPanel) panel.panelListener).updateSeekBar(160, 100, clipEffects.cropRight);
								break;
						}
					}
				});
			}
		}
	}
}
