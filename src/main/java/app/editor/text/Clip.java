package app.editor.text;

import android.graphics.Rect;

import app.editor.ClipEffects;
import app.editor.ColorValues;
import app.editor.EditorElement;

import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.TrackEditor;
import com.velnorel.videoelements.VEEditorActivity;
import com.velnorel.videoelements.VEElementBase;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.VideoRenderView;

/** Base class for the pieces placed on a track of the timeline. */
public class Clip implements Cloneable {

    public Rect bounds = new Rect();

    // ── Timeline time properties ──────────────────────────────────────────────────────────
    public long baseTime = 0;
    public long positionTime = 0;
    public long inPoint = 0;
    /** Playback offset for the actual media source start. */
    public long playbackOffset = 0;
    /** Out-point of the source media within the clip. */
    public long outPoint = 0;
    public long sourceStart = 0;
    public long sourceEnd = 0;

    // ── Rendering / layout properties ─────────────────────────────────────────────────────
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int pixelPosition = 0;
    public float speed = 1f;
    /**
     * Transition durations are doubled before they reach the native engine, so the default 500,000
     * is sent as 1,000,000.
     */
    public long transitionInDuration = 500_000;
    public long transitionOutDuration = 500_000;
    /**
     * All six strings start with the same value, and insertClone and unlink write it back when a
     * side is reset.
     */
    public String mediaPathIn = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
    public String mediaPathOut = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
    public String transitionInName = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
    public String transitionOutName = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
    public String labelTop = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
    public String labelBottom = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
    public boolean reversed = false;

    // ── Internal state ─────────────────────────────────────────────────────────────────────
    public long transitionInLength = 1_000_000;
    public long transitionOutLength = 1_000_000;
    /** Adjacent clip index on the left side. */
    public int prevIndex;
    /** Adjacent clip index on the right side. */
    public int nextIndex;
    public int volume = 100;
    public boolean muted = false;

    // ── Object references ──────────────────────────────────────────────────────────────────
    public VEElementBase owner;
    public Track track;
    public VEElementBase.ElementHost listener;
    public ClipEffects transitionIn;
    public ColorValues transitionOut;
    public int timelineId;
    public int pieceId;
    public int trackIndex;

    /**
     * Sets the transition effect for this clip at the given transition slot (index 0 = in, index 1 = out).
     *
     * @param slot the transition slot index (0 = transition in, 1 = transition out)
     * @param transitionName the name of the transition to apply
     * @param record whether to record this change with the command batcher
     */
    public void setTransition(final int slot, final String transitionName, final boolean record) {
        // Slot values other than 0 and 1 match no case, so nothing is recorded, stored or
        // notified. The listener must be a TrackEditor.EditListener for the casts below.
        final UndoManager batcher = UndoManager.getInstance();
        UndoManager.ExportSettings before = new UndoManager.ExportSettings(timelineId, trackIndex);
        UndoManager.ExportSettings after = new UndoManager.ExportSettings(timelineId, trackIndex);
        switch (slot) {
            case 0:
                if (record) {
                    // The old name is read before the field is overwritten. bitRate carries the
                    // slot number and title carries the name.
                    before.bitRate = 0;
                    before.title = transitionInName;
                    after.bitRate = 0;
                    after.title = transitionName;
                    batcher.addCommand(15, 15, before, after);
                    // End batch
                    batcher.currentBatch = null;
                }
                // This runs whether or not record is set. The listener receives
                // transitionInLength, not transitionInDuration.
                transitionInName = transitionName;
                ((TrackEditor.EditListener) listener).notifyTransitionChanged(this, transitionInName, transitionInLength, slot);
                break;
            case 1:
                if (record) {
                    before.bitRate = 1;
                    before.title = transitionOutName;
                    after.bitRate = 1;
                    after.title = transitionName;
                    batcher.addCommand(15, 15, before, after);
                    // End batch
                    batcher.currentBatch = null;
                }
                transitionOutName = transitionName;
                ((TrackEditor.EditListener) listener).notifyTransitionChanged(this, transitionOutName, transitionOutLength, slot);
                break;
        }
    }

    /**
     * Sets the top label text for this clip.
     *
     * @param label the label text to display on the top of the clip
     * @param record whether to record this change with the command batcher
     */
    public final void setLabelTop(final String label, final boolean record) {
        // The old label must be captured before the assignment below, or before and after would
        // hold the same text.
        UndoManager.ExportSettings before = new UndoManager.ExportSettings(timelineId, trackIndex);
        UndoManager.ExportSettings after = new UndoManager.ExportSettings(timelineId, trackIndex);
        if (record) {
            final UndoManager batcher = UndoManager.getInstance();
            before.title = labelTop;
            after.title = label;
            batcher.addCommand(18, 18, before, after);
            // End batch
            batcher.currentBatch = null;
        }
        labelTop = label;
        TrackEditor.EditListener editListener = (TrackEditor.EditListener) listener;
        VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
        command.type = 6;
        command.itemId = timelineId;
        command.trackId = pieceId;
        command.clipId = trackIndex;
        command.stringArg = label;
        editListener.trackEditor.editorView.queueCommand(command);
        editListener.trackEditor.editorView.requestRender();
    }

    /**
     * Sets the bottom label text for this clip.
     *
     * @param label the label text to display on the bottom of the clip
     * @param record whether to record this change with the command batcher
     */
    public final void setLabelBottom(final String label, final boolean record) {
        UndoManager.ExportSettings before = new UndoManager.ExportSettings(timelineId, trackIndex);
        UndoManager.ExportSettings after = new UndoManager.ExportSettings(timelineId, trackIndex);
        if (record) {
            final UndoManager batcher = UndoManager.getInstance();
            before.title = labelBottom;
            after.title = label;
            batcher.addCommand(20, 20, before, after);
            // End batch
            batcher.currentBatch = null;
        }
        labelBottom = label;
        TrackEditor.EditListener editListener = (TrackEditor.EditListener) listener;
        VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
        command.type = 9;
        command.itemId = timelineId;
        command.trackId = pieceId;
        command.clipId = trackIndex;
        command.stringArg = label;
        editListener.trackEditor.editorView.queueCommand(command);
    }

    /**
     * Sets the playback speed of this clip.
     *
     * @param speed the new speed multiplier (1.0 = normal)
     * @param record whether to record this change with the command batcher
     */
    public final void setSpeed(final float speed, final boolean record) {
        // Example: baseTime 0, playbackOffset 0, outPoint 3,000,000 and speed 2 give positionTime
        // 1,500,000. The ×5 scale (150/30) then gives pixelPosition 7,500,000. A speed of 0 makes
        // the quotient infinite or NaN before the cast.
        long currentPosition = this.positionTime;
        // The state before any change; a trim below records it, so undo brings the old length
        // back.
        Clip beforeSpeed = record ? clone() : null;
        positionTime = (long) (baseTime + (outPoint - playbackOffset) / speed);
        pixelPosition = (int) (positionTime * (150.0F / 30));
        // oldSpeed is kept only for the history entry.
        double oldSpeed = this.speed;
        this.speed = speed;
        if (record) {
            final UndoManager batcher = UndoManager.getInstance();
            UndoManager.ExportSettings before = new UndoManager.ExportSettings(timelineId, trackIndex);
            before.ratio = oldSpeed;
            UndoManager.ExportSettings after = new UndoManager.ExportSettings(timelineId, trackIndex);
            after.ratio = this.speed;
            batcher.addCommand(25, 25, before, after);

            // This is positive when the clip got shorter, and later clips then move earlier by the
            // same amount.
            long posDiff = currentPosition - positionTime;
            // When locked, every clip on every track that starts after this one moves. Otherwise
            // only an overlap with the nearest later clip is resolved.
            if (owner.locked) {
                // Collect all pieces after the current one from all tracks and shift them
                for (Track track : owner.items) {
                    for (final Clip clip : track.pieces) {
                        if (clip.inPoint + clip.baseTime > inPoint + baseTime) {
                            // Each shifted clip is recorded as its own before/after pair inside
                            // the same open batch.
                            Clip savedClip = clip.clone();
                            // inPoint, sourceStart and frameWidth all derive from the one shifted
                            // start, which is then pushed to native.
                            long firstEnd = clip.inPoint - posDiff;
                            clip.inPoint = firstEnd;
                            clip.sourceStart = firstEnd;
                            clip.frameWidth = (int) (firstEnd * (150.0F / 30));
                            VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, firstEnd, clip.playbackOffset, clip.outPoint);
                            batcher.addCommand(25, 10, savedClip, clip.clone());
                        }
                    }
                }
            } else {
                Clip nextClip = null;
                // Long.MAX_VALUE lets the first later clip found become the candidate. Clips on
                // any track count.
                long nextAdjacentStart = Long.MAX_VALUE;
                for (Track track : owner.items) {
                    for (final Clip clip : track.pieces) {
                        long nextStart = clip.inPoint + clip.baseTime;
                        if (nextStart > inPoint + baseTime) {
                            if (nextStart < nextAdjacentStart) {
                                nextAdjacentStart = nextStart;
                                nextClip = clip;
                            }
                        }
                    }
                }
                if (nextClip != null) {
                    long nextClipStart = nextClip.inPoint + nextClip.baseTime;
                    // A negative value means this clip's new end runs past the next clip's start.
                    // Example: the next clip starts at 5,000,000 and inPoint + positionTime is
                    // 6,000,000, so this clip is cut back by 1,000,000.
                    if (nextClipStart - (inPoint + positionTime) < 0) {
                        long trimDiff = (inPoint + positionTime) - nextClipStart;
                        positionTime -= trimDiff;
                        // This uses the new speed, already stored above, so outPoint matches the
                        // trimmed position.
                        outPoint = (long) ((positionTime - baseTime) * this.speed + playbackOffset);
                        pixelPosition = (int) (positionTime * (150.0F / 30));
                        VENativeHelper.updateFrameRange(timelineId, pieceId, trackIndex, sourceStart, playbackOffset, outPoint);
                        batcher.addCommand(25, 10, beforeSpeed, clone());
                    }
                }
            }
            // The batch is closed only here, so the speed change and every shift or trim land in
            // one history step.
            batcher.currentBatch = null;
            ((VEEditorActivity.EditorListener) ((TrackEditor.EditListener) listener).trackEditor.editorCallback).refreshClips();
            ((TrackEditor.EditListener) listener).trackEditor.seekToClip(this);
        }
        // This runs even when record is false. insertClone calls setSpeed that way to push the
        // speed to the new native piece.
        VENativeHelper.setSpeed(timelineId, pieceId, trackIndex, speed);
    }

    /**
     * Sets the given media on this clip's side and on the adjacent clip, linking the two.
     *
     * @param mediaPath the file path of the media
     * @param isTransitionOut true if this is the transition-out side
     * @param record whether to record this change with the command batcher
     */
    public final void swapWith(String mediaPath, boolean isTransitionOut, boolean record) {
        // The snapshot is taken before any change, so the recorded pair spans the whole link. Only
        // this clip's state is recorded, not the neighbour's.
        Clip clipBefore = clone();
        // The neighbour's opposite side gets the same media, and each clip's index field is set to
        // the other's trackIndex.
        if (isTransitionOut) {
            Clip clipAfter = ((TrackEditor.EditListener) listener).findAdjacentClip(this, false);
            setMediaPath(mediaPath, true);
            if (clipAfter != null) {
                nextIndex = clipAfter.trackIndex;
                clipAfter.prevIndex = trackIndex;
                clipAfter.setMediaPath(mediaPath, false);
            }
            // With record false the link and the media still change; only the history entry is
            // skipped.
            if (!record) {
                return;
            }
            UndoManager.getInstance().addCommand(
                13,
                13,
                clipBefore,
                clone()
            );
            UndoManager.getInstance().currentBatch = null;
        } else {
            Clip clipAfter = ((TrackEditor.EditListener) listener).findAdjacentClip(this, true);
            setMediaPath(mediaPath, false);
            if (clipAfter != null) {
                prevIndex = clipAfter.trackIndex;
                clipAfter.nextIndex = trackIndex;
                clipAfter.setMediaPath(mediaPath, true);
            }
            if (!record) {
                return;
            }
            UndoManager.getInstance().addCommand(
                14,
                14,
                clipBefore,
                clone()
            );
            UndoManager.getInstance().currentBatch = null;
        }
    }

    /**
     * Adds this clip to the native engine as a clone of another clip and reapplies its settings.
     *
     * @param other the clip to clone into this position
     */
    public final void insertClone(Clip other) {
        // The native piece is created and filled from other before the replays below, which
        // address it by the same ids.
        VENativeHelper.addPiece(timelineId, pieceId, trackIndex);
        VENativeHelper.updateClonedPiece(timelineId, pieceId, trackIndex, other.timelineId, other.pieceId, other.trackIndex);
        TrackEditor.EditListener editListener = (TrackEditor.EditListener) listener;
        VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
        command.type = 10;
        command.itemId = timelineId;
        command.trackId = pieceId;
        command.clipId = trackIndex;
        editListener.trackEditor.editorView.queueCommand(command);
        editListener.trackEditor.editorView.requestRender();
        // Only a TextTrack.TextPiece can pass this branch; any other class throws
        // ClassCastException at the cast.
        if (track.type == 7) {
            ((TextTrack.TextPiece) this).onEvent(((TextTrack.TextPiece) this).layers);
        } else {
            // Settings are replayed with record false, so nothing enters history.
            setLabelBottom(labelBottom, false);
            transitionOut.publishAll();
            setLabelTop(labelTop, false);
        }
        setTransition(0, transitionInName, false);
        setTransition(1, transitionOutName, false);
        transitionIn.dispatchAll();
        // The media paths are reset after the replay, so the inserted clip starts with no
        // transition media on either side.
        mediaPathIn = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
        mediaPathOut = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
        if (track.type == 5) {
            VideoTrackItem.VideoPiece videoPiece = (VideoTrackItem.VideoPiece) this;
        }
        // This comes last, so positionTime and pixelPosition are recomputed from this clip's
        // outPoint and other's speed is sent to native.
        setSpeed(other.speed, false);
    }

    /**
     * Creates a new Clip with the given parameters.
     *
     * @param owner the owning element
     * @param track the parent track
     * @param listener callback for edit operations
     * @param timelineId the timeline ID
     * @param pieceId the piece ID within the timeline
     * @param trackIndex the track index
     */
    public Clip(VEElementBase owner, Track track, VEElementBase.ElementHost listener, int timelineId, int pieceId, int trackIndex) {
        // transitionIn and transitionOut belong to this clip and point back to it, and clone()
        // rebuilds that link for copies.
        this.owner = owner;
        this.track = track;
        this.timelineId = timelineId;
        this.pieceId = pieceId;
        this.trackIndex = trackIndex;
        this.listener = listener;
        transitionIn = new ClipEffects(this, listener);
        transitionOut = new ColorValues(this, listener);
    }

    /**
     * Sets the media path for the given side and passes it to the render view.
     *
     * @param mediaPath the media file path
     * @param isTransitionOut true if this is the out transition side
     */
    public final void setMediaPath(String mediaPath, boolean isTransitionOut) {
        // A true flag pairs mediaPathIn with transitionInDuration; false pairs mediaPathOut with
        // transitionOutDuration.
        if (isTransitionOut) {
            mediaPathIn = mediaPath;
        } else {
            mediaPathOut = mediaPath;
        }
        long duration = isTransitionOut ? transitionInDuration : transitionOutDuration;
        TrackEditor.EditListener editListener = (TrackEditor.EditListener) listener;
        VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
        command.type = 4;
        command.itemId = timelineId;
        command.trackId = pieceId;
        command.clipId = trackIndex;
        command.stringArg = mediaPath;
        command.startSide = isTransitionOut;
        // The duration is doubled the same way as in setTransitionDuration, so 500,000 is sent as
        // 1,000,000.
        command.longArg = duration * 2L;
        editListener.trackEditor.editorView.queueCommand(command);
    }

    @Override
    public final Clip clone() {
        try {
            // super.clone() is shallow. The effect objects are copied and pointed at the copy so
            // it does not share them with the original, while owner, track and listener stay
            // shared.
            Clip clone = (Clip) super.clone();
            clone.transitionIn = clone.transitionIn.clone();
            clone.transitionIn.clip = clone;
            clone.transitionOut = clone.transitionOut.clone();
            clone.transitionOut.state = clone;
            // A fresh Rect keeps the copy's layout separate from the original's.
            clone.bounds = new Rect();
            if (clone.track.type == 7) {
                ((TextTrack.TextPiece) clone).layers = ((TextTrack.TextPiece) clone).layers.clone();
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hook for subclasses; does nothing here.
     *
     * @param eventData the element to apply
     */
    public void onEvent(EditorElement eventData) {
    }

    /**
     * Unlinks this clip from an adjacent clip.
     *
     * @param isTransitionOut true if unlinking the out-transition side
     */
    public final void unlink(boolean isTransitionOut) {
        // Both ends of the link are cleared together, with -1 in the index fields. If the
        // neighbour is not found, nothing changes, including this clip's index.
        if (isTransitionOut) {
            Clip prevClip = ((TrackEditor.EditListener) listener).findClipById(prevIndex);
            if (prevClip != null) {
                prevIndex = -1;
                setMediaPath("cec7ab1a-68dc-4d99-b990-8b8b85b34185", false);
                prevClip.nextIndex = -1;
                prevClip.setMediaPath("cec7ab1a-68dc-4d99-b990-8b8b85b34185", true);
            }
        } else {
            Clip nextClip = ((TrackEditor.EditListener) listener).findClipById(nextIndex);
            if (nextClip != null) {
                nextIndex = -1;
                setMediaPath("cec7ab1a-68dc-4d99-b990-8b8b85b34185", true);
                nextClip.prevIndex = -1;
                nextClip.setMediaPath("cec7ab1a-68dc-4d99-b990-8b8b85b34185", false);
            }
        }
    }

    /**
     * Sets the animation duration for the specified slot.
     *
     * @param slot the slot index (0 = in, 1 = out)
     * @param duration the duration
     */
    public final void setDuration(int slot, int duration) {
        // Slot values other than 0 and 1 update no field but are still forwarded to native.
        if (slot == 0) {
            transitionInLength = duration;
        } else if (slot == 1) {
            transitionOutLength = duration;
        }
        VENativeHelper.setAnimationDuration(timelineId, pieceId, trackIndex, slot, duration);
    }

    /**
     * Sets the position of this clip and derives the out-point from the speed.
     *
     * @param position the position value
     */
    public final void setPosition(long position) {
        this.positionTime = position;
        // Example: baseTime 0, position 1,000,000 and speed 2 give outPoint 2,000,000. At speed 1,
        // outPoint equals position.
        if (this.speed != 1.0) {
            position = (long) (baseTime + (position - baseTime) * this.speed);
        }
        this.outPoint = position;
    }

    /**
     * Sets the transition duration for the specified direction, also on the linked clip.
     *
     * @param duration the transition duration
     * @param isTransitionOut true if this is the out transition duration
     */
    public final void setTransitionDuration(long duration, boolean isTransitionOut) {
        long nativeDuration;
        int otherTimelineId;
        int otherPieceId;
        int otherTrackIndex;
        boolean otherIsTransitionOut;
        // The linked neighbour gets the same value on its opposite side. Without a neighbour, only
        // this clip is updated.
        if (isTransitionOut) {
            transitionInDuration = duration;
            Clip nextClip = ((TrackEditor.EditListener) listener).findClipById(nextIndex);
            // Native receives twice the value.
            nativeDuration = duration * 2L;
            VENativeHelper.setTransitionDuration(timelineId, pieceId, trackIndex, true, nativeDuration);
            if (nextClip == null) {
                return;
            }
            nextClip.transitionOutDuration = duration;
            otherTimelineId = nextClip.timelineId;
            otherPieceId = nextClip.pieceId;
            otherTrackIndex = nextClip.trackIndex;
            otherIsTransitionOut = false;
        } else {
            transitionOutDuration = duration;
            Clip prevClip = ((TrackEditor.EditListener) listener).findClipById(prevIndex);
            nativeDuration = duration * 2L;
            VENativeHelper.setTransitionDuration(timelineId, pieceId, trackIndex, false, nativeDuration);
            if (prevClip == null) {
                return;
            }
            prevClip.transitionInDuration = duration;
            otherTimelineId = prevClip.timelineId;
            otherPieceId = prevClip.pieceId;
            otherTrackIndex = prevClip.trackIndex;
            otherIsTransitionOut = true;
        }
        VENativeHelper.setTransitionDuration(otherTimelineId, otherPieceId, otherTrackIndex, otherIsTransitionOut, nativeDuration);
    }
}
