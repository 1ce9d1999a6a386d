/*
 * Routes clicks from the editor's toolbar, playback and undo buttons by view id, reading and
 * changing the shared state of the VEEditorActivity it holds. The cases open the add-item and
 * aspect-ratio popups, start export by adding an ExportFragment, drive playback and frame
 * stepping, move command batches between the undo manager's two lists, rotate the screen and
 * toggle clip selection. Export and selection first pause playback by performing a click on the
 * play button. Ids with no case return without any effect.
 */
package com.velnorel.videoelements;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.control.EditorControlHost;
import app.editor.text.Clip;
import app.editor.text.Track;
import popup.AddItemClickListener;
import app.editor2.AspectRatioPicker;
import app.editor2.PopupAnchor;
import util.EditorUtils;

import java.util.ArrayList;

public final class EditorToolbarClickListener implements View.OnClickListener {
    /**
     * The activity whose views, flags and managers the cases read and change; it is set once in
     * the constructor.
     */
    public final VEEditorActivity editor;

    public EditorToolbarClickListener(VEEditorActivity activity) {
        editor = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.tracker_controller_btn: {
                // The flag is flipped first, and both the holder's visibility and the button tint
                // follow its new value: blue while shown, white while hidden.
                editor.mediaControllerShown = !editor.mediaControllerShown;
                editor.findViewById(R.id.media_controller_holder).setVisibility(editor.mediaControllerShown ?
                        View.VISIBLE : View.GONE);
                editor.trackerButton.setImageTintList(ColorStateList.valueOf(editor.getResources().getColor(editor.mediaControllerShown ?
                        R.color.theme_blue : R.color.white)));
            }
            break;
            case R.id.editor_back:
                editor.onBackPressed();
                break;
            case R.id.add_btn: {
                editor.insertAtEnd = false;
                // The anchor is the window's root decor view, so the popup is placed against the
                // whole screen rather than against the add button.
                View rootView = editor.getWindow().getDecorView().getRootView();
                PopupAnchor addPopup = new PopupAnchor(rootView, new AddItemPopupCallback(this));
                EditorUtils.getViewRect(rootView);
                View content = ((LayoutInflater) addPopup.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.add_item_lay, null);
                // One listener instance serves all three item buttons and is given the popup they
                // belong to.
                AddItemClickListener itemClickListener = new AddItemClickListener(addPopup);
                content.findViewById(R.id.add_item_media).setOnClickListener(itemClickListener);
                content.findViewById(R.id.add_item_overlay).setOnClickListener(itemClickListener);
                content.findViewById(R.id.add_item_text).setOnClickListener(itemClickListener);
                // true makes the popup focusable.
                addPopup.popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                addPopup.popupWindow.setElevation(10.0F);
                // The background is transparent so only the inflated layout is visible.
                addPopup.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addPopup.context.getResources().getDimension(R.dimen.aspect_item);
                // Bottom gravity with zero offsets puts the full-width popup flush against the
                // bottom edge of the screen.
                addPopup.popupWindow.showAtLocation(addPopup.anchor, Gravity.BOTTOM, 0, 0);
            }
            break;
            case R.id.export_btn: {
                // Pausing goes through the play button's click rather than a direct flag change,
                // so the icon and native playback are updated by that button's handler.
                if (VEEditorActivity.isPlaying) {
                    editor.playButton.performClick();
                }
                // Non-premium users with premium items in use get the premium warning dialog
                // instead, and export does not start. The list is made again first: picking an fx
                // or a transition doesn't rebuild it.
                editor.premiumWarning.rebuildItems();
                if (!editor.isPremiumUser && editor.premiumWarning.items.size() > 0) {
                    editor.premiumWarning.showDialog();
                    return;
                }
                editor.saveProject(null);
                editor.isExporting = true;
                editor.resetPlayhead();
                editor.previewView.queueCommand(new VideoRenderView.RenderCommand(11));
                editor.previewView.requestRender();
                androidx.fragment.app.FragmentTransaction transaction = editor.getSupportFragmentManager().beginTransaction();
                // Fade animations on enter and exit only; the zeros leave the back-stack pop
                // without animation.
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, 0, 0);

                long totalTime = editor.timelineManager.getTotalDuration(false);
                // The fragment receives the timeline's total duration, the sample rate, the
                // project name and the premium flag when it is created.
                editor.bottomSheet = new ExportFragment(editor, editor.backPressHandler, totalTime,
                        editor.sampleRate, editor.projectFile.name, editor.isPremiumUser);

                String tag = ExportFragment.class.getSimpleName();
                // The back-stack entry is named after the class while the fragment itself gets no
                // tag; ExportCloseListener pops this entry when export closes.
                transaction.addToBackStack(tag);
                transaction.add(R.id.export_fragment_holder, editor.bottomSheet, null);
                transaction.commit();
                // Runs the transaction at once, so the fragment is attached before the orientation
                // lock and before the holder becomes visible.
                editor.getSupportFragmentManager().executePendingTransactions();

                // Locks the screen to its current orientation during export; ExportCloseListener
                // sets it back to unspecified.
                editor.setRequestedOrientation(EditorUtils.isLandscape(editor) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                editor.exportHolder.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.media_start_btn:
                VEEditorActivity.jumpToEdge(editor, false);
                break;
            case R.id.media_end_btn:
                VEEditorActivity.jumpToEdge(editor, true);
                break;
            case R.id.media_back_frame_btn:
                VEEditorActivity.stepFrame(editor, false);
                break;
            case R.id.media_forward_frame_btn:
                VEEditorActivity.stepFrame(editor, true);
                break;
            case R.id.media_play_btn: {
                ImageView playButton = editor.playButton;
                // XOR with true flips the static flag; the icon then shows pause while playing and
                // play while paused, and the overlay is hidden only when playback starts.
                VEEditorActivity.isPlaying ^= true;
                if (VEEditorActivity.isPlaying) {
                    playButton.setImageDrawable(editor.getDrawable(R.drawable.media_pause));
                    editor.overlayView.setVisible(false, null);
                } else {
                    playButton.setImageDrawable(editor.getDrawable(R.drawable.media_play));
                }
                // The native player is told the new state after the UI has been updated.
                VENativeHelper.playPause(VEEditorActivity.isPlaying);
            }
            break;
            case R.id.upper_editing_undo: {
                // Undo takes the newest batch from batches, tells its listeners with true and
                // moves it to pendingListeners; redo below does the reverse with false. With
                // batches [A, B], undo leaves batches [A] and pending [B], and a redo restores
                // batches [A, B] with pending empty.
                UndoManager manager = editor.undoManager;
                CommandBatch batch;
                if (manager.batches.size() > 0) {
                    batch = (CommandBatch) manager.batches.get(manager.batches.size() - 1);
                    manager.pendingListeners.add(batch);
                    for (UndoManager.BatchCompletionListener listener : batch.listeners) {
                        listener.onBatchComplete(true, batch);
                    }
                    manager.batches.remove(batch);
                }

                // These refreshes run even when there was nothing to undo.
                editor.bottomController.refresh();
                editor.editingPanel.buttonAdapter.loadTools();
                editor.bottomPicker.refresh();
            }
            break;
            case R.id.upper_editing_redo: {
                UndoManager manager = editor.undoManager;
                CommandBatch batch;
                if (manager.pendingListeners.size() > 0) {
                    batch = (CommandBatch) manager.pendingListeners.get(manager.pendingListeners.size() - 1);
                    manager.batches.add(batch);
                    for (UndoManager.BatchCompletionListener listener : batch.listeners) {
                        listener.onBatchComplete(false, batch);
                    }
                    manager.pendingListeners.remove(batch);
                }

                // These refreshes run even when there was nothing to redo.
                editor.bottomController.refresh();
                editor.editingPanel.buttonAdapter.loadTools();
                editor.bottomPicker.refresh();
            }
            break;
            case R.id.upper_editing_rotation: {
                // Flips the requested orientation: landscape becomes portrait, anything else
                // becomes landscape.
                editor.setRequestedOrientation(EditorUtils.isLandscape(
                        editor) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            break;
            case R.id.upper_editing_aspect: {
                View aspectButton = editor.findViewById(R.id.upper_editing_aspect);
                EditorControlHost host = new EditorControlHost(3, this);
                AspectRatioPicker picker = new AspectRatioPicker(aspectButton, host);
                Rect rect = EditorUtils.getViewRect(aspectButton);
                View content = ((LayoutInflater) picker.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.aspect_ratio_layout, null);
                RecyclerView recycler = content.findViewById(R.id.aspect_ratio_recycler);
                recycler.setLayoutManager(new LinearLayoutManager(picker.context, LinearLayoutManager.HORIZONTAL, false));
                AspectRatioPicker.AspectRatioAdapter adapter = picker.new AspectRatioAdapter();
                ArrayList<AspectRatioPicker.AspectRatioItem> list = new ArrayList<>();
                // Items are listed in display order; the number is an id separate from position,
                // so "4:5" carries 4 but is shown third.
                list.add(new AspectRatioPicker.AspectRatioItem("16:9", 1));
                list.add(new AspectRatioPicker.AspectRatioItem("9:16", 2));
                list.add(new AspectRatioPicker.AspectRatioItem("4:5", 4));
                list.add(new AspectRatioPicker.AspectRatioItem("1:1", 3));
                list.add(new AspectRatioPicker.AspectRatioItem("4:3", 6));
                list.add(new AspectRatioPicker.AspectRatioItem("2:3", 5));
                // The adapter's list is replaced and announced before the adapter is attached to
                // the recycler.
                adapter.items.clear();
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
                recycler.setAdapter(adapter);
                picker.popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                picker.popupWindow.setElevation(10.0F);
                picker.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int itemSize = (int) picker.context.getResources().getDimension(R.dimen.aspect_item);
                // Show the picker centred vertically on the top edge of the aspect button
                picker.popupWindow.showAtLocation(picker.anchorView, Gravity.NO_GRAVITY, 0, rect.top - itemSize / 2);
            }
            break;
            case R.id.upper_editing_holder_selection_btn: {
                if (VEEditorActivity.isPlaying) {
                    editor.playButton.performClick();
                }

                // The new state is the inverse of the button's current one; the tint follows it,
                // blue for on and white for off.
                boolean selecting = !editor.selectionButton.on;
                editor.selectionButton.setOnOff(selecting);
                editor.selectionButton.setImageTintList(ColorStateList.valueOf(editor.getResources().getColor(selecting ?
                        R.color.theme_blue : R.color.white)));
                TrackEditor manager = editor.timelineManager;
                if (selecting) {
                    boolean found = false;
                    Clip best = null;
                    // Starting at MAX_VALUE lets the first matching clip win; later clips replace
                    // it only on a strictly smaller yOffset, so ties keep the earlier clip.
                    int bestYOffset = Integer.MAX_VALUE;
                    // Pick the clip under the playhead on the topmost track
                    for (VEElementBase track : manager.tracks) {
                        for (Track item : track.items) {
                            for (Clip clip : item.pieces) {
                                // The test is inclusive at both ends: with baseTime 100, inPoint
                                // 20 and positionTime 300, frames 120 through 320 match.
                                if (EditorUtils.currentFrame >= clip.baseTime + clip.inPoint && EditorUtils.currentFrame <= clip.inPoint + clip.positionTime) {
                                    if (track.yOffset < bestYOffset) {
                                        bestYOffset = track.yOffset;
                                        best = clip;
                                    }
                                }
                            }
                        }
                    }

                    // Otherwise fall back to a clip on a locked track and move the playhead to it
                    if (best == null) {
                        // Takes the first clip of the first locked track in list order; the label
                        // lets one break leave all three loops, and found marks that this fallback
                        // was used.
                        lockedTracks:
                        for (VEElementBase track : manager.tracks) {
                            if (track.locked) {
                                for (Track item : track.items) {
                                    for (Clip clip : item.pieces) {
                                        best = clip;
                                        found = true;
                                        break lockedTracks;
                                    }
                                }
                            }
                        }
                    }

                    if (best != null) {
                        manager.setSelectedClip(best);

                        // Only a fallback clip moves the playhead, to one frame past the clip's
                        // start: inPoint 20 and baseTime 100 give frame 121, and the timeline is
                        // scrolled so that frame sits at the middle of the wave view.
                        if (found) {
                            EditorUtils.currentFrame = best.inPoint + best.baseTime + 1;
                            manager.scrollTo((int) (EditorUtils.currentFrame * manager.pixelsPerFrame - manager.waveView.getWidth() / 2));
                            ((VEEditorActivity.EditorListener) manager.editorCallback).onSeekRequested((int) EditorUtils.currentFrame);
                        }
                    }
                    // Redrawn whether or not a clip was selected.
                    manager.waveView.invalidate();

                    // When no clip exists at all, the button goes back to white and off, undoing
                    // the toggle made above.
                    if (best == null) {
                        editor.selectionButton.setImageTintList(ColorStateList.valueOf(editor.getResources().getColor(R.color.white)));
                        editor.selectionButton.setOnOff(false);
                    }
                } else {
                    manager.clearSelection();
                    editor.editingPanel.buttonAdapter.loadTools();
                }

                // After either branch, tool selection goes back to index 0 in both the panel and
                // its adapter.
                editor.bottomController.refresh();
                editor.editingPanel.selectedTool = 0;
                editor.editingPanel.buttonAdapter.setSelectedTool(0);
            }
            break;
            default:
                return;
        }
    }
}
