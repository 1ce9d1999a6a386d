/*
 * Runs the editor's top strip: one horizontal recycler shared by six panels, plus a close button,
 * a seek bar and an overlay that covers the strip while no clip is selected. Each panel is
 * identified by its mode. selectedId names the panel shown, and seek bar events and the close
 * button reach that panel through findSelectedPanel. showPanel binds the chosen panel to the
 * timeline's selected clip and shows the strip, or hides the strip when the same panel is
 * requested again while it is visible. currentValue carries the value a panel passed to
 * updateSeekBar back into its onProgress calls.
 */
package app.editor;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.text.Clip;
import com.velnorel.videoelements.R;
import com.velnorel.videoelements.VEEditorActivity;

import java.util.ArrayList;

public final class TopContainerPanel implements BasePanel.PanelListener {
	public VEEditorActivity editor;
	public Activity activity;
	public ArrayList<BasePanel> panels = new ArrayList<>();

	public View container;
	public RecyclerView recycler;
	public ImageButton closeButton;
	public AppCompatSeekBar seekBar;
	public LinearLayout seekBarHolder;
	public View disableOverlay;

	public int selectedId;
	public int currentValue;
	public boolean visible = false;
	/**
	 * When true, the close button shows the selected panel again instead of hiding the strip.
	 */
	public boolean singleSelect = false;
	public boolean enabled = false;

	public TopContainerPanel(Activity activity) {
		// The activity must be a VEEditorActivity, or this cast throws.
		this.editor = (VEEditorActivity) activity;
		this.activity = activity;
		container = activity.findViewById (R.id.editing_top_container);
		recycler = (RecyclerView) activity.findViewById (R.id.editing_top_container_recycler);
		closeButton = (ImageButton) activity.findViewById (R.id.editing_top_container_close_btn);
		seekBar = (AppCompatSeekBar) activity.findViewById (R.id.editing_top_container_seekbar);
		seekBarHolder = (LinearLayout) activity.findViewById (R.id.editing_top_container_seekbar_holder);
		disableOverlay = activity.findViewById (R.id.editing_top_container_disable_overlay);

		LinearLayoutManager manager = new LinearLayoutManager (activity);
		manager.setOrientation (LinearLayoutManager.HORIZONTAL);
		recycler.setLayoutManager (manager);

		// Keeps the disable overlay as tall as the recycler
		recycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only a new height is posted: the overlay's requestLayout lays the recycler out
				// again, and posting every time would never end.
				if (disableOverlay.getLayoutParams().height == bottom - top) {
					return;
				}
				disableOverlay.post(new Runnable() {
					@Override
					public void run() {
						disableOverlay.getLayoutParams().height = bottom - top;
						disableOverlay.requestLayout();
					}
				});
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seek events are dropped when no panel has the selected mode.
				BasePanel panel = TopContainerPanel.findSelectedPanel(TopContainerPanel.this);
				if (panel != null) {
					panel.onProgress(progress, TopContainerPanel.this.currentValue, fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				BasePanel panel = TopContainerPanel.findSelectedPanel(TopContainerPanel.this);
				if (panel != null) {
					panel.onSeekStart();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BasePanel panel = TopContainerPanel.findSelectedPanel(TopContainerPanel.this);
				if (panel != null) {
					panel.onSeekEnd();
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (TopContainerPanel.this.singleSelect) {
					for (BasePanel panel : TopContainerPanel.this.panels) {
						if (panel.mode == TopContainerPanel.this.selectedId) {
							panel.onShow();
							return;
						}
					}
					// With singleSelect set, the strip stays open even when no panel matches.
					return;
				}
				for (BasePanel panel : TopContainerPanel.this.panels) {
					panel.refresh();
				}
				TopContainerPanel.this.container.setVisibility(View.GONE);
				TopContainerPanel.this.visible = false;
				ToolbarController ctrl = TopContainerPanel.this.editor.editingPanel;
				// Resets the toolbar's selected tool to 0, both in the controller and in its
				// button adapter, so no tool button stays marked for the closed strip.
				ctrl.selectedTool = 0;
				ctrl.buttonAdapter.setSelectedTool(0);
			}
		});

		TopBarPanel topBarPanel = new TopBarPanel(recycler, this);
		LinearEditingPanel linearEditingPanel = new LinearEditingPanel(recycler, this);
		AnimationPanel animationPanel = new AnimationPanel(recycler, this);
		EditorTopBar editorTopBar = new EditorTopBar(recycler, this);
		ColorToolPanel colorToolPanel = new ColorToolPanel(recycler, this);
		FilterPanel filterPanel = new FilterPanel(recycler, this);

		// findSelectedPanel searches in this order, so if two panels shared a mode, the one added
		// first would win.
		panels.add(topBarPanel);
		panels.add(linearEditingPanel);
		panels.add(animationPanel);
		panels.add(editorTopBar);
		panels.add(colorToolPanel);
		panels.add(filterPanel);
	}

	/**
	 * Returns the first panel whose mode equals selectedId, or null when none does.
	 */
	public static BasePanel findSelectedPanel(TopContainerPanel panel) {
		for (BasePanel mPanel : panel.panels) {
			if (mPanel.mode == panel.selectedId) {
				return mPanel;
			}
		}

		return null;
	}

	public void showPanel(int mode) {
		// Asking again for the panel that is already visible toggles the strip closed. Unlike
		// hidePanels, this path leaves the seek bar as it is.
		if (selectedId == mode && visible) {
			container.setVisibility(View.GONE);
			for (BasePanel panel : panels) {
				if (panel.mode == mode) {
					panel.refresh();
				}
			}
			visible = false;
			return;
		}

		for (BasePanel panel : panels) {
			if (panel.mode == mode) {
				Clip clip = editor.timelineManager.getSelectedClip();
				// With no selected clip, the overlay covers the strip, and the panel is bound to
				// null.
				disableOverlay.setVisibility(clip == null ? View.VISIBLE : View.GONE);
				panel.bindProject(clip);
				panel.setup(enabled);
				break;
			}
		}
		// Showing any panel leaves single-select mode and restores the close icon.
		singleSelect = false;
		closeButton.setImageDrawable(activity.getDrawable(R.drawable.close));
		selectedId = mode;
		container.setVisibility(View.VISIBLE);
		visible = true;
	}

	public void hidePanels() {
		hideSeekBar();
		container.setVisibility(View.GONE);
		for (BasePanel panel : panels) {
			panel.refresh();
		}
		visible = false;
	}

	/**
	 * Refreshes every panel, as the close button and `hidePanels` do, but leaves the strip as it
	 * is. Called when the selection or the clips changed.
	 */
	public void refresh() {
		for (BasePanel panel : panels) {
			panel.refresh();
		}
	}

	/**
	 * Binds the shown panel again to the selected clip, as `showPanel` does, so its rows show the
	 * values an undo or redo restored. Does nothing while the strip is hidden.
	 */
	public void update() {
		BasePanel panel = findSelectedPanel(this);
		if (!visible || panel == null) {
			return;
		}
		Clip clip = editor.timelineManager.getSelectedClip();
		disableOverlay.setVisibility(clip == null ? View.VISIBLE : View.GONE);
		panel.bindProject(clip);
		panel.setup(enabled);
	}

	public void hideSeekBar() {
		seekBarHolder.setVisibility(View.GONE);
		// -1 marks that no panel value is attached to the seek bar.
		currentValue = -1;
	}

	public void updateSeekBar(int value, int max, int progress) {
		if (seekBarHolder.getVisibility() != View.VISIBLE) {
			seekBarHolder.setVisibility(View.VISIBLE);
		}

		// The max is set before the progress, because setProgress clamps to the current max;
		// setting them the other way round could cut the new progress to the old max.
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		currentValue = value;
	}
}
