/*
 * Holds the editor's list of tracks and keeps three things in step with it: the WaveView that
 * draws the clips, one TrackController view per track, and the native engine reached through
 * VENativeHelper. The add methods create a track or clip, optionally place it, redraw, and may
 * record a history command holding null and a clone of the new item. historyListener replays a
 * finished batch in either direction. Clip edits reported by the tracks come back through
 * EditListener and leave as RenderCommands queued on the render view. Lookups walk tracks, then
 * their Track pieces, then each piece's clips, and return null when no id matches; the selected
 * clip is the one whose reversed flag is set.
 */
package com.velnorel.videoelements;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import app.editor.text.Clip;
import app.editor.text.Track;
import app.editor.text.TextTrack;
import com.velnorel.videoelements.timespace.VETimeLine;
import com.velnorel.videoelements.utils.OutputSurfaceTexture;
import util.EditorUtils;
import app.editor.EditorElement;
import app.billing.ClipComparator;
import app.trackcontrol.TrackController;
import app.trackcontrol.WaveView;
import util.solver.ReplayCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class TrackEditor {
	/**
	 * Most uses in this class cast the callback to VEEditorActivity.EditorListener, so the editor
	 * relies on that implementation rather than on this interface alone.
	 */
	public interface EditorCallback {
		void onOverlayChanged();
		void setHasSelection(boolean userTapped);
		void onSeekRequested(int frame);
		PremiumWarning getPremiumWarning();
		void refreshClips();
		void onPlaybackPaused();
	}
	public WaveView waveView;
	public FrameLayout trackControllerHolder;
	public VETimeLine timeLine;
	/**
	 * Every track, video and audio, in insertion order; display order comes from each track's row,
	 * not from the list position. The list is handed to the WaveView at construction for drawing.
	 */
	public ArrayList<VEElementBase> tracks = new ArrayList<>();
	/**
	 * The first video track created; video and image clips go here when no target track is given.
	 */
	public TimelineTrack2 mainTrack;
	/**
	 * Set by addAudioTrack when asked to select; the default target for audio clips.
	 */
	public TimelineTrack selectedTrack;

	public EditorCallback editorCallback;
	public VideoRenderView editorView;
	public Activity activityContext;
	public Activity activity;
	/**
	 * Pixels per frame at the default scale, 1000 / fps * 0.15, so 30 fps gives 5 pixels per
	 * frame; seekToClip uses it to turn a frame into a scroll offset.
	 */
	public float pixelsPerFrame;
	public boolean seeking = false;
	public UndoManager historyManager;
	public boolean isPremiumUser;
	public InvalidateTask invalidateTask = new InvalidateTask(this);

	/**
	 * Passed to every track created here, so clip edits on any track come back through these
	 * methods.
	 */
	public VEElementBase.ElementHost clipListener = new EditListener();

	/**
	 * Each render-bound method builds a RenderCommand with a type code and the clip's ids, mapped
	 * the same way throughout: itemId from timelineId, trackId from pieceId and clipId from
	 * trackIndex. onEffectChanged and onValueChanged also request a render; the other queued
	 * commands wait for the next one.
	 */
	public final class EditListener implements VEElementBase.ElementHost {
		public final TrackEditor trackEditor = TrackEditor.this;

		@Override
		public final Clip findClipById(int id) {
			return TrackEditor.this.findClipById(id);
		}

		@Override
		public final void onPieceAdded(int timelineId, int pieceId, int clipId) {
			VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
			command.type = 1;
			command.itemId = timelineId;
			command.trackId = pieceId;
			command.clipId = clipId;
			TrackEditor.this.editorView.queueCommand(command);
		}

		@Override
		public final void onEffectChanged(Clip clip, int x, int y) {
			VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
			command.type = 2;
			command.itemId = clip.timelineId;
			command.trackId = clip.pieceId;
			command.clipId = clip.trackIndex;
			command.floatArgA = x;
			command.floatArgB = y;
			TrackEditor.this.editorView.queueCommand(command);
			TrackEditor.this.editorView.requestRender();
		}

		@Override
		public final void onValueChanged(Clip clip, int horizontal, int vertical) {
			VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
			command.type = 8;
			command.itemId = clip.timelineId;
			command.trackId = clip.pieceId;
			command.clipId = clip.trackIndex;
			command.floatArgA = horizontal;
			command.floatArgB = vertical;
			TrackEditor.this.editorView.queueCommand(command);
			TrackEditor.this.editorView.requestRender();
			TrackEditor.this.editorCallback.getClass();
		}

		@Override
		public final void updateMaskTexture(Clip clip, int id, byte[] data) {
			VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
			command.type = 7;
			command.itemId = clip.timelineId;
			command.trackId = clip.pieceId;
			command.clipId = clip.trackIndex;
			// The mask id rides in the float slot and the bytes in data.
			command.floatArgA = id;
			command.data = data;
			TrackEditor.this.editorView.queueCommand(command);
		}

		@Override
		public final Clip findAdjacentClip(Clip item, boolean toRight) {
			VEElementBase timelineTrack = findTrackById(item.timelineId);
			for (Track trackPiece : timelineTrack.items) {
				for (Clip element : trackPiece.pieces) {
					if (element.trackIndex == item.trackIndex)
						continue;
					if (toRight) {
						if (element.inPoint + element.baseTime == item.inPoint + item.positionTime)
							return element;
					} else {
						if (element.inPoint + element.positionTime == item.inPoint + item.baseTime)
							return element;
					}
				}
			}
			return null;
		}

		@Override
		public final void notifyTransitionChanged(Clip item, String text, long delay, int limit) {
			VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
			command.type = 5;
			command.itemId = item.timelineId;
			command.trackId = item.pieceId;
			command.clipId = item.trackIndex;
			command.stringArg = text;
			command.longArg = delay;
			command.floatArgA = limit;
			TrackEditor.this.editorView.queueCommand(command);
		}
	}
	/**
	 * Handles the wave view's selection, scroll-end and seek events for this editor.
	 */
	public TimelineCallback timelineCallback = new TimelineCallback(this);
	public TrackController.TrackHost surfaceListener = new TrackHostImpl(this);

	/**
	 * Runs when the UndoManager finishes a batch, and val picks the direction. Where a command
	 * holds two snapshots, true applies arg1 and false applies arg2. Where it holds one, true and
	 * false take opposite actions, one removing what the other restores.
	 */
	public UndoManager.BatchCompletionListener historyListener = new UndoManager.BatchCompletionListener() {
		@Override
		public final void onBatchComplete(boolean val, CommandBatch batch) {
			((VEEditorActivity.EditorListener) editorCallback).onPlaybackPaused();
			((VEEditorActivity.EditorListener) editorCallback).setHasSelection(false);
			// The clip to seek to once the batch is applied; cases that leave it null do not move
			// the playhead.
			Clip modifiedClip = null;

			try {
				// batchId passes through ReplayCase.of before dispatch. Ids without a case
				// only get the refresh below.
				switch (ReplayCase.of(batch.batchId)) {
				// Track-creation batches, whose commands carry the created track in arg2. true
				// removes it; false inserts a clone, so the snapshot kept in history is not the
				// object insertTrack rewires and can be replayed again.
				case 1:
					for (CommandBatch.BatchCommand command1 : batch.commands) {
						if (command1.type == 2) {
							VEElementBase addedTrack = (VEElementBase) command1.arg2;
							if (val) {
								// Tracks below the removed one move up a row first: removing row 1
								// from rows 0, 1 and 2 leaves the old row 2 at row 1. The row
								// compared is the snapshot's.
								for (VEElementBase track : tracks) {
									if (track.row > addedTrack.row) {
										track.row--;
										track.updateLayout();
									}
								}

								// The live track is found by editorId, then its controller view,
								// its native track and its list entry are removed, in that order.
								VEElementBase track = findTrackById(addedTrack.editorId);
								track.container.removeView(track.timeline.root);
								VENativeHelper.removeTrack(track.editorId);
								tracks.remove(track);
							} else {
								insertTrack(TrackEditor.this, addedTrack.clone());
								if (addedTrack.items.size() > 0 && addedTrack.items.get(0).pieces.size() > 0) {
									modifiedClip = addedTrack.items.get(0).pieces.get(0);
								}
							}
						}
					}
					break;
				// Track-removal batches, the mirror of case 1: the removed track is in arg1, true
				// reinserts a clone of it and false removes it again with the same row shift.
				case 2:
					for (CommandBatch.BatchCommand command2 : batch.commands) {
						if (ReplayCase.of(command2.type) != 2) {
							continue;
						}

						VEElementBase removedTrack = (VEElementBase) command2.arg1;
						if (val) {
							insertTrack(TrackEditor.this, removedTrack.clone());
							if (removedTrack.items.size() > 0 && removedTrack.items.get(0).pieces.size() > 0) {
								modifiedClip = removedTrack.items.get(0).pieces.get(0);
							}
							continue;
						}

						for (VEElementBase track : tracks) {
							if (track.row > removedTrack.row) {
								track.row--;
								track.updateLayout();
							}
						}

						VEElementBase track = findTrackById(removedTrack.editorId);
						track.container.removeView(track.timeline.root);
						VENativeHelper.removeTrack(track.editorId);
						tracks.remove(track);
						waveView.invalidate();
					}
					break;
				// Piece-level commands carrying a Track in arg2. true removes the live piece with
				// the same index from its track, if one exists. false clones the snapshot and
				// points the copy's timeline, and every clip's owner and track, at the live parent
				// and the copy before adding it, so the restored clips refer to live objects.
				case 3:
					for (CommandBatch.BatchCommand command6 : batch.commands) {
						Track piece = (Track) command6.arg2;
						if (val) {
							Track existing = findClipByPieceId(piece.index);
							if (existing != null) {
								existing.timeline.removeElement(existing);
							}
						} else {
							VEElementBase parent = findTrackById(piece.ownerId);
							Track copy = piece.clone();
							copy.timeline = parent;
							for (Clip element : copy.pieces) {
								element.owner = parent;
								element.track = copy;
							}

							parent.addElement(copy);
							if (copy.pieces.size() > 0) {
								modifiedClip = copy.pieces.get(0);
							}
						}
					}
					break;
				// Type 6 commands carry a clip in arg1: true restores it into the piece found by
				// its pieceId, false removes the live clip with that id. Type 9 commands sync a
				// clip's timing from arg1 or arg2, and other types are ignored.
				case 6:
					int index;
					for (CommandBatch.BatchCommand value10 : batch.commands) {
						index = ReplayCase.of(value10.type);
						if (index != 6) {
							if (index == 9) {
								Clip clip;
								if (val) {
									clip = (Clip) value10.arg1;
								} else {
									clip = (Clip) value10.arg2;
								}

								syncClip(clip);
							}
						} else {
							Clip clip = (Clip) value10.arg1;
							if (val) {
								Track clipTrackPiece = findClipByPieceId(clip.pieceId);
								if (clipTrackPiece != null) {
									Log.d("WLOS", "WHY");
									clipTrackPiece.restorePiece(clip);
									modifiedClip = clip;
								}
							} else {
								// Clip ids are matched against trackIndex, and the found clip
								// becomes the seek target before it is removed.
								modifiedClip = findClipById(clip.trackIndex);
								modifiedClip.track.removePiece(modifiedClip, true, false);
							}
						}
					}
					break;
				case 7:
					// When val is false the commands run last to first. The second reverse at the
					// end (or in the catch below, when a command throws) restores the stored order,
					// so the next replay of this batch sees the original sequence.
					if (!val) {
						Collections.reverse(batch.commands);
					}

					Iterator iterator1 = batch.commands.iterator();

					while (iterator1.hasNext()) {
						CommandBatch.BatchCommand command12 = (CommandBatch.BatchCommand) iterator1.next();
						switch (ReplayCase.of(command12.type)) {
						// Types 3 and 4 mirror each other: 3 holds an added piece in arg2 and 4 a
						// removed piece in arg1, so one val removes what the other restores.
						// Restores add a clone of the snapshot rather than the snapshot itself.
						case 3: {
							Track piece = (Track) command12.arg2;
							if (val) {
								Track existing = findClipByPieceId(piece.index);
								existing.timeline.removeElement(existing);
							} else {
								VEElementBase parent = findTrackById(piece.ownerId);
								parent.addElement(piece.clone());
							}
							break;
						}
						case 4: {
							Track piece = (Track) command12.arg1;
							if (val) {
								VEElementBase parent = piece.timeline;
								parent.addElement(piece.clone());
							} else {
								Track existing = findClipByPieceId(piece.index);
								existing.timeline.removeElement(existing);
							}
							break;
						}
						// Types 5 and 6 do the same for single clips: 5 holds an added clip in
						// arg2 and 6 a removed one in arg1. Restores put a clone into the piece
						// found by pieceId.
						case 5: {
							Clip clip = (Clip) command12.arg2;
							if (val) {
								clip = findClipById(clip.trackIndex);
								clip.track.removePiece(clip, false, false);
							} else {
								findClipByPieceId(clip.pieceId).restorePiece(clip.clone());
								modifiedClip = clip;
							}
							break;
						}
						case 6: {
							Clip clip = (Clip) command12.arg1;
							if (val) {
								findClipByPieceId(clip.pieceId).restorePiece(clip.clone());
							} else {
								clip = findClipById(clip.trackIndex);
								clip.track.removePiece(clip, false, false);
							}
							break;
						}
						case 9:
							Clip clip = null;
							if (val) {
								clip = (Clip) command12.arg1;
							} else {
								clip = (Clip) command12.arg2;
							}

							syncClip(clip);
						}
					}

					if (!val) {
						Collections.reverse(batch.commands);
					}
					break;
				// Text property edits: the settings' height field holds the text clip's id, and
				// updateProperty receives val together with both snapshots to choose from.
				case 8:
					Iterator iterator2 = batch.commands.iterator();

					while (iterator2.hasNext()) {
						CommandBatch.BatchCommand value10 = (CommandBatch.BatchCommand) iterator2.next();
						if (value10.type == 9) {
							UndoManager.ExportSettings export = (UndoManager.ExportSettings) value10.arg1;
							TextTrack.TextPiece textPiece = (TextTrack.TextPiece) findClipById(export.height);
							textPiece.updateProperty(val, value10.arg1, value10.arg2);
						}
					}
					break;
				// Same commands as case 6, but no seek target is recorded, so the playhead stays
				// put.
				case 9:
					for (CommandBatch.BatchCommand obj14 : batch.commands) {
						int commandType = ReplayCase.of(obj14.type);
						if (commandType != 6) {
							if (commandType == 9) {
								Object object;
								if (val) {
									object = (Clip) obj14.arg1;
								} else {
									object = (Clip) obj14.arg2;
								}

								syncClip((Clip) object);
							}
						} else {
							Clip clip = (Clip) obj14.arg1;
							if (val) {
								findClipByPieceId(clip.pieceId).restorePiece(clip);
							} else {
								clip = findClipById(clip.trackIndex);
								clip.track.removePiece(clip, true, false);
							}
						}
					}
					break;
				// Type 5 commands hold an added clip in arg2: true removes the live clip, and
				// false restores the snapshot and seeks to it. Type 9 commands sync timing, and
				// with true the synced arg1 snapshot becomes the seek target.
				case 10:
					for (CommandBatch.BatchCommand value11 : batch.commands) {
						int commandType = ReplayCase.of(value11.type);
						if (commandType != 5) {
							if (commandType == 9) {
								if (val) {
									modifiedClip = (Clip) value11.arg1;
									syncClip(modifiedClip);
								} else {
									Clip clip = (Clip) value11.arg2;
									syncClip(clip);
								}
							}
						} else {
							Clip clip = (Clip) value11.arg2;
							if (val) {
								Clip existing = findClipById(clip.trackIndex);
								existing.track.removePiece(existing, false, false);
							} else {
								findClipByPieceId(clip.pieceId).restorePiece(clip);
								modifiedClip = clip;
							}
						}
					}
					break;
				// Extends case 10 with types 12 and 13, which swap media on the clip named by the
				// settings' height field, using its title. The boolean given to swapWith is true
				// for 12 and false for 13, and a missing clip is skipped.
				case 11:
					for (CommandBatch.BatchCommand value11 : batch.commands) {
						int commandType = ReplayCase.of(value11.type);
						if (commandType != 5) {
							if (commandType != 9) {
								if (commandType != 12) {
									if (commandType == 13) {
										Object obj19;
										if (val) {
											obj19 = value11.arg1;
										} else {
											obj19 = value11.arg2;
										}

										UndoManager.ExportSettings settings7 = (UndoManager.ExportSettings) obj19;
										Clip existing = findClipById(settings7.height);
										if (existing != null) {
											existing.swapWith(settings7.title, false, false);
										}
									}
								} else {
									Object obj18;
									if (val) {
										obj18 = value11.arg1;
									} else {
										obj18 = value11.arg2;
									}

									UndoManager.ExportSettings settings7 = (UndoManager.ExportSettings) obj18;
									Clip existing = findClipById(settings7.height);
									if (existing != null) {
										existing.swapWith(settings7.title, true, false);
									}
								}
							} else if (val) {
								modifiedClip = (Clip) value11.arg1;
								syncClip(modifiedClip);
							} else {
								Clip clip = (Clip) value11.arg2;
								syncClip(clip);
							}
						} else {
							Clip clip = (Clip) value11.arg2;
							if (val) {
								Clip existing = findClipById(clip.trackIndex);
								existing.track.removePiece(existing, false, false);
							} else {
								findClipByPieceId(clip.pieceId).restorePiece(clip);
								modifiedClip = clip;
							}
						}
					}
					break;
				// Both directions call swapWith with true and the snapshot's mediaPathIn; only the
				// snapshot source differs, arg1 for true and arg2 for false.
				case 12:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 13) {
							Clip clip;
							if (val) {
								clip = (Clip) command12.arg1;
								Clip existing = findClipById(clip.trackIndex);
								existing.swapWith(clip.mediaPathIn, true, false);
							} else {
								clip = (Clip) command12.arg2;
								Clip existing = findClipById(clip.trackIndex);
								existing.swapWith(clip.mediaPathIn, true, false);
							}
						}
					}
					break;
				// As case 12 but with mediaPathOut and false, the same pair of swapWith calls
				// syncClip makes for locked tracks.
				case 13:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 14) {
							Clip clip;
							if (val) {
								clip = (Clip) command12.arg1;
								Clip item = findClipById(clip.trackIndex);
								item.swapWith(clip.mediaPathOut, false, false);
							} else {
								clip = (Clip) command12.arg2;
								Clip item = findClipById(clip.trackIndex);
								item.swapWith(clip.mediaPathOut, false, false);
							}
						}
					}
					break;
				// Cases 14, 15 and 16 run the same code for command types 15, 16 and 17:
				// setTransition with the settings' bitRate and title on the clip named by the
				// height field, which also becomes the seek target.
				case 14:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 15) {
							Object obj20;
							if (val) {
								obj20 = command12.arg1;
							} else {
								obj20 = command12.arg2;
							}

							UndoManager.ExportSettings settings = (UndoManager.ExportSettings) obj20;
							modifiedClip = findClipById(settings.height);
							if (modifiedClip != null) {
								modifiedClip.setTransition(settings.bitRate, settings.title, false);
							}
						}
					}
					break;
				case 15:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 16) {
							Object obj21;
							if (val) {
								obj21 = command12.arg1;
							} else {
								obj21 = command12.arg2;
							}

							UndoManager.ExportSettings settings = (UndoManager.ExportSettings) obj21;
							modifiedClip = findClipById(settings.height);
							if (modifiedClip != null) {
								modifiedClip.setTransition(settings.bitRate, settings.title, false);
							}
						}
					}
					break;
				case 16:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 17) {
							Object obj22;
							if (val) {
								obj22 = command12.arg1;
							} else {
								obj22 = command12.arg2;
							}

							UndoManager.ExportSettings settings = (UndoManager.ExportSettings) obj22;
							modifiedClip = findClipById(settings.height);
							if (modifiedClip != null) {
								modifiedClip.setTransition(settings.bitRate, settings.title, false);
							}
						}
					}
					break;
				// Cases 17 and 19 set the top and bottom label text from the settings' title; no
				// seek follows.
				case 17:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 18) {
							Object obj23;
							if (val) {
								obj23 = command12.arg1;
							} else {
								obj23 = command12.arg2;
							}

							UndoManager.ExportSettings settings = (UndoManager.ExportSettings) obj23;
							Clip clip = findClipById(settings.height);
							if (clip != null) {
								clip.setLabelTop(settings.title, false);
							}
						}
					}
					break;
				case 19:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 20) {
							Object obj23;
							if (val) {
								obj23 = command12.arg1;
							} else {
								obj23 = command12.arg2;
							}

							UndoManager.ExportSettings settings = (UndoManager.ExportSettings) obj23;
							Clip clip = findClipById(settings.height);
							if (clip != null) {
								clip.setLabelBottom(settings.title, false);
							}
						}
					}
					break;
				// The live clip's transitionIn is replaced by a clone of the snapshot's, then
				// dispatchAll runs on it; case 21 does the same for transitionOut with publishAll.
				case 20:
					for (CommandBatch.BatchCommand value11 : batch.commands) {
						int commandType = ReplayCase.of(value11.type);
						if (commandType == 20) {
							if (val) {
								Clip clip = (Clip) value11.arg1;
								Clip existing = findClipById(clip.trackIndex);
								existing.transitionIn = clip.transitionIn.clone();
								existing.transitionIn.dispatchAll();
							} else {
								Clip clip = (Clip) value11.arg2;
								Clip existing = findClipById(clip.trackIndex);
								existing.transitionIn = clip.transitionIn.clone();
								existing.transitionIn.dispatchAll();
							}
						}
					}
					break;
				case 21:
					for (CommandBatch.BatchCommand value11 : batch.commands) {
						int commandType = ReplayCase.of(value11.type);
						if (commandType == 21) {
							if (val) {
								Clip clip = (Clip) value11.arg1;
								Clip existing = findClipById(clip.trackIndex);
								existing.transitionOut = clip.transitionOut.clone();
								existing.transitionOut.publishAll();
							} else {
								Clip clip = (Clip) value11.arg2;
								Clip existing = findClipById(clip.trackIndex);
								existing.transitionOut = clip.transitionOut.clone();
								existing.transitionOut.publishAll();
							}
						}
					}
					break;
				// Track-level settings use the width field as the track's editorId, and mute comes
				// from enabled.
				case 22:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 23) {
							Object obj;
							if (val) {
								obj = command12.arg1;
							} else {
								obj = command12.arg2;
							}

							UndoManager.ExportSettings info = (UndoManager.ExportSettings) obj;
							VEElementBase track = findTrackById(info.width);
							if (track != null) {
								track = findTrackById(info.width);
								boolean muted = info.enabled;
								track.setMuted(muted);
							}
						}
					}
					break;
				// Track volume comes from bitRate and is set on both the track object and the
				// native track.
				case 23:
					for (CommandBatch.BatchCommand value11 : batch.commands) {
						if (value11.type == 24) {
							if (val) {
								UndoManager.ExportSettings settings8 = (UndoManager.ExportSettings) value11.arg1;
								VEElementBase track = findTrackById(settings8.width);
								if (track != null) {
									track = findTrackById(settings8.width);
									track.volume = settings8.bitRate;
									VENativeHelper.setVolume(track.editorId, track.volume);
								}
							} else {
								UndoManager.ExportSettings settings8 = (UndoManager.ExportSettings) value11.arg2;
								VEElementBase track = findTrackById(settings8.width);
								if (track != null) {
									track = findTrackById(settings8.width);
									track.volume = settings8.bitRate;
									VENativeHelper.setVolume(track.editorId, track.volume);
								}
							}
						}
					}
					break;
				// Speed commands read the ratio narrowed to float; type 9 entries in the same
				// batch sync timing.
				case 24:
					for (CommandBatch.BatchCommand value11 : batch.commands) {
						int commandType = ReplayCase.of(value11.type);
						if (commandType == 9) {
							Clip clip;
							if (val) {
								clip = (Clip) value11.arg1;
							} else {
								clip = (Clip) value11.arg2;
							}

							syncClip(clip);
						} else if (commandType == 24) {
							UndoManager.ExportSettings settings9;
							if (val) {
								settings9 = (UndoManager.ExportSettings) value11.arg1;
								if (findClipById(settings9.height) != null) {
									Clip existing = findClipById(settings9.height);
									existing.setSpeed((float) settings9.ratio, false);
								}
							} else {
								settings9 = (UndoManager.ExportSettings) value11.arg2;
								if (findClipById(settings9.height) != null) {
									Clip existing = findClipById(settings9.height);
									existing.setSpeed((float) settings9.ratio, false);
								}
							}
						}
					}
					break;
				// Cases 26 and 27 set a clip's volume from bitRate and its mute from enabled, each
				// sent to the native engine with the clip's three ids.
				case 26:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 27) {
							Object obj26;
							if (val) {
								obj26 = command12.arg1;
							} else {
								obj26 = command12.arg2;
							}

							UndoManager.ExportSettings settings = (UndoManager.ExportSettings) obj26;
							if (findClipById(settings.height) != null) {
								Clip clip = findClipById(settings.height);
								clip.volume = settings.bitRate;
								VENativeHelper.setClipVolume(clip.timelineId, clip.pieceId, clip.trackIndex,
										clip.volume);
							}
						}
					}
					break;
				case 27:
					for (CommandBatch.BatchCommand command12 : batch.commands) {
						if (command12.type == 28) {
							Object obj27;
							if (val) {
								obj27 = command12.arg1;
							} else {
								obj27 = command12.arg2;
							}

							UndoManager.ExportSettings settings = (UndoManager.ExportSettings) obj27;
							if (findClipById(settings.height) != null) {
								Clip clip = findClipById(settings.height);
								clip.muted = settings.enabled;
								VENativeHelper.setClipMute(clip.timelineId, clip.pieceId, clip.trackIndex, clip.muted);
							}
						}
					}
					break;
				default:
					break;
				}
			} catch (NullPointerException ex) {
				// A null lookup anywhere in the batch ends up here. Commands already applied stay
				// applied, and the refresh and seek below still show them.
				ex.printStackTrace();
				// Only case 7 reverses the command list, so only its batches are reversed back
				// here.
				if (!val && ReplayCase.of(batch.batchId) == 7) {
					Collections.reverse(batch.commands);
				}
			}

			((VEEditorActivity.EditorListener) editorCallback).onOverlayChanged();
			// clearSelection drops any selection before the seek.
			waveView.invalidate();
			((VEEditorActivity.EditorListener) editorCallback).activity.bottomController.refresh();
			clearSelection();
			// A batch that set no clip, such as removing a track, or whose clip lookup failed,
			// leaves the playhead where it is.
			if (modifiedClip != null) {
				seekToClip(modifiedClip);
			}
		}
	};

	/**
	 * Registers historyListener with the shared UndoManager, builds the WaveView inside the wave
	 * holder, and finds the controller holder and time line in the activity layout, so the
	 * activity's content view must already contain those ids.
	 */
	public TrackEditor(Activity activity, VideoRenderView editorView, VEEditorActivity.EditorListener callback,
			boolean addDefaultTracks) {
		this.activity = activity;
		activityContext = activity;
		this.editorView = editorView;
		editorCallback = callback;
		historyManager = UndoManager.getInstance();
		historyManager.listeners.add(historyListener);
		FrameLayout waveHolder = (FrameLayout) activity.findViewById(R.id.track_wave_holder);
		trackControllerHolder = (FrameLayout) activity.findViewById(R.id.track_controller_holder);
		timeLine = (VETimeLine) activity.findViewById(R.id.time_line);
		waveView = new WaveView(activityContext, tracks, timelineCallback);
		waveView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		waveHolder.addView(waveView);
		int fps = VideoRenderView.FRAME_RATE;
		pixelsPerFrame = 1000.0F / fps * 0.15F;
		// View.post defers the scroll setup to the UI message queue, so it runs after construction
		// has finished.
		waveView.post(new ScrollOffsetTask(this));
		activity.findViewById(R.id.time_pointer_line).bringToFront();
		// Traced on an empty list: the locked video track takes row 0, the second video track then
		// takes row 0 and pushes the first to row 1, and the audio track takes row 2. The shared
		// history and pending listeners are cleared after, so the editor starts with nothing to
		// undo.
		if (addDefaultTracks) {
			addVideoTrack(true, false);
			addVideoTrack(false, false);
			addAudioTrack(true, false);
			historyManager.batches.clear();
			historyManager.pendingListeners.clear();
		}
	}

	/**
	 * Puts a track snapshot back. It registers the track with the native engine, gives it a new
	 * controller view scaled like the wave view and reapplies its volume and mute. Every track at
	 * or below its row is pushed down one, so inserting at row 1 moves rows 1 and 2 to 2 and 3.
	 */
	public static void insertTrack(TrackEditor trackEditor, VEElementBase track) {
		VENativeHelper.addTrack(track.editorId, track.trackId);
		track.timeline = new TrackController(trackEditor.activityContext, trackEditor.surfaceListener, track.editorId,
				track.trackId);
		trackEditor.trackControllerHolder.addView(track.timeline.root);
		trackEditor.trackControllerHolder.requestLayout();
		track.timeline.scale = trackEditor.waveView.scaleFactorY;
		track.timeline.updateLayout();
		// The restored track keeps the volume and mute it was removed with.
		VENativeHelper.setVolume(track.editorId, track.volume);
		track.setMuted(track.muted);

		for (VEElementBase existingTrack : trackEditor.tracks) {
			if (existingTrack.row >= track.row) {
				int currentIndex = existingTrack.row;
				existingTrack.row = currentIndex + 1;
			}
		}

		// The saved pieces are taken out and re-added one by one through addElement, each pointed
		// at this track, after the track has joined the list.
		ArrayList<Track> clipPieces = track.items;
		track.items = new ArrayList<>();
		trackEditor.tracks.add(track);
		int clipCount = clipPieces.size();

		int i;

		for (i = 0; i < clipCount; ++i) {
			Track piece = clipPieces.get(i);
			piece.timeline = track;
			track.addElement(piece);
		}

		// Every track lays itself out again because rows may have changed.
		for (VEElementBase systemTrack : trackEditor.tracks) {
			systemTrack.updateLayout();
		}
	}

	/**
	 * With useOpenGl, each SurfaceEntry whose trackId matches a piece's index and has both
	 * textures gets two new texture ids. These are attached to its input and output
	 * SurfaceTextures and reported to the native engine, then every clip is refreshed with direct
	 * GL calls. Otherwise each clip gets a type 10 command followed by a render request.
	 */
	public final void refreshSurfaces(int itemId, int trackId, boolean useOpenGl) {
		Iterator<VEElementBase> iteratorTracks = tracks.iterator();

		while (iteratorTracks.hasNext()) {
			for (Track clipTrackPiece : iteratorTracks.next().items) {
				if (useOpenGl) {
					VideoRenderView.VideoRenderer renderer = editorView.renderer;
					renderer.getClass();
					Log.d("NOPM", " changeSurfaceContext");
					Iterator<VideoRenderView.SurfaceEntry> iterator = renderer.surfaces.iterator();

					while (iterator.hasNext()) {
						VideoRenderView.SurfaceEntry entry = iterator.next();
						if (clipTrackPiece.index == entry.trackId && entry.inputTexture != null
								&& entry.outputTexture != null) {
							// attachToGLContext needs a GL context current on the calling thread
							// and a SurfaceTexture not attached to another context, so this branch
							// must run where the renderer's context is current.
							int inputTextureId = VideoRenderView.VideoRenderer.createTexture();
							int outputTextureId = VideoRenderView.VideoRenderer.createTexture();
							OutputSurfaceTexture surfaceTexture = entry.inputTexture;
							surfaceTexture.textureId = inputTextureId;
							surfaceTexture.surfaceTexture.attachToGLContext(inputTextureId);
							surfaceTexture = entry.outputTexture;
							surfaceTexture.textureId = outputTextureId;
							surfaceTexture.surfaceTexture.attachToGLContext(outputTextureId);
							VENativeHelper.updateTextureId(clipTrackPiece.ownerId, clipTrackPiece.index, inputTextureId,
									outputTextureId);
						}
					}
				}

				for (Clip item : clipTrackPiece.pieces) {
					if (useOpenGl) {
						// setDimensionGL is sent with the same itemId and trackId before every
						// clip.
						VENativeHelper.setDimensionGL(itemId, trackId);
						VENativeHelper.updateClonedPieceGL(item.timelineId, item.pieceId, item.trackIndex);
					} else {
						VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
						command.type = 10;
						command.itemId = item.timelineId;
						command.trackId = item.pieceId;
						command.clipId = item.trackIndex;
						editorView.queueCommand(command);
						editorView.requestRender();
					}
				}
			}
		}
	}

	/**
	 * Track ids come from the global counter EditorUtils.nextId. attachTrack runs before the track
	 * joins the list, so its row equals the current track count and the track goes last.
	 */
	public final TimelineTrack addAudioTrack(boolean selectTrack, boolean addToHistory) {
		TimelineTrack track = new TimelineTrack(activityContext, EditorUtils.nextId++, clipListener,
				trackControllerHolder, surfaceListener);
		if (selectTrack) {
			selectedTrack = track;
			track.selected = true;
		}

		attachTrack(track, 1);
		tracks.add(track);
		waveView.invalidate();
		if (addToHistory) {
			historyManager.addCommand(2, 2, (Object) null, track.clone());
			historyManager.currentBatch = null;
		}

		return track;
	}

	/**
	 * Chooses the new clip's start frame on its owner track. A locked track appends: the start is
	 * the latest end among the other clips, so clips ending at 120 and 300 put it at 300, and an
	 * empty track gives 0. Otherwise it starts at the current frame and slides past overlapping
	 * clips, taken in ClipComparator(1) order. Afterwards the native range is updated and a seek
	 * to the clip's start is requested.
	 */
	public final void placeClip(Track clip) {
		Clip clipToPosition = clip.createPiece();

		long bestPosition;
		if (clipToPosition.owner.locked) {
			bestPosition = 0L;
			Iterator iteratorPiece = clipToPosition.owner.items.iterator();

			while (iteratorPiece.hasNext()) {
				Track pieceGroup = (Track) iteratorPiece.next();
				Iterator iteratorClip = pieceGroup.pieces.iterator();

				while (iteratorClip.hasNext()) {
					Clip item = (Clip) iteratorClip.next();
					if (clipToPosition.trackIndex != item.trackIndex
							&& item.inPoint + item.positionTime > bestPosition) {
						bestPosition = item.inPoint + item.positionTime;
					}
				}
			}
		} else {
			ArrayList clipsForSorting = new ArrayList();
			Iterator clipsIterator = clipToPosition.owner.items.iterator();

			while (clipsIterator.hasNext()) {
				Track pieceForSort = (Track) clipsIterator.next();
				clipsForSorting.addAll(pieceForSort.pieces);
			}

			Collections.sort(clipsForSorting, new ClipComparator(1));
			bestPosition = EditorUtils.currentFrame;
			// maxEnd is the candidate end: the clip's length, positionTime - baseTime, added to
			// the start.
			long maxEnd = clipToPosition.positionTime - clipToPosition.baseTime + bestPosition;
			Iterator sortedClipsIterator = clipsForSorting.iterator();

			while (sortedClipsIterator.hasNext()) {
				Clip sortedClip = (Clip) sortedClipsIterator.next();
				if (sortedClip.trackIndex == clipToPosition.trackIndex) {
					continue;
				}

				long clipStart = sortedClip.inPoint + sortedClip.baseTime;
				long clipEnd = sortedClip.inPoint + sortedClip.positionTime;
				// skip clips that neither start nor end inside the range and do not cover it
				if ((bestPosition > clipStart || maxEnd < clipStart)
						&& (bestPosition > clipEnd || maxEnd < clipEnd)
						&& (bestPosition < clipStart || maxEnd > clipEnd))
					continue;

				// Example: current frame 100 and length 50 give the range 100 to 150. A clip from
				// 120 to 200 starts inside it, so the range moves to 200 to 250, and a later clip
				// from 240 to 260 moves it again to 260 to 310.
				bestPosition = clipEnd;
				maxEnd = clipToPosition.positionTime - clipToPosition.baseTime + bestPosition;
			}
		}

		clipToPosition.inPoint = bestPosition;
		clipToPosition.sourceStart = bestPosition;
		int fps = VideoRenderView.FRAME_RATE;
		// 150 / fps equals pixelsPerFrame, so this is the start's pixel x at default scale: 300
		// frames at 30 fps gives 1500.
		clipToPosition.frameWidth = (int) (150.0F / fps * bestPosition);
		VENativeHelper.updateFrameRange(clipToPosition.timelineId, clipToPosition.pieceId, clipToPosition.trackIndex,
				bestPosition, clipToPosition.playbackOffset, clipToPosition.outPoint);
		((VEEditorActivity.EditorListener) editorCallback)
				.onSeekRequested((int) (clipToPosition.inPoint + clipToPosition.baseTime));
		waveView.invalidate();
	}

	/**
	 * With no target, makes sure there are at least two video tracks, adding one with history if
	 * needed, then uses the first unlocked track at row 0. After such an addition that track is
	 * the new video track. Returns null if createElement fails or no unlocked track sits at row 0;
	 * otherwise the piece is placed when asked, redrawn and recorded.
	 */
	public final Track addTextClip(EditorElement element, boolean placeOnGrid, VEElementBase targetTrack,
			boolean autoPlace) {
		Track pieceToAdd = null;
		if (targetTrack == null) {
			if (getVideoTracks().size() <= 1) {
				addVideoTrack(false, true);
			}

			Iterator iterator = tracks.iterator();

			while (iterator.hasNext()) {
				VEElementBase track = (VEElementBase) iterator.next();
				if (!track.locked && track.row == 0) {
					pieceToAdd = track.createElement(7, element, null, placeOnGrid);
					if (pieceToAdd == null) {
						return null;
					}

					if (autoPlace) {
						placeClip(pieceToAdd);
					}

					waveView.invalidate();
					((VEEditorActivity.EditorListener) editorCallback).refreshClips();
					historyManager.addCommand(4, 4, (Object) null, pieceToAdd.clone());
					historyManager.currentBatch = null;
					return pieceToAdd;
				}
			}
		} else {
			pieceToAdd = targetTrack.createElement(7, element, (String) null, placeOnGrid);
			if (pieceToAdd == null) {
				return null;
			}

			if (autoPlace) {
				placeClip(pieceToAdd);
			}

			waveView.invalidate();
			((VEEditorActivity.EditorListener) editorCallback).refreshClips();
			historyManager.addCommand(4, 4, (Object) null, pieceToAdd.clone());
			historyManager.currentBatch = null;
			return pieceToAdd;
		}

		return null;
	}

	/**
	 * The target falls back to mainTrack and then to a new locked video track added without
	 * history; a null from createElement returns null with nothing recorded.
	 */
	public final Track addVideoClip(String audioPath, boolean placeOnGrid, VEElementBase targetTrack,
			boolean autoPlace) {
		if (targetTrack == null) {
			targetTrack = mainTrack;
		}

		if (targetTrack == null) {
			targetTrack = addVideoTrack(true, false);
		}

		Track pieceToAdd = targetTrack.createElement(5, (EditorElement) null, audioPath, placeOnGrid);
		if (pieceToAdd == null) {
			return null;
		} else {
			if (autoPlace) {
				placeClip(pieceToAdd);
			}

			historyManager.addCommand(4, 4, (Object) null, pieceToAdd.clone());
			historyManager.currentBatch = null;
			((VEEditorActivity.EditorListener) editorCallback).refreshClips();
			waveView.invalidate();
			return pieceToAdd;
		}
	}

	/**
	 * The first video track made becomes mainTrack. attachTrack runs before the track joins the
	 * list, so only the existing tracks are pushed down while the new one takes row 0.
	 */
	public final TimelineTrack2 addVideoTrack(boolean isLocked, boolean addToHistory) {
		TimelineTrack2 videoTrack = new TimelineTrack2(activityContext, EditorUtils.nextId++, clipListener,
				trackControllerHolder, surfaceListener);
		videoTrack.locked = isLocked;
		if (mainTrack == null) {
			mainTrack = videoTrack;
		}

		attachTrack(videoTrack, 2);
		tracks.add(videoTrack);
		waveView.invalidate();
		if (addToHistory) {
			historyManager.addCommand(2, 2, (Object) null, videoTrack.clone());
			historyManager.currentBatch = null;
		}

		return videoTrack;
	}

	/**
	 * Copies a snapshot's timing onto the live clip with the same id. inPoint also becomes
	 * sourceStart and baseTime also playbackOffset, then sizes and pixel position follow and the
	 * native frame range is updated. On a locked owner both media swaps are reapplied. Does
	 * nothing when the id is not found.
	 */
	public final void syncClip(Clip clip) {
		Clip clipInTimeline = findClipById(clip.trackIndex);
		if (clipInTimeline != null) {
			clipInTimeline.sourceStart = clipInTimeline.inPoint = clip.inPoint;
			clipInTimeline.playbackOffset = clipInTimeline.baseTime = clip.baseTime;
			clipInTimeline.setPosition(clip.positionTime);
			// setPosition derives outPoint from a length rounded at a speed change; the snapshot's is exact.
			clipInTimeline.outPoint = clip.outPoint;
			clipInTimeline.frameWidth = clip.frameWidth;
			clipInTimeline.frameHeight = clip.frameHeight;
			clipInTimeline.pixelPosition = clip.pixelPosition;
			VENativeHelper.updateFrameRange(clipInTimeline.timelineId, clipInTimeline.pieceId,
					clipInTimeline.trackIndex, clipInTimeline.sourceStart, clipInTimeline.playbackOffset,
					clipInTimeline.outPoint);
			if (clip.owner.locked) {
				clipInTimeline.swapWith(clip.mediaPathIn, true, false);
				clipInTimeline.swapWith(clip.mediaPathOut, false, false);
			}
		}

	}

	public final void checkClips() {
		Iterator iterator = tracks.iterator();

		while (iterator.hasNext()) {
			VEElementBase track = (VEElementBase) iterator.next();
			Iterator pieceIterator = track.items.iterator();

			while (pieceIterator.hasNext()) {
				Track piece = (Track) pieceIterator.next();
				Iterator clipIterator = piece.pieces.iterator();

				while (clipIterator.hasNext()) {
					Clip clip = (Clip) clipIterator.next();
				}
			}
		}
	}

	/**
	 * Returns the latest clip end, inPoint + positionTime, over all tracks, or 0 when there are no
	 * clips. In milliseconds, 300 frames at 30 fps become 10000.
	 */
	public final long getTotalDuration(boolean inMilliseconds) {
		long totalLength = 0L;
		Iterator trackIterator = tracks.iterator();

		while (trackIterator.hasNext()) {
			VEElementBase track = (VEElementBase) trackIterator.next();
			Iterator pieceIterator = track.items.iterator();

			while (pieceIterator.hasNext()) {
				Track piece = (Track) pieceIterator.next();
				Iterator clipIterator = piece.pieces.iterator();

				while (clipIterator.hasNext()) {
					Clip clip = (Clip) clipIterator.next();
					if (clip.inPoint + clip.positionTime > totalLength) {
						totalLength = clip.inPoint + clip.positionTime;
					}
				}
			}
		}

		if (inMilliseconds) {
			int fps = VideoRenderView.FRAME_RATE;
			return (long) ((float) totalLength / fps * 1000.0F);
		} else {
			return totalLength;
		}
	}

	/**
	 * Clip ids live in trackIndex; the first match in track and piece order is returned, or null.
	 */
	public final Clip findClipById(int clipId) {
		Iterator trackIterator = tracks.iterator();

		while (trackIterator.hasNext()) {
			VEElementBase track = (VEElementBase) trackIterator.next();
			Iterator pieceIterator = track.items.iterator();

			while (pieceIterator.hasNext()) {
				Track clipTrackPiece = (Track) pieceIterator.next();
				Iterator clipIterator = clipTrackPiece.pieces.iterator();

				while (clipIterator.hasNext()) {
					Clip clip;
					if ((clip = (Clip) clipIterator.next()).trackIndex == clipId) {
						return clip;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The reversed flag marks selection, as set by setSelectedClip; returns the first flagged clip
	 * or null.
	 */
	public final Clip getSelectedClip() {
		Iterator trackIterator = tracks.iterator();

		while (trackIterator.hasNext()) {
			VEElementBase track = (VEElementBase) trackIterator.next();
			Iterator pieceIterator = track.items.iterator();

			while (pieceIterator.hasNext()) {
				Track piece = (Track) pieceIterator.next();
				Iterator clipIterator = piece.pieces.iterator();

				while (clipIterator.hasNext()) {
					Clip clip = (Clip) clipIterator.next();
					if (clip.reversed) {
						return clip;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Sets the current frame one past the clip's start and scrolls so that frame sits under the
	 * centre. Start 100, 5 pixels per frame and width 1080 give frame 101 and offset 505 - 540 =
	 * -35, which onSeek turns back into (540 - 35) / 5 = 101 at the same pixels per frame.
	 */
	public final void seekToClip(Clip targetClip) {
		EditorUtils.currentFrame = targetClip.inPoint + targetClip.baseTime + 1L;
		float offset = pixelsPerFrame;
		scrollTo((int) ((float) EditorUtils.currentFrame * offset - (float) (waveView.getWidth() / 2)));
		VENativeHelper.seekTo((int) EditorUtils.currentFrame, 2);
	}

	/**
	 * Video tracks (type 2) go to row 0 and push every listed track down one; other types take row
	 * tracks.size(). Both rules expect the track not to be in the list yet, so callers add it
	 * afterwards.
	 */
	public final void attachTrack(VEElementBase track, int trackType) {
		if (trackType == 2) {
			track.row = 0;
			track.updateLayout();

			for (VEElementBase existingTrack : tracks) {
				int currentRow = existingTrack.row;
				existingTrack.row = currentRow + 1;
				existingTrack.updateLayout();
			}
		} else {
			track.row = tracks.size();
			track.updateLayout();
		}

		track.timeline.scale = waveView.scaleFactorY;
		track.timeline.updateLayout();
	}

	/**
	 * Static accessors that hand outside code the editor's callback, wave view, track list and
	 * clip seek.
	 */
	public static EditorCallback getEditorCallback(TrackEditor editor) {
		return editor.editorCallback;
	}

	public static WaveView getWaveView(TrackEditor editor) {
		return editor.waveView;
	}

	public static ArrayList getTracks(TrackEditor editor) {
		return editor.tracks;
	}

	public static void seekToClipOf(TrackEditor editor, Clip clip) {
		editor.seekToClip(clip);
	}

	/**
	 * The target falls back to selectedTrack, then to a new selected audio track added without
	 * history.
	 */
	public final Track addAudioClip(String text, boolean placeOnGrid, VEElementBase targetTrack,
			boolean autoPlace) {
		if (targetTrack == null) {
			targetTrack = selectedTrack;
		}

		// A project saved without a base audio track gets one, as video and images get a main track.
		if (targetTrack == null) {
			targetTrack = addAudioTrack(true, false);
		}

		Track pieceToAdd = targetTrack.createElement(8, (EditorElement) null, text, placeOnGrid);
		if (pieceToAdd == null) {
			return null;
		} else {
			if (autoPlace) {
				placeClip(pieceToAdd);
			}

			waveView.invalidate();
			((VEEditorActivity.EditorListener) editorCallback).refreshClips();
			historyManager.addCommand(4, 4, (Object) null, pieceToAdd.clone());
			historyManager.currentBatch = null;
			return pieceToAdd;
		}
	}

	/**
	 * Same flow as addVideoClip with element type 6: mainTrack first, else a new locked video
	 * track.
	 */
	public final Track addImageClip(String stickerPath, boolean placeOnGrid, VEElementBase targetTrack,
			boolean autoPlace) {
		if (targetTrack == null) {
			targetTrack = mainTrack;
		}

		if (targetTrack == null) {
			targetTrack = addVideoTrack(true, false);
		}

		Track pieceToAdd = targetTrack.createElement(6, (EditorElement) null, stickerPath, placeOnGrid);
		if (pieceToAdd == null) {
			return null;
		} else {
			if (autoPlace) {
				placeClip(pieceToAdd);
			}

			waveView.invalidate();
			((VEEditorActivity.EditorListener) editorCallback).refreshClips();
			historyManager.addCommand(4, 4, (Object) null, pieceToAdd.clone());
			historyManager.currentBatch = null;
			return pieceToAdd;
		}
	}

	/**
	 * Collects tracks whose trackId is 1 and casts each one to TimelineTrack.
	 */
	public final ArrayList<TimelineTrack> getAudioTracks() {
		ArrayList<TimelineTrack> result = new ArrayList<>();

		for (VEElementBase track : tracks) {
			if (track.trackId == 1) {
				result.add((TimelineTrack) track);
			}
		}

		return result;
	}

	/**
	 * Matches editorId, the id that clips' timelineId and pieces' ownerId refer to; null if
	 * absent.
	 */
	public final VEElementBase findTrackById(int trackId) {
		for (VEElementBase track : tracks) {
			if (trackId == track.editorId) {
				return track;
			}
		}

		return null;
	}

	/**
	 * Returns the Track piece, not a clip, whose index equals the id; clips point to it through
	 * pieceId.
	 */
	public final Track findClipByPieceId(int pieceId) {
		Iterator trackIterator = tracks.iterator();

		while (trackIterator.hasNext()) {
			VEElementBase track = (VEElementBase) trackIterator.next();
			Iterator pieceIterator = track.items.iterator();

			while (pieceIterator.hasNext()) {
				Track piece = (Track) pieceIterator.next();
				if (piece.index == pieceId) {
					return piece;
				}
			}
		}

		return null;
	}

	/**
	 * Collects tracks whose trackId is 2 and casts each one to TimelineTrack2; addTextClip counts
	 * these.
	 */
	public final ArrayList<TimelineTrack2> getVideoTracks() {
		ArrayList<TimelineTrack2> result = new ArrayList<>();

		for (VEElementBase track : tracks) {
			if (track.trackId == 2) {
				result.add((TimelineTrack2) track);
			}
		}

		return result;
	}

	/**
	 * Clears every selection flag and redraws without telling the callback, unlike
	 * setSelectedClip(null).
	 */
	public final void clearSelection() {
		Iterator trackIterator = tracks.iterator();

		while (trackIterator.hasNext()) {
			VEElementBase track = (VEElementBase) trackIterator.next();
			Iterator pieceIterator = track.items.iterator();

			while (pieceIterator.hasNext()) {
				Track piece = (Track) pieceIterator.next();
				Iterator clipIterator = piece.pieces.iterator();

				while (clipIterator.hasNext()) {
					Clip clip = (Clip) clipIterator.next();
					clip.reversed = false;
				}
			}
		}

		waveView.invalidate();
	}

	/**
	 * The offset may not go below minus half the width, so frame 0 can reach the centre line but
	 * not pass it; width 1080 gives a minimum of -540. The wave view and time line get the same
	 * offset.
	 */
	public final void scrollTo(int position) {
		int minPosition = -waveView.getWidth() / 2;
		if (position < minPosition) {
			position = minPosition;
		}

		editorCallback.getClass();
		waveView.setStartOffset(position);
		timeLine.setStartOffset(position);
	}

	/**
	 * Keeps at most one clip flagged: all flags are cleared, then the given clip is flagged and
	 * the callback told whether anything is selected. Passing null deselects everything.
	 */
	public final void setSelectedClip(Clip selectedClip) {
		Iterator trackIterator = tracks.iterator();

		while (trackIterator.hasNext()) {
			VEElementBase track = (VEElementBase) trackIterator.next();
			Iterator pieceIterator = track.items.iterator();

			while (pieceIterator.hasNext()) {
				Track piece = (Track) pieceIterator.next();
				Iterator clipIterator = piece.pieces.iterator();

				while (clipIterator.hasNext()) {
					Clip clip = (Clip) clipIterator.next();
					clip.reversed = false;
				}
			}
		}

		if (selectedClip != null) {
			selectedClip.reversed = true;
			((VEEditorActivity.EditorListener) editorCallback).setHasSelection(true);
		} else {
			((VEEditorActivity.EditorListener) editorCallback).setHasSelection(false);
		}

		waveView.invalidate();
	}
}
