/*
 * Draws an editing timeline as stacked rows of pieces and turns touches into scrolling, zooming,
 * trimming, dragging and transition picking. onDraw walks tracks, their Track items and each
 * item's Clip pieces. For each piece, drawClip turns its pixel fields, the scroll offsets and both
 * zoom factors into a screen rectangle, draws it by track type and stores it in the piece's
 * bounds. onTouchEvent feeds a GestureDetector and a ScaleGestureDetector whose callbacks, plus a
 * delayed long-press runnable, set shared gesture flags that onDraw reads. ACTION_UP commits the
 * gesture to VENativeHelper and UndoManager, then clears the flags.
 */
package app.trackcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.TransitionDurationListener;
import app.editor.EditorElement;
import app.editor.ItemScrollListener;
import app.editor.EffectsPanel;
import app.editor.text.Clip;
import app.editor.text.TextTrack;
import app.editor.text.ThumbnailClip;
import app.editor.text.Track;
import app.editor.text.VideoTrackItem;
import app.editor.text.WaveformClip;
import util.EditorUtils;

import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.R;
import com.velnorel.videoelements.TrackEditor;
import com.velnorel.videoelements.TimelineCallback;
import com.velnorel.videoelements.TransitionTarget;
import com.velnorel.videoelements.VEEditorActivity;
import com.velnorel.videoelements.VEEditorActivity.EditorListener;
import com.velnorel.videoelements.VEElementBase;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.custom.VEUpperLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener for its own gesture and scale detectors, both created in the constructor,
 * so one instance both paints the timeline and interprets the touches made on it.
 */
public final class WaveView extends View
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Declared with the empty WaveCallbacks type, but every use in this class casts it to
     * TimelineCallback, so a callback of any other type fails with ClassCastException at the first
     * seek, selection or scale.
     */
    public WaveCallbacks callback;
    /**
     * Rows in list order; drawing, findClipAt and the drop-row search all scan in this order, so
     * when rectangles overlap the earlier row wins.
     */
    public List<VEElementBase> tracks;
    public int waveHeight;
    public int cornerRadius;
    public int topSpace;
    public int itemPadding;
    /**
     * Vertical scroll in unscaled pixels, subtracted from each row's y before scaleFactorY is
     * applied; onScroll never sets it below zero.
     */
    public int startYOffset = 0;
    /**
     * Captured in onDown together with downStartYOffset; onScroll adds the total finger travel to
     * these values, so each scroll event recomputes the offset from the gesture start instead of
     * adding up per-event distances.
     */
    public int downStartOffset = 0;
    public int downStartYOffset = 0;
    public Paint bgPaint;
    public Paint borderPaint;
    public Paint textBgPaint;
    public Paint selectedPaint;
    public Paint textPaint;
    public Paint audioPaint;
    public Paint draggingPaint;
    /**
     * Horizontal zoom; onScale clamps it to 0.02..10, and toScreenCoords stretches x positions
     * away from the view's centre by it.
     */
    public float scaleFactor = 1.f;
    /**
     * Vertical zoom, clamped to 0.5..2.5 in onScale; row edges are multiplied by it directly, so
     * rows grow from the view's top edge rather than its centre.
     */
    public float scaleFactorY = 1.f;
    /**
     * Set by longPressRunnable when a piece is picked up. While true, onDraw draws the selected
     * piece separately and drawClip moves pieces with the finger. It is cleared on ACTION_UP or
     * ACTION_CANCEL and when a fling settles in computeScroll.
     */
    public boolean dragActive = false;
    /**
     * True only around drawClip calls for the dragged piece that should snap to a target row
     * instead of following the finger.
     */
    public boolean drawingSelected = false;
    /**
     * When false, drawClip still computes and stores the rectangle but skips the rounded
     * background, the highlight, the drag overlay and the resize handles; onDraw clears it for its
     * measuring pass.
     */
    public boolean drawItems = true;
    /**
     * Snapped screen rectangle of the dragged piece from onDraw's measuring pass. All zeros means
     * it is over no row, and then the ACTION_UP drop does nothing. drawClip compares other pieces
     * with it to open a gap in the target row.
     */
    public Rect selectedBounds = new Rect();
    /**
     * Scratch rectangle overwritten by every drawClip call; onDraw copies it into selectedBounds
     * right after drawing the dragged piece, before the next call replaces it.
     */
    public Rect itemBounds = new Rect();
    public Rect bitmapSrc = new Rect();
    public Rect bitmapDst = new Rect();
    /**
     * toScreenCoords returns this array itself, so each result must be read before the next call.
     */
    public int[] mappedPos = new int[2];
    /**
     * Touch-down point. With prevX and prevY, the latest scroll point, downX - prevX is the drag
     * offset that drawClip and the drop code use; a positive value means the finger moved left.
     */
    public float downX = 0f;
    public float downY = 0f;
    public float prevX = 0f;
    public float prevY = 0f;
    public boolean scrolling = false;
    public boolean scaling = false;
    /**
     * Set by onDown when the touch lands on a resize handle; onScroll then trims touchedClip
     * instead of scrolling, and ACTION_UP records the trim.
     */
    public boolean resizing = false;
    public Handler handler = new Handler();
    /**
     * A piece with its reversed flag set, found in onDown; only this piece can be trimmed through
     * its handles.
     */
    public Clip touchedClip = null;
    /**
     * Piece whose transition button was hit in onDown; it is handed to the picker on ACTION_UP.
     */
    public Clip transitionTarget = null;
    /**
     * Clone of touchedClip taken when a trim starts; used as the undo "before" state when the trim
     * is recorded.
     */
    public Clip dragSnapshot;
    public Bitmap resizeIcon;
    public Rect resizeIconSrc;
    public Rect resizeIconDst;
    public Paint transitionPaint;
    public Bitmap transitionIcon;
    public Rect transitionIconSrc;
    public Rect transitionBounds;
    /**
     * True when the right handle was grabbed, which moves the position end; false for the left
     * handle, which moves the base time.
     */
    public boolean resizeRight = false;
    /**
     * Set in onDown when a transition button is hit; it makes onSingleTapUp ignore the tap and
     * makes ACTION_UP open the picker.
     */
    public boolean transitionPending = false;
    /**
     * Trim amount from the latest onScroll, in time units; on ACTION_UP the later pieces of a
     * locked timeline shift by it.
     */
    public int pendingDelta = 0;
    /**
     * positionTime for a right trim or baseTime for a left trim at touch-down; a right trim's
     * pendingDelta is measured from it.
     */
    public int resizeStartValue = 0;
    /**
     * Whether the transition hit test used the left half of the piece, and with it the left edge;
     * passed to the picker as the side.
     */
    public boolean touchLeftHalf = false;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public OverScroller scroller;

    /**
     * positionTime and baseTime of touchedClip at touch-down; onScroll computes each trim step
     * from these plus the total finger travel.
     */
    public long dragStartPos = 0L;
    public long dragStartIn = 0L;

    /**
     * Rebuilt for every waveform drawn; it holds the filled outline of the sampled amplitudes.
     */
    public Path path;

    /**
     * onDown posts this with a 500 ms delay, and ACTION_UP or ACTION_CANCEL removes it, so it runs
     * only while the finger stays down that long. It picks up the piece under the down point,
     * reports it as selected and starts a drag.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public final void run() {
            // A scroll, pinch or drag that started during the wait cancels the pick-up.
            if (!scrolling && !scaling && !dragActive) {
                // Null over empty space; then no drag starts and only selectedBounds is cleared.
                Clip found = findClipAt(downX, downY);
                if (found != null) {
                    Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(50L);
                    for (VEElementBase tk : tracks) {
                        for (Track trk : tk.items) {
                            for (Clip cl : trk.pieces) {
                                // Pieces are matched by trackIndex, the same id that onDraw and
                                // drawClip compare with selectedClip.
                                if (cl.trackIndex == found.trackIndex) {
                                    selectedClip = found;
                                    // The clone keeps the pre-drag state. The drop code uses it as
                                    // the undo "before" value and reads the piece's old start and
                                    // length from it after the piece has moved.
                                    selectedClipCopy = found.clone();
                                    // The piece found again from the stored down event is reported
                                    // through onClipSelected, and the editor's overlay is
                                    // refreshed.
                                    if (downEvent != null) {
                                        Clip anyAtDown = findClipAt(downEvent.getX(), downEvent.getY());
                                        ((TimelineCallback) callback).onClipSelected(anyAtDown);
                                        ((EditorListener) ((TimelineCallback) callback).trackEditor.editorCallback).onOverlayChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Set after the selection callbacks, so the next frame onDraw draws is treated
                    // as a drag.
                    dragActive = true;
                }
                // An empty selectedBounds stands for "over no row" until onDraw's measuring pass
                // fills it, so a finger lifted before that redraw drops nothing.
                selectedBounds = new Rect(0, 0, 0, 0);
            }
        }
    };

    /**
     * Absolute angle in degrees, 0..180, from the down point to the latest scroll point; onScroll
     * and onScale treat values strictly between 70 and 110 as vertical.
     */
    public int lastAngle = 0;
    /**
     * Piece being dragged, set by longPressRunnable; drawClip and onDraw read its trackIndex
     * whenever dragActive is true, so it must be non-null then.
     */
    public Clip selectedClip;
    public Clip selectedClipCopy;
    public MotionEvent downEvent;
    /**
     * Last scroller x seen by computeScroll; onFling seeds it with the fling's start x, so the
     * first delta is measured from the finger.
     */
    public int flingX = 0;
    /**
     * Horizontal scroll in unzoomed pixels, subtracted from every piece's x before toScreenCoords;
     * changed through setStartOffset, which also redraws.
     */
    public int startOffset;
    /**
     * Starts true, so the first computeScroll without a running fling still fires onScrollEnd
     * once; after that it turns true again only while a fling is animating.
     */
    public boolean scrollerFinishing = true;

    /**
     * Returns a track in timeline that matches source (ignoring type 7), or a clone on a fresh
     * index from EditorUtils.nextElementId. The clone is added to timeline.items only when the
     * native add returns 0; otherwise it is returned without being added.
     */
    public static Track findOrCloneClip(VEElementBase timeline, Track source) {
        // Existing items are checked first; a match is returned unchanged, with no native call and
        // no new id taken.
        for (Track existing : timeline.items) {
            if (existing.type != 7 && existing.bottomText.equals(source)) {
                return existing;
            }
        }
        // The clone gets the target timeline as owner, that timeline's editorId as ownerId, a
        // fresh index and an empty pieces list, so none of the source's pieces come with it.
        Track clone = source.clone();
        clone.timeline = timeline;
        clone.ownerId = timeline.editorId;
        // The counter is read and then bumped: with nextElementId at 40 the clone gets 40 and the
        // counter becomes 41, even if the native add then fails.
        int newIndex = EditorUtils.nextElementId;
        clone.index = newIndex;
        EditorUtils.nextElementId = newIndex + 1;
        clone.pieces = new ArrayList<>();
        // The native item is created first; only on a 0 result is it filled from the source item's
        // ownerId and index and then marked ready.
        int result = VENativeHelper.addTrackItem(clone.ownerId, clone.index, clone.type,
                clone.groupId, null, 0, true);
        if (result == 0) {
            VENativeHelper.updateClonedTrackItem(clone.ownerId, clone.index,
                    clone.type, source.ownerId, source.index);
            VENativeHelper.onTrackItemReady(clone.ownerId, clone.index);
        }
        if (result == 0) {
            clone.release();
            timeline.items.add(clone);
        }
        return clone;
    }

    /**
     * Trims, splits or removes every other piece in clip's timeline that overlaps clip's time
     * span. Each change is pushed to VENativeHelper and recorded through UndoManager with
     * journalAction as the first argument.
     */
    public static void resolveOverlaps(Clip clip, int journalAction) {
        UndoManager history = UndoManager.getInstance();
        for (Track trk : clip.owner.items) {
            // Walks a copy, because removePiece and the split's pieces.add change the lists being
            // iterated.
            for (Clip other : new ArrayList<>(trk.pieces)) {
                // Pieces are identified by trackIndex, which also skips clip itself.
                if (clip.trackIndex == other.trackIndex) continue;

                // Start is baseTime + inPoint and end is inPoint + positionTime, so positionTime -
                // baseTime is the length on the timeline. Example: inPoint 100, baseTime 20 and
                // positionTime 80 span 120..180.
                long clipStart = clip.baseTime + clip.inPoint;
                long clipEnd = clip.inPoint + clip.positionTime;
                long otherStart = other.baseTime + other.inPoint;
                long otherEnd = other.inPoint + other.positionTime;
                Clip snapshot = other.clone();

                // All tests are inclusive, so a piece that only touches clip's edge still reaches
                // a branch: one ending exactly at clip's start gets a zero trim in the last branch
                // and is still recorded.
                if (otherStart >= clipStart && otherStart <= clipEnd && otherEnd >= clipStart && otherEnd <= clipEnd) {
                    // fully covered: remove
                    history.addCommand(journalAction, 7, snapshot, null);
                    other.track.removePiece(other, false, false);
                } else if (otherStart <= clipStart && otherStart <= clipEnd && otherEnd >= clipStart && otherEnd >= clipEnd) {
                    // covers the clip: split into two pieces
                    Clip splitClone = other.clone();
                    // The front part is kept and its end moved to clipStart. Example: other spans
                    // 0..300 with inPoint 0 and baseTime 0, and clip spans 100..200;
                    // setPosition(100) makes other 0..100, and its pixelPosition becomes 100 * 150
                    // / 30 = 500.
                    other.setPosition((int) (clipStart - otherStart + other.baseTime));
                    other.pixelPosition = (int) (other.positionTime * (150.0F / 30));
                    VENativeHelper.updateFrameRange(other.timelineId, other.pieceId, other.trackIndex, other.sourceStart, other.playbackOffset, other.outPoint);
                    history.addCommand(journalAction, 10, snapshot, other.clone());
                    // The tail becomes a new piece with a new id. Its base time is clip's length
                    // plus the front part's new positionTime: (200 - 100) + 100 = 200. Since it
                    // keeps the cloned positionTime of 300, it spans 200..300.
                    splitClone.trackIndex = EditorUtils.nextClipId();
                    long splitBase = (int) (clipEnd - clipStart + other.positionTime);
                    splitClone.baseTime = splitBase;
                    splitClone.playbackOffset = splitBase;
                    splitClone.frameHeight = (int) (splitBase * (150.0F / 30));
                    // The tail is added to the same track and initialised from other through
                    // insertClone before its native range is set.
                    splitClone.track.pieces.add(splitClone);
                    splitClone.insertClone(other);
                    VENativeHelper.updateFrameRange(splitClone.timelineId, splitClone.pieceId, splitClone.trackIndex, splitClone.sourceStart, splitClone.playbackOffset, splitClone.outPoint);
                    history.addCommand(journalAction, 6, null, splitClone.clone());
                } else {
                    // A piece starting inside clip has its base time moved past clip's end.
                    // Example: with clip at 100..200, other at 150..300 and baseTime 10, baseTime
                    // becomes 10 + 50 = 60, so other spans 200..300.
                    if (otherStart >= clipStart && otherStart <= clipEnd) {
                        long newBase = other.baseTime + (clipEnd - otherStart);
                        other.baseTime = newBase;
                        other.playbackOffset = newBase;
                        other.frameHeight = (int) (newBase * (150.0F / 30));
                    } else if (otherEnd >= clipStart && otherEnd <= clipEnd) {
                        other.setPosition(other.positionTime - (otherEnd - clipStart));
                        other.pixelPosition = (int) (other.positionTime * (150.0F / 30));
                    } else {
                        // A piece with no overlap is neither changed nor recorded.
                        continue;
                    }
                    VENativeHelper.updateFrameRange(other.timelineId, other.pieceId, other.trackIndex, other.sourceStart, other.playbackOffset, other.outPoint);
                    history.addCommand(journalAction, 10, snapshot, other.clone());
                }
            }
        }
    }

    /**
     * For one text piece, or for every type 7 piece when target is null, this stores the label's
     * width in the opacity field and the first character's bounds in bounds2. drawClip reads both
     * to truncate and centre the label, so it has to run again whenever the text size changes.
     */
    public final void measureLabels(TextTrack.TextPiece target) {
        // Text size follows the row height: waveHeight 80 at scaleFactorY 1.5 gives 80 * 0.25 *
        // 1.5 = 30.
        textPaint.setTextSize((float) waveHeight * 0.25f * scaleFactorY);

        if (target != null) {
            for (EditorElement.ElementLayer l : target.layers.layers) {
                // Only the first layer with type 0 and isHeader 1 is measured; a piece without
                // such a layer keeps its old values.
                if (l.type == 0 && l.isHeader == 1) {
                    target.opacity = textPaint.measureText(l.text);
                    // Only the first character's bounds are taken; drawClip uses their height to
                    // place the baseline.
                    textPaint.getTextBounds(l.text, 0, 1, target.bounds2);
                    break;
                }
            }
        } else {
            for (VEElementBase tp : tracks) {
                for (Track piece : tp.items) {
                    // Only type 7 items are cast to TextTrack.TextPiece, the same type drawClip
                    // draws as a label.
                    if (piece.type == 7) {
                        for (Clip clip : piece.pieces) {
                            TextTrack.TextPiece tPiece = (TextTrack.TextPiece) clip;
                            for (EditorElement.ElementLayer l : tPiece.layers.layers) {
                                if (l.type == 0 && l.isHeader == 1) {
                                    tPiece.opacity = textPaint.measureText(l.text);
                                    textPaint.getTextBounds(l.text, 0, 1, tPiece.bounds2);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves source into track of timeline by cloning it under a fresh trackIndex, adding the clone
     * and removing the original both natively and from its old track, then returns the clone. The
     * removal is recorded with selectedClipCopy as its before state, so callers must have set that
     * copy for the same piece.
     */
    public final Clip moveClipToTrack(VEElementBase timeline, Track track, Clip source) {
        UndoManager history = UndoManager.getInstance();
        Clip moved = source.clone();
        moved.owner = timeline;
        moved.track = track;
        // nextClipId gives the clone its own id, and the timeline and track ids follow the target.
        moved.trackIndex = EditorUtils.nextClipId();
        moved.timelineId = timeline.editorId;
        moved.pieceId = track.index;

        track.pieces.add(moved);
        // insertClone runs after the clone is already in the target track's list.
        moved.insertClone(source);

        // In an unlocked target, overlapping pieces are trimmed around the moved piece; in a
        // locked one the caller sets the layout.
        if (!timeline.locked) {
            resolveOverlaps(moved, 8);
        }

        VENativeHelper.updateFrameRange(moved.timelineId, moved.pieceId, moved.trackIndex, moved.sourceStart, moved.playbackOffset, moved.outPoint);
        // The native removal uses the source's old ids, which the clone no longer shares.
        VENativeHelper.removePiece(source.timelineId, source.pieceId, source.trackIndex);
        source.track.pieces.remove(source);

        history.addCommand(8, 7, selectedClipCopy, null);
        return moved;
    }

    /**
     * Computes one piece's screen rectangle, applies any drag movement, draws the background and
     * the content for its track type, then stores the final rectangle in clip.bounds. onDown's
     * transition hit test and onDraw's transition buttons read clip.bounds, so they see the
     * rectangle from the last frame.
     */
    public final void drawClip(Canvas canvas, Clip clip) {
        VEElementBase timeline = clip.track.timeline;
        // The x range is in unzoomed pixels: left is frameHeight + frameWidth and right is
        // frameWidth + pixelPosition, both minus startOffset. Example: frameWidth 500, frameHeight
        // 0, pixelPosition 250 and startOffset 300 give 200..450.
        int cx = clip.frameHeight + clip.frameWidth - startOffset;
        int px = clip.frameWidth + clip.pixelPosition - startOffset;

        // The row band sits topSpace inside each edge of the row's waveHeight, then is scrolled.
        // Example: waveHeight 100, topSpace 10, yOffset 200 and startYOffset 50 give top 160 and
        // bottom 240.
        int midYRaw = topSpace + timeline.yOffset;
        int cy = midYRaw - startYOffset;
        int py = -topSpace + waveHeight + timeline.yOffset - startYOffset;

        if (scaleFactor != 1f) {
            int[] coords = toScreenCoords(cx, px);
            cx = coords[0];
            px = coords[1];
        }
        // Unlike x, y is scaled from the view's top edge: at scaleFactorY 1.5 the band 160..240
        // becomes 240..360.
        if (scaleFactorY != 1f) {
            cy = (int) ((float) cy * scaleFactorY);
            py = (int) ((float) py * scaleFactorY);
        }

        if (dragActive) {
            if (selectedClip.trackIndex == clip.trackIndex) {
                // dx and dy are the finger travel since touch-down with the sign flipped, so
                // subtracting them moves the rectangle along with the finger.
                int dx = (int) (downX - prevX);
                int dy = (int) (downY - prevY);
                // Snapped preview: pick the row the dragged top edge is over and line the piece up
                // there.
                if (drawingSelected) {
                    int dragCY = cy - dy;
                    boolean inLayer = false;

                    for (VEElementBase tp : tracks) {

                        int midY = topSpace + tp.yOffset;
                        int ybottom = midY - startYOffset;
                        int otherY = -topSpace + waveHeight + tp.yOffset - startYOffset;
                        if (scaleFactorY != 1f) {
                            ybottom = (int) ((float) ybottom * scaleFactorY);
                            otherY = (int) ((float) otherY * scaleFactorY);
                        }
                        // A row is chosen when the dragged top lies between half a row above its
                        // top and half a row above its bottom. Example: a row spanning 160..240 is
                        // chosen for dragCY from 120 to 200.
                        int centerOffset = (otherY - ybottom) / 2;

                        if (dragCY < ybottom - centerOffset || dragCY > otherY - centerOffset) continue;
                        inLayer = true;

                        // In a locked row the preview snaps to the edges of existing pieces
                        // instead of following the finger freely.
                        if (tp.locked) {
                            int targetPos = cx - dx;
                            int targetEnd = px - dx;

                            // Same timeline: when the dragged left edge lands on a piece, the
                            // preview lines up with that piece. Moving right aligns the right
                            // edges; otherwise the left edges are aligned.
                            if (selectedClip.timelineId == tp.editorId) {
                                // snap onto the piece under the drag position
                                boolean landed = false;
                                for (Track trk : tp.items) {
                                    for (Clip other : trk.pieces) {
                                        int otherLeft = other.frameHeight + other.frameWidth - startOffset;
                                        int otherRight = other.frameWidth + other.pixelPosition - startOffset;
                                        if (scaleFactor != 1f) {
                                            int[] coords = toScreenCoords(otherLeft, otherRight);
                                            otherLeft = coords[0];
                                            otherRight = coords[1];
                                        }
                                        if (targetPos < otherLeft || targetPos > otherRight) continue;
                                        if (targetPos > cx) {
                                            // otherLeft + otherRight - otherLeft - width reduces
                                            // to otherRight - width. Example: a piece at 300..400
                                            // and a dragged width of 60 give a preview at
                                            // 340..400.
                                            otherLeft = otherLeft + otherRight - otherLeft - (targetEnd - targetPos);
                                        }
                                        px = (targetEnd - targetPos) + otherLeft;
                                        cx = otherLeft;
                                        landed = true;
                                        break;
                                    }
                                    if (landed) break;
                                }
                            } else {
                                // Another locked timeline: the preview lines up with the piece
                                // under the dragged left edge. If there is none, it is appended
                                // after the furthest right edge among the pieces checked, which
                                // stays 0 when none was seen.
                                if (tp.items.size() > 0) {
                                    boolean matched = false;
                                    int lastEnd = 0;
                                    for (Track trk : tp.items) {
                                        boolean done = false;
                                        for (Clip other : trk.pieces) {
                                            int left = other.frameWidth + other.frameHeight - startOffset;
                                            int right = other.frameWidth + other.pixelPosition - startOffset;
                                            if (scaleFactor != 1f) {
                                                int[] coords = toScreenCoords(left, right);
                                                left = coords[0];
                                                right = coords[1];
                                            }
                                            if (targetPos < left || targetPos > right) {
                                                if (right > lastEnd) lastEnd = right;
                                                continue;
                                            }
                                            px = targetEnd - targetPos + left;
                                            cx = left;
                                            matched = true;
                                            done = true;
                                            break;
                                        }
                                        if (done) break;
                                    }
                                    if (!matched) {
                                        px = targetEnd - targetPos + lastEnd;
                                        cx = lastEnd;
                                    }

                                } else {
                                    // Empty row: frameWidth is left out, so the preview sits where
                                    // it would with a frameWidth of 0.
                                    cx = clip.frameHeight - startOffset;
                                    px = clip.pixelPosition - startOffset;
                                    if (scaleFactor != 1f) {
                                        int[] coords = toScreenCoords(cx, px);
                                        cx = coords[0];
                                        px = coords[1];
                                    }
                                }
                                // The preview takes the target row's top and bottom.
                                cy = ybottom;
                                py = otherY;
                            }
                        } else {
                            int restLeft = clip.frameHeight - startOffset;
                            int restRight = clip.pixelPosition - startOffset;
                            if (scaleFactor != 1f) {
                                toScreenCoords(restLeft, restRight);
                            }
                            // Unlocked row: the preview follows the finger horizontally but takes
                            // the row's top and bottom.
                            cx -= dx;
                            px -= dx;
                            cy = ybottom;
                            py = otherY;
                        }
                        break;
                    }
                    // Over no row: an all-zero rectangle makes the code below return before any
                    // content is drawn, and the empty selectedBounds that results cancels the
                    // drop.
                    if (!inLayer) {
                        cy = py = cx = px = 0;
                    }
                } else {
                    // Second drawing of the dragged piece: it follows the finger on both axes.
                    cx -= dx;
                    px -= dx;
                    cy -= dy;
                    py -= dy;
                }
            } else if (timeline.locked) {
                // Only pieces in the row the snapped preview occupies are moved; they are found by
                // matching their top and bottom with selectedBounds.
                if (cy == selectedBounds.top && py == selectedBounds.bottom) {
                    int selectedLeft = selectedClip.frameHeight + selectedClip.frameWidth - startOffset;
                    int selectedRight = selectedClip.frameWidth + selectedClip.pixelPosition - startOffset;
                    if (scaleFactor != 1f) {
                        int[] coords = toScreenCoords(selectedLeft, selectedRight);
                        selectedLeft = coords[0];
                        selectedRight = coords[1];
                    }
                    // shifted is where the dragged left edge is now. Example: selectedLeft 300
                    // with the finger 50 px to the right gives 350.
                    int shifted = selectedLeft - (int) (downX - prevX);
                    if (selectedClip.timelineId == clip.timelineId) {
                        // shifted >= selectedLeft: the finger moved right. The pieces between the
                        // dragged piece's original right edge and its new position move left by
                        // its width.
                        if (shifted >= selectedLeft) {
                            if (cx >= selectedRight && cx <= shifted && px <= selectedBounds.right) {
                                int siblingWidth = selectedBounds.right - selectedBounds.left;
                                cx -= siblingWidth;
                                px -= siblingWidth;
                            }
                        } else if (selectedBounds.left <= shifted && selectedLeft >= px && cx >= selectedBounds.left) {
                            int siblingWidth = selectedBounds.right - selectedBounds.left;
                            cx += siblingWidth;
                            px += siblingWidth;
                        }
                    } else if (cx >= selectedBounds.left) {
                        int siblingWidth = selectedBounds.right - selectedBounds.left;
                        cx += siblingWidth;
                        px += siblingWidth;
                    }
                }
            }
        }

        // itemBounds carries the final rectangle to the content code below and to onDraw.
        itemBounds.left = cx;
        itemBounds.right = px;
        itemBounds.top = cy;
        itemBounds.bottom = py;
        if (drawItems) {
            canvas.drawRoundRect(cx, cy, px, py, cornerRadius, cornerRadius, bgPaint);
            // A piece with reversed set is highlighted with selectedPaint, except in the snapped
            // drag preview.
            if (clip.reversed && !drawingSelected) {
                canvas.drawRoundRect(itemBounds.left, itemBounds.top, itemBounds.right, itemBounds.bottom, cornerRadius, cornerRadius, selectedPaint);
            }
        }
        if (itemBounds.left == 0 && itemBounds.right == 0 && itemBounds.top == 0 && itemBounds.bottom == 0)
            return;

        // Content depends on track type: 5 draws VideoTrackItem thumbnails, 6 tiles a
        // ThumbnailClip image, 7 draws a text label, and any other type draws a waveform from
        // WaveformClip.
        int trackType = clip.track.type;
        if (trackType != 5) {
            if (trackType != 6) {
                if (trackType == 7) {
                    TextTrack.TextPiece tPiece = (TextTrack.TextPiece) clip;
                    EditorElement layers = tPiece.layers;
                    // The label background is inset by cornerRadius horizontally and itemPadding
                    // vertically, so the rounded corners of the piece stay visible.
                    canvas.drawRect(itemBounds.left + cornerRadius, itemBounds.top + itemPadding,
                            itemBounds.right - cornerRadius, itemBounds.bottom - itemPadding, textBgPaint);
                    for (EditorElement.ElementLayer layer : layers.layers) {
                        if (layer.type == 0 && layer.isHeader == 1) {
                            // Truncation: a 200 px piece with cornerRadius 10 has textPad 30 and
                            // maxWidth 140. A 10-character label measured at 200 px averages 20 px
                            // per character, giving 140 / 20 - 2 = 5 characters plus "..". A limit
                            // of 0 or less draws an empty string.
                            int textPad = cornerRadius + 20;
                            int maxWidth = (itemBounds.right - itemBounds.left) - 2 * textPad;
                            String text = layer.text;
                            int textWidth = (int) tPiece.opacity;
                            if (textWidth > maxWidth) {
                                int charLimit = (maxWidth / (textWidth / text.length())) - 2;
                                text = charLimit > 0 ? text.substring(0, charLimit) + ".." : "";
                            }
                            int left = itemBounds.left + textPad;
                            int top = itemBounds.top;
                            int height = itemBounds.bottom - itemBounds.top;
                            Rect r = tPiece.bounds2;
                            int textH = r.bottom - r.top;
                            // The baseline centres the first character's height: top 160, height
                            // 80 and textH 20 give 160 + 100 / 2 = 210.
                            canvas.drawText(text, (float) left, (float) (top + (height + textH) / 2), textPaint);
                            break;
                        }
                    }
                } else {
                    // audio waveform

                    canvas.drawRect(
                            (float) itemBounds.left + cornerRadius,
                            (float) itemBounds.top + itemPadding,
                            (float) itemBounds.right - cornerRadius,
                            (float) itemBounds.bottom - itemPadding,
                            bgPaint);

                    // The dragged piece's waveform is not drawn while a drag is active.
                    if (!dragActive || clip.trackIndex != selectedClip.trackIndex) {
                        WaveformClip wf = (WaveformClip) clip.track;
                        int screenWidth = getWidth();
                        int screenX = itemBounds.left;
                        boolean isVisible;
                        // Visible when the left edge is on screen, when the right edge is on
                        // screen, or when the piece reaches past both sides.
                        if ((screenX >= 0 && screenX <= screenWidth)) {
                            isVisible = true;
                        } else {
                            screenX = itemBounds.right;
                            isVisible = screenX > 0 && screenX <= screenWidth || itemBounds.left < 0 && screenX > screenWidth;
                        }
                        if (isVisible) {
                            // Sampling starts at frameHeight, plus the off-screen width converted
                            // back to samples when the left edge is off screen. Example: a left
                            // edge at -200 with scaleFactor 2 adds 100.
                            long src = clip.frameHeight;
                            if (itemBounds.left < 0) {
                                src += -((int) ((float) itemBounds.left / scaleFactor));
                            }
                            // End is one screen width of samples past src, capped at 150 / 30
                            // times trackId.
                            long end = ((int) ((float) screenWidth / scaleFactor)) + src;
                            if (src <= 0) src++;
                            long limit = (int) (150.0F / 30 * wf.trackId);
                            if (end > limit) end = limit;

                            int i = (int) src;
                            // Sample values up to 32767 fill the padded row height: an 80 px row
                            // with padding 4 leaves 72 px, and a sample of 16384 rises 36 px.
                            float yScale = (float) (itemBounds.bottom - itemBounds.top - 2 * itemPadding) / 32767.0f;

                            // sample fewer points the further the timeline is zoomed out
                            float step2 = 1;
                            if (scaleFactor < 0.02f) {
                                step2 = 256;
                            } else if ((double) scaleFactor < 0.05d) {
                                step2 = 128;
                            } else if ((double) scaleFactor < 0.1d) {
                                step2 = 64;
                            } else if ((double) scaleFactor < 0.25d) {
                                step2 = 16;
                            } else if ((double) scaleFactor < 1.0d) {
                                step2 = 8;
                            } else if ((double) scaleFactor < 2.0d) {
                                step2 = 4;
                            }
                            boolean firstPoint = true;
                            // Rounds i down to a multiple of step2, so the sampled indices stay
                            // the same wherever drawing starts: i 1000 with step2 64 becomes 960.
                            i -= (int) ((float) i % step2);
                            int lastX = 0;
                            path = new Path();
                            while (true) {
                                // The loop stops one screen width past src, that width divided by
                                // scaleFactor when zoomed out; the check further down also stops
                                // it past end.
                                float scaledEnd = src + (float) screenWidth;
                                if (scaleFactor <= 1.0d) {
                                    scaledEnd /= scaleFactor;
                                }
                                if (!(i < scaledEnd)) break;
                                // The same stretch about the view centre as toScreenCoords,
                                // applied inline to each sample's x.
                                int x = clip.frameWidth + i - startOffset;
                                if (scaleFactor != 1f) {
                                    int half = screenWidth / 2;
                                    if (x < half) {
                                        int dist = half - x;
                                        x -= (int) (scaleFactor * (float) dist) - dist;
                                    }
                                    if (x >= getWidth() / 2) {
                                        int dist = x - half;
                                        x += (int) (scaleFactor * (float) dist) - dist;
                                    }
                                }
                                // The path starts on the baseline, so the filled shape rises from
                                // the bottom padding.
                                if (firstPoint) {
                                    path.moveTo((float) x, (float) (itemBounds.bottom - itemPadding));
                                    lastX = x;
                                    firstPoint = false;
                                }
                                // Point x is offset by cornerRadius. Samples outside the array, or
                                // points past the right inner edge, add nothing.
                                int pointX = x + cornerRadius;
                                if (wf.waveform.length > i && i >= 0) {
                                    int amp = (int) ((float) wf.waveform[i] * yScale);
                                    if (pointX < itemBounds.right - cornerRadius) {
                                        path.lineTo((float) pointX, (float) (itemBounds.bottom - amp - itemPadding));
                                        lastX = pointX;
                                    }
                                }
                                float v = i + step2;
                                i = (int) v;
                                if (i <= end) continue;
                                break;
                            }

                            // Closing back to the baseline at the last point drawn gives
                            // audioPaint a filled area.
                            path.lineTo((float) lastX, (float) (itemBounds.bottom - itemPadding));
                            path.close();

                            canvas.drawPath(path, audioPaint);
                        }
                    }

                }
            } else {
                // Same visibility rule as the waveform, written as its negation.
                int screenWidth = getWidth();
                int x = itemBounds.left;
                boolean visible = true;
                if (x < 0 || x > screenWidth) {
                    int right = itemBounds.right;
                    if ((right <= 0 || right > screenWidth) && (x >= 0 || right <= screenWidth)) {
                        visible = false;
                    }
                }
                if (visible) {
                    ThumbnailClip tc = (ThumbnailClip) clip.track;
                    Track.Thumbnail tb = tc.thumbnailRequest;
                    int drawX = itemBounds.left + cornerRadius;
                    // The tile width keeps the image's aspect ratio at the padded row height: a
                    // 160 by 90 image at 72 px gives 128.
                    float ratio = (float) tb.width / (float) tb.height;
                    int paddedHeight = itemBounds.bottom - itemBounds.top - 2 * itemPadding;
                    int fullWidth = (int) (ratio * (float) paddedHeight);
                    if (drawX < 0) {
                        // A left edge that is off screen is reduced modulo the tile width, so
                        // tiling starts at most one tile left of 0 and keeps the same tile
                        // boundaries: -250 with a width of 128 becomes -122.
                        drawX %= fullWidth;
                    }
                    bitmapSrc.left = bitmapSrc.top = 0;
                    bitmapDst.top = itemBounds.top + itemPadding;
                    bitmapDst.bottom = itemBounds.top + itemPadding + paddedHeight;
                    // Tiles are drawn until they pass the screen width plus one tile, or until one
                    // is cut at the right inner edge.
                    while (drawX <= screenWidth + fullWidth) {
                        bitmapSrc.right = tb.width;
                        bitmapSrc.bottom = tb.height;
                        bitmapDst.left = drawX;
                        bitmapDst.right = drawX + fullWidth;
                        boolean clipped = false;
                        if (bitmapDst.right > itemBounds.right - cornerRadius) {
                            int diff = (itemBounds.right - cornerRadius) - drawX;
                            // For a cut tile, the source width is the bitmap height scaled by the
                            // visible width over the row height: a 90 px high bitmap in a 72 px
                            // row with 64 px left gives 90 * 64 / 72 = 80.
                            bitmapSrc.right = (int) ((float) bitmapSrc.bottom * ((float) diff / (float) paddedHeight));
                            bitmapDst.right = diff + drawX;
                            clipped = true;
                        }
                        canvas.drawBitmap(tb.bitmap, bitmapSrc, bitmapDst, null);

                        drawX += fullWidth;
                        if (clipped)
                            break;
                    }
                }
            }
        } else {
            int offsetY = clip.track.timeline.yOffset;
            int screenWidth = getWidth();
            VideoTrackItem vt = (VideoTrackItem) clip.track;
            int x = itemBounds.left;
            // Drawn only when the item is prepared, has at least one thumbnail, and does not lie
            // entirely left of 0 or entirely right of the screen.
            if ((x >= 0 || itemBounds.right >= 0) && (x <= screenWidth || itemBounds.right <= screenWidth)
                    && vt.prepared && vt.thumbnails.size() > 0) {
                Track.Thumbnail tb = vt.thumbnails.get(0);
                // The first thumbnail's aspect ratio sets the tile size for every tile.
                float ratio = (float) tb.width / (float) tb.height;
                int paddedHeight = itemBounds.bottom - itemBounds.top - 2 * itemPadding;
                float paddedHeightF = (float) paddedHeight;
                int fullWidth = (int) (ratio * paddedHeightF);
                bitmapSrc.left = bitmapSrc.top = 0;
                bitmapDst.top = itemBounds.top + itemPadding;
                bitmapDst.bottom = itemBounds.top + itemPadding + paddedHeight;
                long baseTime = clip.baseTime;
                float hiddenTime = (long) (baseTime / clip.speed) - baseTime + baseTime;
                // Tiling starts left of the piece's left edge by baseTime divided by speed,
                // converted at scaleFactor * 150 / 30 pixels per unit, plus itemPadding.
                long drawX = (long) itemBounds.left - (int) (hiddenTime * scaleFactor * (150.0F / 30)) + itemPadding;

                // Time units covered by one tile: fullWidth 128 at scaleFactor 1 gives 128 / 5 =
                // 25, truncated from 25.6.
                int unitsPerTile = (int) (30 / 150.0F * (fullWidth / scaleFactor));
                Iterator<Track.Thumbnail> iter = vt.thumbnails.iterator();
                while (iter.hasNext() && iter.next().time != 0L) {
                }

                Track.Thumbnail first = vt.thumbnails.get(0);
                if (first != null) {
                    long frameStart = 0L;
                    // frameStart holds the time at the current tile's left edge.
                    while (drawX < screenWidth) {
                        bitmapSrc.right = first.width;
                        bitmapSrc.bottom = first.height;
                        bitmapDst.left = (int) drawX;
                        bitmapDst.right = (int) ((long) fullWidth + drawX);
                        long frameEnd = frameStart + unitsPerTile;
                        long trimEnd = 0L;
                        Track.Thumbnail nextThumb = first;
                        // When a trim range, divided by speed, contains this tile's end, the next
                        // tile shows the thumbnail whose time matches the range start, and trimEnd
                        // is set to that start.
                        for (Pair<Long, Long> trimPair : vt.trimRanges) {
                            float trimStartF = trimPair.first / clip.speed;
                            float frameEndF = frameEnd;
                            if (trimStartF <= frameEndF && trimPair.second / clip.speed >= frameEndF) {
                                // continue with the frame that starts this range
                                for (Track.Thumbnail candidate : vt.thumbnails) {
                                    if (trimPair.first / clip.speed == candidate.time / clip.speed) {
                                        nextThumb = candidate;
                                        break;
                                    }
                                }
                                trimEnd = (long) (trimPair.first / clip.speed);
                                break;
                            }
                        }
                        // A tile reaching past the piece's right edge is cropped to it and ends
                        // the loop.
                        if ((long) itemBounds.right - drawX < bitmapDst.width()) {
                            int clippedWidth = (int) ((long) itemBounds.right - drawX);
                            if (bitmapDst.left < itemBounds.left) {
                                bitmapDst.left = itemBounds.left + itemPadding;
                            }
                            bitmapDst.right = (int) (drawX + (long) clippedWidth - (long) itemPadding);
                            int srcRight = first.height;
                            int dstWidth = clippedWidth - itemPadding;
                            float frac = (float) dstWidth / paddedHeightF;
                            bitmapSrc.right = (int) ((float) srcRight * frac);
                            canvas.drawBitmap(first.bitmap, bitmapSrc, bitmapDst, null);
                            break;
                        }
                        // When a range start falls inside this tile, advance only to that start so
                        // the next tile begins there; otherwise advance by a whole tile.
                        if (frameEnd > trimEnd && frameStart < trimEnd) {

                            long gap = trimEnd - frameStart;
                            drawX += (long) (int) ((float) gap * scaleFactor * (150.0F / 30));
                            frameStart += gap;
                        } else {
                            drawX += bitmapDst.width();
                            frameStart = frameEnd;
                        }
                        // Tiles lying wholly left of the piece are skipped; one crossing the left
                        // edge is cropped from the left.
                        if (bitmapDst.right >= itemBounds.left) {
                            if (bitmapDst.left < itemBounds.left) {
                                bitmapDst.left = itemBounds.left + itemPadding;
                                float frac = (float) (bitmapDst.right - itemBounds.left) / paddedHeightF;
                                bitmapSrc.right = (int) ((float) first.height * frac);
                            }
                            canvas.drawBitmap(first.bitmap, bitmapSrc, bitmapDst, null);
                        }
                        // The next tile uses the chosen thumbnail, which stays the same unless a
                        // range matched.
                        first = nextThumb;
                    }
                }
            }
        }

        // The drag overlay marks only the snapped preview of the dragged piece.
        if (dragActive && selectedClip.trackIndex == clip.trackIndex && drawingSelected && drawItems) {
            canvas.drawRoundRect(itemBounds.left, itemBounds.top, itemBounds.right, itemBounds.bottom, cornerRadius, cornerRadius, draggingPaint);
        }

        // Resize handles are half a waveHeight square and centred on both edges: waveHeight 80
        // gives 40 px icons reaching 20 px past each edge, the same zones onDown tests.
        if (drawItems && clip.reversed && !drawingSelected) {
            int span = itemBounds.bottom - itemBounds.top;
            int size = (int) ((float) waveHeight * 0.5f);
            resizeIconDst.left = itemBounds.left - size / 2;
            resizeIconDst.right = resizeIconDst.left + size;
            int midHalf = span / 2;
            resizeIconDst.top = itemBounds.top + midHalf - size / 2;
            resizeIconDst.bottom = itemBounds.top + midHalf + size / 2;
            canvas.drawBitmap(resizeIcon, resizeIconSrc, resizeIconDst, null);
            resizeIconDst.left = itemBounds.right - size / 2;
            resizeIconDst.right = resizeIconDst.left + size;
            canvas.drawBitmap(resizeIcon, resizeIconSrc, resizeIconDst, null);
        }

        // Stored for hit tests on later touches and for onDraw's transition buttons.
        clip.bounds.left = itemBounds.left;
        clip.bounds.right = itemBounds.right;
        clip.bounds.top = itemBounds.top;
        clip.bounds.bottom = itemBounds.bottom;
    }

    /**
     * Returns the first piece whose computed screen rectangle contains the point, scanning rows in
     * order, or null when there is none. Rectangles are rebuilt from the model rather than read
     * from clip.bounds, so drag offsets are not applied.
     */
    public final Clip findClipAt(float x, float y) {
        Clip result = null;
        boolean hit = false;
        for (VEElementBase tp : tracks) {
            for (Track piece : tp.items) {
                for (Clip clip : piece.pieces) {
                    int clipLeft = clip.frameHeight + clip.frameWidth - startOffset;
                    int clipRight = clip.pixelPosition + clip.frameWidth - startOffset;
                    int clipTop = topSpace + tp.yOffset - startYOffset;
                    int clipBottom = -topSpace + waveHeight + tp.yOffset - startYOffset;
                    if (scaleFactor != 1f) {
                        int[] coords = toScreenCoords(clipLeft, clipRight);
                        clipLeft = coords[0];
                        clipRight = coords[1];
                    }
                    if (scaleFactorY != 1f) {
                        clipTop = (int) ((float) clipTop * scaleFactorY);
                        clipBottom = (int) ((float) clipBottom * scaleFactorY);
                    }
                    if (x >= clipLeft && x <= clipRight && y >= clipTop
                            && y <= clipBottom) {
                        hit = true;
                        result = clip;
                        break;
                    }
                }
                if (hit) break;
            }
            // The inner breaks only leave the current row's loops; this return stops the scan at
            // the first row with a hit.
            if (hit) return result;
        }
        return result;
    }

    /**
     * Records the gesture start, then classifies the touch. If some piece has reversed set, a
     * touch within half a handle of its edges starts a trim; if no piece has reversed set, the
     * transition buttons are tested instead. Both cases return before the long-press timer is
     * posted; every other touch posts it.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        prevX = e.getX();
        downX = prevX;
        prevY = e.getY();
        downY = prevY;
        downStartOffset = startOffset;
        downStartYOffset = startYOffset;
        Clip adjacent = null;
        touchedClip = null;
        for (VEElementBase tp : tracks) {
            for (Track trk : tp.items) {
                for (Clip cl : trk.pieces) {
                    if (cl.reversed) {
                        touchedClip = cl;
                        break;
                    }
                }
            }
        }

        if (touchedClip != null) {
            // Edges are computed as drawClip computes them, without drag offsets.
            int clipLeft = touchedClip.frameHeight + touchedClip.frameWidth - startOffset;
            int clipRight = touchedClip.pixelPosition + touchedClip.frameWidth - startOffset;
            int clipTop = topSpace + touchedClip.owner.yOffset - startYOffset;
            int clipBottom = -topSpace + waveHeight + touchedClip.owner.yOffset - startYOffset;

            // Baselines for the trim steps that onScroll computes.
            dragStartPos = touchedClip.positionTime;
            dragStartIn = touchedClip.baseTime;

            if (scaleFactor != 1f) {
                int[] coords = toScreenCoords(clipLeft, clipRight);
                clipLeft = coords[0];
                clipRight = coords[1];
            }
            if (scaleFactorY != 1f) {
                clipTop = (int) ((float) clipTop * scaleFactorY);
                clipBottom = (int) ((float) clipBottom * scaleFactorY);
            }
            // The hit zone is half a waveHeight wide, centred on each edge and inside the row:
            // waveHeight 80 gives 20 px on either side. The left edge is tested first, so it wins
            // on a very narrow piece.
            int handleH = (int) ((float) waveHeight * 0.5f);
            if (e.getY() > clipTop && e.getY() < clipBottom) {
                int half = handleH / 2;
                if (e.getX() > clipLeft - half && e.getX() < clipLeft + half) {
                    resizing = true;
                    resizeRight = false;
                    // A left trim starts from baseTime and a right trim from positionTime.
                    resizeStartValue = (int) touchedClip.baseTime;
                    dragSnapshot = touchedClip.clone();
                    return false;
                }
                if (e.getX() > clipRight - half && e.getX() < clipRight + half) {
                    resizing = true;
                    resizeRight = true;
                    resizeStartValue = (int) touchedClip.positionTime;
                    dragSnapshot = touchedClip.clone();
                    return false;
                }
            }
        } else {
            float tx = downX;
            float ty = downY;
            Clip transClip = null;
            for (VEElementBase tp : tracks) {
                for (Track piece : tp.items) {
                    for (Clip clip : piece.pieces) {
                        // Uses the bounds stored by the last drawClip, with inclusive edges.
                        if (clip.bounds.left <= tx && clip.bounds.right >= tx && clip.bounds.top <= ty && clip.bounds.bottom >= ty) {
                            transClip = clip;
                            break;
                        }
                    }
                }
            }
            boolean onTransition = false;
            if (transClip != null && transClip.owner.locked) {
                touchLeftHalf = false;
                // The left half targets the left edge: with bounds 100..300, an x of 200 or less
                // counts as left.
                if (tx <= ((transClip.bounds.right - transClip.bounds.left) / 2 + transClip.bounds.left)) {
                    touchLeftHalf = true;
                }
                for (Track track : transClip.owner.items) {
                    for (Clip adj : track.pieces) {
                        // The neighbour must be another piece starting at or before this one for
                        // the left half, or at or after it for the right half; the first match is
                        // used.
                        if (transClip.trackIndex == adj.trackIndex
                                || (touchLeftHalf ? (adj.inPoint + adj.baseTime > transClip.inPoint + transClip.baseTime)
                                : (adj.inPoint + adj.baseTime < transClip.inPoint + transClip.baseTime))) {
                            continue;
                        }
                        adjacent = adj;
                        break;
                    }
                }
                if (adjacent != null) {
                    int clipHeight = transClip.bounds.bottom - transClip.bounds.top;
                    int handleSize = (int) ((float) waveHeight * 0.5f);
                    // Button size as onDraw draws it: waveHeight 80 gives a button 40 px high and
                    // 40 * 16 / 12 = 53 px wide, centred on the chosen edge.
                    int transW = (int) (((double) (handleSize * 16)) / 12.0d);
                    int centerY = transClip.bounds.top + clipHeight / 2;
                    int halfH = handleSize / 2;
                    int rectTop = centerY - halfH;
                    int rectBottom = centerY + halfH;
                    int rectLeft;
                    int rectRight;
                    if (touchLeftHalf) {
                        rectLeft = transClip.bounds.left - transW / 2;
                        rectRight = rectLeft + transW;
                    } else {
                        rectLeft = transClip.bounds.right - transW / 2;
                        rectRight = rectLeft + transW;
                    }
                    if (rectLeft <= tx && rectRight >= tx && rectTop <= ty && rectBottom >= ty) {
                        int halfTransition = transW / 2;
                        // Both pieces must be at least half the button width, the same rule onDraw
                        // uses before showing the button.
                        if (adjacent.bounds.right - adjacent.bounds.left >= halfTransition
                                && transClip.bounds.right - transClip.bounds.left >= halfTransition) {
                            transitionTarget = transClip;
                            onTransition = true;
                        }
                    }
                }
            }
            if (onTransition) {
                // The picker opens on ACTION_UP; returning before the timer is posted keeps a long
                // press from starting a drag on the button.
                transitionPending = true;
                return false;
            }
        }
        // obtain makes a copy, because the framework recycles the event it passes in after
        // dispatch, and longPressRunnable reads this event later.
        downEvent = MotionEvent.obtain(e);
        // A long press is reported by longPressRunnable rather than GestureDetector, whose own
        // long press is disabled in the constructor. ACTION_UP or ACTION_CANCEL stops the timer.
        handler.postDelayed(longPressRunnable, 500L);
        return false;
    }

    /**
     * Draws in layers. While dragging, a measuring pass of the dragged piece fills selectedBounds
     * first. Then every other piece is drawn, then the transition buttons of locked timelines,
     * then the piece with reversed set so its handles sit on top. Last comes the dragged piece,
     * drawn twice: snapped and under the finger.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragActive) {
            // The measuring pass must come before the other pieces, because drawClip shifts them
            // against selectedBounds; with drawItems false, the preview's background and overlay
            // are not painted here.
            drawItems = false;
            for (VEElementBase timeline : tracks) {
                for (Track track : timeline.items) {
                    for (Clip clip : track.pieces) {
                        if (dragActive && clip.trackIndex == selectedClip.trackIndex) {
                            drawingSelected = true;
                            drawClip(canvas, clip);
                            drawingSelected = false;
                            selectedBounds.left = itemBounds.left;
                            selectedBounds.right = itemBounds.right;
                            selectedBounds.top = itemBounds.top;
                            selectedBounds.bottom = itemBounds.bottom;
                        }
                    }
                }
            }
            drawItems = true;
        }
        Clip reversed = null;
        for (VEElementBase timeline : tracks) {
            for (Track track : timeline.items) {
                for (Clip clip : track.pieces) {

                    // Only the last such piece found is kept, and it is drawn after all the
                    // others.
                    if (clip.reversed) {
                        reversed = clip;
                        continue;
                    }

                    // The dragged piece is drawn at the end instead.
                    if (dragActive && clip.trackIndex == selectedClip.trackIndex) {
                        continue;
                    }

                    drawClip(canvas, clip);
                }
            }
        }

        for (VEElementBase veBase : tracks) {
            if (!veBase.locked)
                continue;
            for (Track track : veBase.items) {
                for (Clip clip : track.pieces) {
                    // No transition buttons are drawn while dragging.
                    if (dragActive)
                        continue;
                    if (!clip.owner.locked)
                        continue;
                    Clip next = null;
                    for (Track track1 : clip.owner.items) {
                        for (Clip clip1 : track1.pieces) {
                            if (clip.trackIndex == clip1.trackIndex) {
                                continue;
                            }
                            // The neighbour is a piece starting exactly where this one ends,
                            // comparing inPoint + baseTime with inPoint + positionTime; pieces
                            // separated by a gap get no button.
                            if (clip1.inPoint + clip1.baseTime == clip.inPoint + clip.positionTime) {
                                next = clip1;
                                break;
                            }
                        }
                    }
                    if (next != null) {
                        int clipHeight = clip.bounds.bottom - clip.bounds.top;
                        int size = (int) ((float) waveHeight * 0.5f);

                        int w = (int) (((double) (size * 16)) / 12.0d);

                        // The button straddles the right edge: waveHeight 80 gives a 53 by 40
                        // rectangle centred on the midpoint of that edge.
                        transitionBounds.left = clip.bounds.right - w / 2;
                        transitionBounds.right = transitionBounds.left + w;
                        int centerY = clip.bounds.top + clipHeight / 2;
                        int half = size / 2;
                        transitionBounds.top = centerY - half;
                        transitionBounds.bottom = centerY + half;

                        if (next.bounds.right - next.bounds.left >= (transitionBounds.right - transitionBounds.left) / 2) {
                            if (clip.bounds.right - clip.bounds.left >= (transitionBounds.right - transitionBounds.left) / 2) {
                                canvas.drawRoundRect(
                                        transitionBounds.left,
                                        transitionBounds.top,
                                        transitionBounds.right,
                                        transitionBounds.bottom,
                                        15,
                                        15,
                                        selectedPaint);

                                // A 2 px inset leaves a selectedPaint border; a further 10 px
                                // inset holds the icon.
                                transitionBounds.left += 2;
                                transitionBounds.right -= 2;
                                transitionBounds.top += 2;
                                transitionBounds.bottom -= 2;

                                canvas.drawRoundRect(
                                        transitionBounds.left,
                                        transitionBounds.top,
                                        transitionBounds.right,
                                        transitionBounds.bottom,
                                        15,
                                        15,
                                        transitionPaint);

                                transitionBounds.left += 10;
                                transitionBounds.right -= 10;
                                transitionBounds.top += 10;
                                transitionBounds.bottom -= 10;

                                canvas.drawBitmap(transitionIcon, transitionIconSrc, transitionBounds, null);


                                // A dot with a radius of a third of the icon height is drawn when
                                // mediaPathOut differs from the fixed identifier string.
                                if (!clip.mediaPathOut.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {

                                    int cW = (transitionBounds.right - transitionBounds.left);
                                    int cH = (transitionBounds.bottom - transitionBounds.top);
                                    canvas.drawCircle(transitionBounds.left + cW / 2, transitionBounds.top + cH / 2, cH / 3, selectedPaint);

                                }
                            }
                        }
                    }
                }
            }
        }
        // Not drawn while dragging.
        if (reversed != null && !dragActive)
            drawClip(canvas, reversed);
        if (dragActive) {
            for (VEElementBase veBase : tracks) {
                for (Track track : veBase.items)
                    for (Clip clip : track.pieces) {
                        if (dragActive && clip.trackIndex == selectedClip.trackIndex) {
                            // The first call draws the snapped preview with the drag overlay; the
                            // second draws the piece under the finger.
                            drawingSelected = true;
                            drawClip(canvas, clip);
                            drawingSelected = false;
                            drawClip(canvas, clip);
                            break;
                        }
                    }
            }
        }
    }

    /**
     * Starts an OverScroller fling from the first event's x, with x bounded to 0..2000 and y fixed
     * at 0; computeScroll turns the fling's movement into seeks.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        flingX = (int) e1.getX();
        // Any running fling is stopped first, so a new fling replaces it.
        scroller.forceFinished(true);
        scroller.fling((int) e1.getX(), 0, (int) velocityX, (int) velocityY, 0, 2000, 0, 0);
        postInvalidateOnAnimation();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    /**
     * The axis follows lastAngle from the latest onScroll: vertical pinches change the row height
     * and all others change the time zoom. Each factor is multiplied by the detector's step, then
     * clamped.
     */
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        if (lastAngle > 70 && lastAngle < 110) {
            scaleFactorY *= detector.getScaleFactor();
            scaleFactorY = Math.max(0.5f, Math.min(scaleFactorY, 2.5f));
            for (VEElementBase tp : ((TimelineCallback) callback).trackEditor.tracks) {
                // Every track's timeline gets the new scale and lays itself out again; labels are
                // remeasured because their text size depends on scaleFactorY.
                tp.timeline.scale = scaleFactorY;
                tp.timeline.updateLayout();
            }
            measureLabels(null);
        } else {
            scaleFactor *= detector.getScaleFactor();
            // Example: at 9.0 a step of 1.2 gives 10.8, which is clamped to 10.
            scaleFactor = Math.max(0.02f, Math.min(scaleFactor, 10.0f));
            ((TimelineCallback) callback).trackEditor.timeLine.setScale(scaleFactor);
        }
        invalidate();
        return true;
    }

    /**
     * Pauses playback by clicking the play button when it is playing, and sets scaling, which
     * stops onScroll from seeking and the long press from firing until ACTION_UP or ACTION_CANCEL.
     */
    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        EditorListener listener = ((EditorListener) ((TimelineCallback) callback).trackEditor.editorCallback);
        if (VEEditorActivity.isPlaying) {
            listener.activity.playButton.performClick();
        }
        scaling = true;
        return true;
    }

    /**
     * scaling stays true after the pinch until the touch ends.
     */
    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Works from the total travel since the down point, not from the distance arguments. With no
     * drag, pinch or trim active it scrolls rows vertically or seeks horizontally; during a trim
     * it changes touchedClip; during a drag it only redraws.
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Example: a finger moving straight down gives atan2(-d, 0) = -90, stored as 90, which is
        // vertical; moving straight right gives 180, which is horizontal.
        lastAngle = Math.abs((int) Math.toDegrees(Math.atan2(downY - e2.getY(), downX - e2.getX())));
        if (!dragActive && !scaling && !resizing) {
            scrolling = true;
            // Outside the 70..110 band the gesture seeks: a finger 100 px to the left at
            // scaleFactor 2 seeks to downStartOffset + 50.
            if (lastAngle > 70 && lastAngle < 110) {
                // The vertical offset is finger travel divided by scaleFactorY, added to the
                // offset at touch-down, and never below zero (the top row at the top). It is
                // applied only when it changes.
                int offset = Math.max(0, (int) ((downY - e2.getY()) / scaleFactorY + (float) downStartYOffset));
                if (offset != startYOffset) {
                    TrackEditor manager = ((TimelineCallback) callback).trackEditor;
                    manager.waveView.setStartYOffset(offset);
                    for (VEElementBase tp : manager.tracks) {
                        tp.timeline.scrollOffset = offset;
                        tp.timeline.updateLayout();
                    }
                }
            } else {
                ((TimelineCallback) callback).onSeek(
                        (int) ((downX - e2.getX()) / scaleFactor + (float) downStartOffset));
            }
        } else {
            if (resizing && touchedClip != null) {
                // Finger travel becomes timeline units at 30 / 150 per pixel: a finger 100 px to
                // the right at scaleFactor 1 gives deltaPx -100 and newDelta -20.
                float deltaPx = (downX - e2.getX()) / scaleFactor;
                long newDelta = (long) (30 / 150.0F * deltaPx);

                if (resizeRight) {
                    // Right handle: the end moves with the finger, so newDelta -20 pushes it 20
                    // units past dragStartPos.
                    long newPos = dragStartPos - newDelta;
                    long baseTime = touchedClip.baseTime;
                    // For types 8 and 5 the end is capped at the source length converted by speed:
                    // sourceEnd 500, baseTime 100 and speed 2 give (500 - 100) / 2 + 100 = 300.
                    long maxPos = (long) ((touchedClip.sourceEnd - baseTime) / touchedClip.speed + baseTime);
                    int trackType = touchedClip.track.type;
                    if ((trackType == 8 || trackType == 5) && newPos > maxPos)
                        newPos = maxPos;
                    // A step that would leave the piece shorter than 3 units is ignored, and the
                    // last valid state stays.
                    if (newPos - baseTime > 2L) {
                        touchedClip.setPosition(newPos);
                        touchedClip.pixelPosition = (int) (150.0F / 30 * touchedClip.positionTime);
                        pendingDelta = (int) (newPos - (long) resizeStartValue);
                    }
                } else {
                    long oldPos = touchedClip.positionTime;
                    float spd = touchedClip.speed;
                    float deltaF = newDelta;
                    // Left handle: the base time moves opposite to newDelta, scaled by speed when
                    // newDelta is positive.
                    long newPos = (long) (dragStartIn - deltaF * spd);
                    long plainPos = dragStartIn - newDelta;
                    // Up to truncation, the first test means newDelta is at most dragStartIn /
                    // speed, so the speed-scaled base time cannot go below zero; the second keeps
                    // the piece longer than 2 units.
                    if ((long) (dragStartIn / spd + (oldPos - dragStartIn)) >= oldPos - dragStartIn + newDelta
                            && oldPos - plainPos > 2L) {
                        if (newDelta < 0L)
                            newPos = plainPos;
                        touchedClip.baseTime = newPos;
                        touchedClip.playbackOffset = newPos;
                        // frameHeight follows the unscaled plainPos even when the stored base time
                        // was scaled by speed.
                        touchedClip.frameHeight = (int) (150.0F / 30 * plainPos);
                        // pendingDelta is the speed-scaled travel when newDelta is not negative,
                        // and the plain travel otherwise.
                        pendingDelta = (int) ((int) newDelta >= 0 ? deltaF * spd : deltaF);
                    }
                }
                // The native range is refreshed on every scroll event of the trim, not only when
                // the finger lifts.
                VENativeHelper.updateFrameRange(touchedClip.timelineId, touchedClip.pieceId, touchedClip.trackIndex, touchedClip.sourceStart, touchedClip.playbackOffset, touchedClip.outPoint);
                invalidate();
            } else if (dragActive) {
                invalidate();
            }
        }
        // prevX and prevY give drawClip and the drop code the latest finger position.
        prevY = e2.getY();
        prevX = e2.getX();
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    /**
     * A tap on a transition button is left to ACTION_UP; any other tap selects the piece under it,
     * or reports null over empty space.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (transitionPending) {
            return false;
        }

        Clip clip = findClipAt(e.getX(), e.getY());
        ((TimelineCallback) callback).onClipSelected(clip);
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // The gesture detector sees each event before the scale detector, so onDown and onScroll
        // have already run for it when scale callbacks fire.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // Both detectors have already seen the event,
        // so flags set in onDown and onScroll are final here. A cancelled gesture opens no picker
        // and drops nothing; a resize, already applied while scrolling, is still recorded.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // Stops a long press that has not fired yet.
            handler.removeCallbacks(longPressRunnable);
            boolean moved = false;

            // Only a real lift opens the picker; a cancelled touch only clears the flags below.
            if (transitionPending && event.getAction() == MotionEvent.ACTION_UP) {
                TimelineCallback timelineCallback = (TimelineCallback) callback;
                Clip target = transitionTarget;
                boolean leftSide = touchLeftHalf;
                // The panel is built with the editor's bottomPicker, the target piece, the side
                // from touchLeftHalf, and a TransitionTarget made from the same callback, piece
                // and side.
                EffectsPanel picker = new EffectsPanel(
                        ((EditorListener) timelineCallback.trackEditor.editorCallback).activity.bottomPicker,
                        target, leftSide, new TransitionTarget(timelineCallback, target, leftSide));
                View view = ((LayoutInflater) picker.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.transition_picker_lay, null);
                LinearLayoutManager categoryManager = new LinearLayoutManager(picker.context);
                // Categories and effects are shown in horizontal RecyclerViews, and each adapter
                // is given its own list view.
                categoryManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                RecyclerView categoryRecycler = view.findViewById(R.id.transition_picker_category_recycler);
                categoryRecycler.setLayoutManager(categoryManager);
                categoryRecycler.setAdapter(picker.categoryAdapter);
                picker.categoryAdapter.recyclerView = categoryRecycler;
                RecyclerView transitionRecycler = view.findViewById(R.id.transition_picker_recycler);
                LinearLayoutManager transitionManager = new LinearLayoutManager(picker.context);
                transitionManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                transitionRecycler.setLayoutManager(transitionManager);
                transitionRecycler.setAdapter(picker.effectAdapter);
                EffectsPanel.EffectAdapter adapter = picker.effectAdapter;
                adapter.recyclerView = transitionRecycler;
                LinearLayoutManager layoutManager = (LinearLayoutManager) transitionRecycler.getLayoutManager();
                adapter.recyclerView.addOnScrollListener(new ItemScrollListener(adapter, layoutManager));
                // Category 0 is selected before the current transition is looked up.
                picker.categoryAdapter.selectCategory(0);
                picker.playbackHost.listener = new TransitionDurationListener(picker);
                // This block is left early when the current transition id equals the fixed
                // identifier string; otherwise the duration control is set and the effect list
                // scrolls to the current item.
                selectCurrent:
                {
                    EffectsPanel.EffectAdapter currentAdapter;
                    String currentId;
                    if (picker.isEffectIn) {
                        if (picker.project.mediaPathIn.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                            break selectCurrent;
                        }
                        // The duration is mapped from 0..3e6 onto 0..100: a duration of 1.5e6
                        // gives progress 50 and the label "1.5 s".
                        int progress = (int) EditorUtils.mapRange(picker.project.transitionInDuration, 0.0F, 3E06F, 0.0F, 100.0F);
                        picker.playbackHost.updateSeekState(true, progress, true, String.valueOf(picker.project.transitionInDuration / 1E06F) + " s");
                        currentAdapter = picker.effectAdapter;
                        currentId = picker.project.mediaPathIn;
                    } else {
                        if (picker.project.mediaPathOut.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                            break selectCurrent;
                        }
                        int progress = (int) EditorUtils.mapRange(picker.project.transitionOutDuration, 0.0F, 3E06F, 0.0F, 100.0F);
                        picker.playbackHost.updateSeekState(true, progress, true, String.valueOf(picker.project.transitionOutDuration / 1E06F) + " s");
                        currentAdapter = picker.effectAdapter;
                        currentId = picker.project.mediaPathOut;
                    }
                    // scroll the current transition into view
                    for (EffectsPanel.EffectItem item : currentAdapter.items) {
                        // Header items, with isHeader not 0, are skipped; the matching item is
                        // scrolled into view at a 20 px offset.
                        if (item.isHeader == 0 && item.id.equals(currentId)) {
                            LinearLayoutManager itemManager = (LinearLayoutManager) currentAdapter.recyclerView.getLayoutManager();
                            itemManager.scrollToPositionWithOffset(currentAdapter.items.indexOf(item), 20);
                            break;
                        }
                    }
                }
                picker.playbackHost.showView(view);
            } else if (dragActive && event.getAction() == MotionEvent.ACTION_UP) {
                int offsetX;
                int selectedRight;

                // The drop. Any check that fails runs on to the end of this block, where moved is
                // set to false.
                outer:
                {
                    if (selectedClip != null) {
                        // An empty selectedBounds means the piece was over no row when it was last
                        // drawn, so nothing is dropped.
                        if (selectedBounds.left != 0 || selectedBounds.right != 0 || selectedBounds.top != 0 || selectedBounds.bottom != 0) {
                            // The dragged piece's original screen rectangle, taken from its
                            // unchanged model fields.
                            offsetX = selectedClip.frameHeight + selectedClip.frameWidth - startOffset;
                            selectedRight = selectedClip.frameWidth + selectedClip.pixelPosition - startOffset;
                            int offsetY = topSpace + selectedClip.owner.yOffset - startYOffset;
                            if (scaleFactor != 1f) {
                                int[] coords = toScreenCoords(offsetX, selectedRight);
                                offsetX = coords[0];
                                selectedRight = coords[1];
                            }
                            if (scaleFactorY != 1f) {
                                offsetY = (int) ((float) offsetY * scaleFactorY);
                            }
                            int deltaX = (int) (downX - prevX);
                            int deltaY = (int) (downY - prevY);
                            // The original top moved by the finger is tested against the rows with
                            // the same half-row band drawClip uses, so the drop row matches the
                            // preview.
                            int clampedY = offsetY - deltaY;

                            VEElementBase inner = null;
                            for (VEElementBase veBase : tracks) {
                                int midY = topSpace + veBase.yOffset;
                                int top = midY - startYOffset;
                                int bot = -topSpace + waveHeight + veBase.yOffset - startYOffset;
                                if (scaleFactorY != 1f) {
                                    top = (int) ((float) top * scaleFactorY);
                                    bot = (int) ((float) bot * scaleFactorY);
                                }
                                int halfRow = (bot - top) / 2;
                                if (clampedY >= top - halfRow && clampedY <= bot - halfRow) {
                                    inner = veBase;
                                    break;
                                }
                            }

                            // Drops are accepted only into rows whose trackId matches that of the
                            // piece's own timeline.
                            if (inner != null && inner.trackId == selectedClip.owner.trackId) {
                                UndoManager history = UndoManager.getInstance();
                                if (inner.locked) {
                                    if (selectedClip.timelineId == inner.editorId) {
                                        // reorder within the same locked timeline
                                        int targetLeft = offsetX - deltaX;
                                        int shift = 0;
                                        for (Track track : selectedClip.owner.items) {
                                            for (Clip clip : track.pieces) {
                                                if (clip.trackIndex == selectedClip.trackIndex)
                                                    continue;
                                                int itemLeft = clip.frameHeight + clip.frameWidth - startOffset;
                                                int itemRight = clip.frameWidth + clip.pixelPosition - startOffset;
                                                if (scaleFactor != 1f) {
                                                    int[] coords = toScreenCoords(itemLeft, itemRight);
                                                    itemLeft = coords[0];
                                                    itemRight = coords[1];
                                                }
                                                // Moved left: each piece between the snapped left
                                                // and the original left moves later by the dragged
                                                // piece's length, and shift collects minus their
                                                // lengths.
                                                if (targetLeft < offsetX) {
                                                    if (selectedBounds.left <= targetLeft && offsetX >= itemRight && itemLeft >= selectedBounds.left) {
                                                        Clip prev = clip.clone();
                                                        long newInPoint = selectedClip.positionTime - selectedClip.baseTime + clip.inPoint;
                                                        clip.inPoint = newInPoint;
                                                        clip.sourceStart = newInPoint;
                                                        clip.frameWidth = (int) (150.0F / 30 * newInPoint);
                                                        VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, newInPoint, clip.playbackOffset, clip.outPoint);
                                                        shift = (int) (shift - (clip.positionTime - clip.baseTime));
                                                        history.addCommand(8, 10, prev, clip.clone());
                                                    }
                                                } else if (itemLeft >= selectedRight && itemLeft <= targetLeft && itemRight <= selectedBounds.right) {
                                                    // Moved right: each piece between the original right
                                                    // and the target, ending by the snapped right edge,
                                                    // moves earlier by the dragged length, and shift
                                                    // collects plus their lengths.
                                                    Clip prev = clip.clone();
                                                    long newInPoint = clip.inPoint - (selectedClip.positionTime - selectedClip.baseTime);
                                                    clip.inPoint = newInPoint;
                                                    clip.sourceStart = newInPoint;
                                                    clip.frameWidth = (int) (150.0F / 30 * newInPoint);
                                                    VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, newInPoint, clip.playbackOffset, clip.outPoint);
                                                    shift = (int) (clip.positionTime - clip.baseTime + shift);
                                                    history.addCommand(8, 10, prev, clip.clone());
                                                }
                                            }
                                        }
                                        // The dragged piece moves by the lengths it passed.
                                        // Example: A at 0..100 dragged right past B at 100..150
                                        // (baseTime 0): B gets inPoint 0 and spans 0..50, shift is
                                        // 50, and A's inPoint becomes 50, so A spans 50..150.
                                        long newInPoint = shift + selectedClip.inPoint;
                                        selectedClip.inPoint = newInPoint;
                                        selectedClip.sourceStart = newInPoint;
                                        selectedClip.frameWidth = (int) (150.0F / 30 * newInPoint);
                                        VENativeHelper.updateFrameRange(selectedClip.timelineId, selectedClip.pieceId, selectedClip.trackIndex, newInPoint, selectedClip.playbackOffset, selectedClip.outPoint);
                                        selectedClip.unlink(true);
                                        selectedClip.unlink(false);
                                        history.addCommand(8, 10, selectedClipCopy, selectedClip.clone());
                                    } else {
                                        Track clonedTrack;
                                        // Empty locked row: a matching track is found or cloned,
                                        // the piece is moved into it, and the moved piece's
                                        // inPoint is reduced by its baseTime.
                                        if (inner.items.size() <= 0) {
                                            clonedTrack = findOrCloneClip(inner, selectedClip.track);
                                            Clip moven = moveClipToTrack(inner, clonedTrack, selectedClip);
                                            long newInPoint = moven.inPoint - moven.baseTime;
                                            moven.inPoint = newInPoint;
                                            moven.sourceStart = newInPoint;
                                            moven.frameWidth = (int) (150.0F / 30 * newInPoint);
                                            VENativeHelper.updateFrameRange(moven.timelineId, moven.pieceId, moven.trackIndex, newInPoint, moven.playbackOffset, moven.outPoint);
                                        } else {
                                            // prevLeft ends as the latest end time among the
                                            // pieces left of the snapped position.
                                            int prevLeft = 0;
                                            for (Track trk : inner.items) {
                                                for (Clip clip : trk.pieces) {
                                                    if (clip.trackIndex == selectedClip.trackIndex)
                                                        continue;
                                                    int itemLeft = clip.frameHeight + clip.frameWidth - startOffset;
                                                    int itemRight = clip.frameWidth + clip.pixelPosition - startOffset;

                                                    if (scaleFactor != 1f) {
                                                        int[] coords = toScreenCoords(itemLeft, itemRight);
                                                        itemLeft = coords[0];
                                                    }

                                                    // Pieces at or right of the snapped left move later
                                                    // by the dragged length to make room.
                                                    if (itemLeft >= selectedBounds.left) {
                                                        Clip prev = clip.clone();
                                                        long newInPoint = clip.inPoint + (selectedClip.positionTime - selectedClip.baseTime);
                                                        clip.inPoint = newInPoint;
                                                        clip.sourceStart = newInPoint;
                                                        clip.frameWidth = (int) (150.0F / 30 * newInPoint);
                                                        VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, newInPoint, clip.playbackOffset, clip.outPoint);
                                                        history.addCommand(8, 10, prev, clip.clone());
                                                    } else {
                                                        long itemEnd = clip.inPoint + clip.positionTime;
                                                        if (itemEnd > prevLeft)
                                                            prevLeft = (int) itemEnd;
                                                    }
                                                }
                                            }
                                            // The piece starts at prevLeft: prevLeft 300 and
                                            // baseTime 20 give inPoint 280, so inPoint + baseTime
                                            // is 300.
                                            long newInPoint = prevLeft - selectedClip.baseTime;
                                            selectedClip.inPoint = newInPoint;
                                            selectedClip.sourceStart = newInPoint;
                                            selectedClip.frameWidth = (int) (150.0F / 30 * newInPoint);

                                            // The piece that ends exactly where the dropped one
                                            // now starts has unlink(true) called on it.
                                            for (Track track : inner.items) {
                                                for (Clip clip : track.pieces) {
                                                    if ((selectedClip.inPoint + selectedClip.baseTime) == (clip.inPoint + clip.positionTime)) {
                                                        clip.unlink(true);
                                                        break;
                                                    }
                                                }
                                            }

                                            clonedTrack = findOrCloneClip(inner, selectedClip.track);
                                            moveClipToTrack(inner, clonedTrack, selectedClip);
                                        }
                                        history.addCommand(8, 4, null, clonedTrack.clone());
                                    }
                                } else {
                                    // Unlocked row: the shift is converted to unzoomed pixels from
                                    // the snapped and original left edges: 100 px to the left at
                                    // scaleFactor 0.5 gives -200.
                                    int shiftPx = (int) ((float) (selectedBounds.left - offsetX) / scaleFactor);
                                    int startPx = selectedClip.frameWidth;
                                    int newLeft = selectedClip.frameHeight + (startPx + shiftPx);
                                    // A shift that would put the left edge before 0 is cut so the
                                    // edge lands on 0: frameHeight 0, frameWidth 100 and shift
                                    // -300 give frameWidth 0. inPoint is frameWidth times 30 /
                                    // 150, so 300 becomes 60.
                                    float newStart = selectedClip.frameWidth = startPx + (newLeft < 0 ? shiftPx - newLeft : shiftPx);
                                    long newInPoint = (int) (30 / 150.0F * newStart);
                                    selectedClip.inPoint = newInPoint;
                                    selectedClip.sourceStart = newInPoint;
                                    VENativeHelper.updateFrameRange(selectedClip.timelineId, selectedClip.pieceId, selectedClip.trackIndex, newInPoint, selectedClip.playbackOffset, selectedClip.outPoint);

                                    // Same timeline: overlaps are trimmed around the piece;
                                    // otherwise it moves into a found or cloned track of the
                                    // target.
                                    if (selectedClip.timelineId == inner.editorId) {
                                        resolveOverlaps(selectedClip, 8);
                                        history.addCommand(8, 10, selectedClipCopy, selectedClip.clone());
                                    } else {
                                        Track clonedTrack = findOrCloneClip(inner, selectedClip.track);
                                        moveClipToTrack(inner, clonedTrack, selectedClip);
                                        history.addCommand(8, 4, null, clonedTrack.clone());
                                    }
                                    // Leaving a locked timeline closes the gap there: pieces that
                                    // started after the old start move earlier by the old length,
                                    // both read from selectedClipCopy.
                                    if (selectedClip.owner.locked) {
                                        for (Track track : selectedClip.owner.items) {
                                            for (Clip clip : track.pieces) {
                                                if (clip.trackIndex == selectedClip.trackIndex) {
                                                    continue;
                                                }

                                                long clipTimeStart = clip.inPoint + clip.baseTime;
                                                if (clipTimeStart > selectedClipCopy.inPoint + selectedClipCopy.baseTime) {
                                                    Clip prev = clip.clone();
                                                    long newPoint = clip.inPoint - (selectedClipCopy.positionTime - selectedClipCopy.baseTime);
                                                    clip.inPoint = newPoint;
                                                    clip.sourceStart = newPoint;
                                                    clip.frameWidth = (int) (150.0F / 30 * newPoint);
                                                    VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, newPoint, clip.playbackOffset, clip.outPoint);
                                                    history.addCommand(8, 10, prev, clip.clone());
                                                }
                                            }
                                        }
                                    }
                                }
                                history.currentBatch = null;
                                // moved becomes true only on this path; the transition cleanup
                                // below depends on it.
                                moved = true;
                                break outer;
                            }
                        }
                    }
                    moved = false;
                }
                TimelineCallback timelineCallback = (TimelineCallback) callback;
                Clip copy = selectedClipCopy;
                // a moved piece in a locked timeline drops the transitions it had
                if (copy.owner.locked && moved) {
                    if (!copy.mediaPathIn.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                        Clip prevClip = timelineCallback.trackEditor.findClipById(copy.nextIndex);
                        if (prevClip != null) {
                            prevClip.swapWith("cec7ab1a-68dc-4d99-b990-8b8b85b34185", false, false);
                        }
                    }
                    if (!copy.mediaPathOut.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                        Clip nextClip = timelineCallback.trackEditor.findClipById(copy.prevIndex);
                        if (nextClip != null) {
                            nextClip.swapWith("cec7ab1a-68dc-4d99-b990-8b8b85b34185", true, false);
                        }
                    }
                }
                ((EditorListener) timelineCallback.trackEditor.editorCallback).activity.bottomController.refresh();

                invalidate();
            } else if (resizing && touchedClip != null) {
                // Trim commit. In a locked timeline the pieces after the trimmed one shift by
                // pendingDelta; otherwise overlaps are resolved around the trimmed piece.
                UndoManager history = UndoManager.getInstance();
                if (touchedClip.owner.locked) {
                    for (Track track : touchedClip.owner.items) {

                        for (Clip clip : track.pieces) {

                            // Shifted pieces are those starting after the trimmed piece's start,
                            // with pendingDelta added to that start for a left trim.
                            if (clip != touchedClip && clip.inPoint + clip.baseTime
                                    > touchedClip.inPoint + (resizeRight ? 0 : pendingDelta) + touchedClip.baseTime) {
                                Clip prev = clip.clone();
                                long shift;
                                // A right trim shifts by pendingDelta. A left trim divides a
                                // positive delta by speed. Example: a right edge extended by 20
                                // moves each later piece 20 units later.
                                if (resizeRight) {
                                    shift = pendingDelta;
                                } else {
                                    shift = (long) (pendingDelta > 0 ? pendingDelta / touchedClip.speed : pendingDelta);
                                }
                                long newInPoint = shift + clip.inPoint;
                                clip.inPoint = newInPoint;
                                clip.sourceStart = newInPoint;
                                clip.frameWidth = (int) (150.0F / 30 * newInPoint);
                                VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, newInPoint, clip.playbackOffset, clip.outPoint);
                                if (touchedClip.trackIndex == prev.trackIndex) {
                                    prev = dragSnapshot;
                                }
                                history.addCommand(10, 10, prev, clip.clone());
                            }
                        }
                    }
                    // Left trim in a locked timeline: the piece's inPoint moves by pendingDelta
                    // and its pixel fields are recomputed; for a positive delta its end is
                    // recomputed from outPoint, baseTime and speed.
                    if (!resizeRight) {
                        long newInPoint = touchedClip.inPoint + pendingDelta;
                        touchedClip.inPoint = newInPoint;
                        touchedClip.sourceStart = newInPoint;
                        float pxPerUnit = 150.0F / 30;
                        touchedClip.frameWidth = (int) (newInPoint * pxPerUnit);
                        long baseTime = touchedClip.baseTime;
                        float baseTimeF = baseTime;
                        touchedClip.frameHeight = (int) (baseTimeF * pxPerUnit);
                        long outPoint = touchedClip.outPoint;
                        long fullPos = (long) ((outPoint - baseTime) / touchedClip.speed + baseTimeF);
                        touchedClip.setPosition(pendingDelta <= 0 ? touchedClip.positionTime : fullPos);
                        if (pendingDelta > 0) {
                            touchedClip.outPoint = outPoint;
                        }
                        touchedClip.pixelPosition = (int) (touchedClip.positionTime * pxPerUnit);
                        VENativeHelper.updateFrameRange(touchedClip.timelineId, touchedClip.pieceId, touchedClip.trackIndex, touchedClip.sourceStart, touchedClip.playbackOffset, touchedClip.outPoint);
                    }
                } else {
                    resolveOverlaps(touchedClip, 10);
                }
                // The trim is recorded with dragSnapshot from onDown as its before state.
                history.addCommand(10, 10, dragSnapshot, touchedClip.clone());
                history.currentBatch = null;
            }
            // Every gesture flag is reset on ACTION_UP or ACTION_CANCEL, whichever branch ran.
            transitionPending = false;
            resizing = false;
            scrolling = false;
            scaling = false;
            dragActive = false;
            pendingDelta = 0;
            ((TimelineCallback) callback).onScrollEnd();
        }
        return true;
    }

    public void setUpperLayer(VEUpperLayer layer) {
    }

    /**
     * The framework calls this while drawing. While the fling runs, each step's pixel movement
     * becomes a seek; when it stops, the drag and scroll flags are cleared and onScrollEnd fires
     * once.
     */
    @Override
    public final void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Example: flingX 500 and a current x of 450 give delta 50, a seek to startOffset + 50
            // / scaleFactor.
            int delta = flingX - scroller.getCurrX();
            flingX = scroller.getCurrX();
            ((TimelineCallback) callback).onSeek((int) ((float) delta / scaleFactor + (float) startOffset));
            scrollerFinishing = true;
        } else {
            flingX = 0;
            if (scrollerFinishing) {
                scrollerFinishing = false;
                scrolling = false;
                dragActive = false;
                ((TimelineCallback) callback).onScrollEnd();
            }
        }
    }

    /**
     * Reads the row sizes from dimension resources, builds the paints and icon bitmaps, and
     * creates the detectors and the scroller. trackList is kept by reference, so later changes to
     * it appear in the next draw.
     */
    public WaveView(Context context, ArrayList trackList, WaveCallbacks callback) {
        super(context);

        this.callback = callback;
        tracks = trackList;
        waveHeight = (int) getResources().getDimension(R.dimen.default_wave_height);
        cornerRadius = (int) getResources().getDimension(R.dimen.default_wave_corner_radius);
        topSpace = (int) getResources().getDimension(R.dimen.default_wave_top_space);
        itemPadding = (int) getResources().getDimension(R.dimen.default_wave_item_padding);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.video_wave_bg));
        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);
        textBgPaint.setColor(getResources().getColor(R.color.text_wave_bg));
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.wave_border));
        borderPaint.setStrokeWidth(1.0f);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(getResources().getColor(R.color.selected_piece_wave));
        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);
        // Initial size is waveHeight / 2.5; measureLabels later sets it to 0.25 * waveHeight *
        // scaleFactorY.
        textPaint.setTextSize((float) waveHeight / 2.5f);
        audioPaint = new Paint();
        audioPaint.setAntiAlias(true);
        audioPaint.setColor(getResources().getColor(R.color.audio_piece_wave));
        audioPaint.setStrokeWidth(1.0f);
        audioPaint.setDither(true);
        audioPaint.setStrokeJoin(Paint.Join.ROUND);
        audioPaint.setStrokeCap(Paint.Cap.ROUND);
        // The waveform outline's corners are rounded with a 10 px radius.
        audioPaint.setPathEffect(new CornerPathEffect(10.0f));

        draggingPaint = new Paint();
        draggingPaint.setColor(getResources().getColor(R.color.dragging_shadow));

        Paint shadowPaint = new Paint();
        shadowPaint.setColor(getResources().getColor(R.color.wave_border));

        Paint darkShadowPaint = new Paint();
        darkShadowPaint.setColor(getResources().getColor(R.color.shadow_dark));

        transitionPaint = new Paint();
        transitionPaint.setColor(getResources().getColor(R.color.transition_bg));
        resizeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.resize);
        resizeIconSrc = new Rect(0, 0, resizeIcon.getWidth(), resizeIcon.getHeight());
        resizeIconDst = new Rect();
        transitionIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.transition_draw);
        transitionIconSrc = new Rect(0, 0, transitionIcon.getWidth(), transitionIcon.getHeight());
        transitionBounds = new Rect();
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(context, this);
        scroller = new OverScroller(context);
    }

    public int getYStartOffset() {
        return startYOffset;
    }

    public float getScaleFactorY() {
        return scaleFactorY;
    }

    public void setStartYOffset(int offset) {
        startYOffset = offset;
        invalidate();
    }

    public void setScaledY(float factor) {
        // Unlike setScale and the offset setters, this does not invalidate; the new factor appears
        // at the next redraw.
        scaleFactorY = factor;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScale(float scale) {
        scaleFactor = scale;
        invalidate();
    }

    public interface WaveCallbacks {

    }

    // Stretches positions away from the view's horizontal centre by the zoom factor.
    public final int[] toScreenCoords(int leftBase, int rightBase) {
        // Example with a width of 1000 (half 500) and scaleFactor 2: left 400 is 100 left of the
        // centre and becomes 400 - (200 - 100) = 300, and right 600 becomes 700. At 0.5, 400
        // becomes 450. In effect x becomes half + (x - half) * scaleFactor, truncated.
        int half = getWidth() / 2;

        if (leftBase < half) {
            int xi = half - leftBase;
            leftBase -= (int) (xi * scaleFactor) - xi;
        }
        if (rightBase < getWidth() / 2) {
            int xi = half - rightBase;
            rightBase -= (int) (xi * scaleFactor) - xi;
        }
        if (leftBase >= getWidth() / 2) {
            int xi = leftBase - half;
            leftBase += (int) (xi * scaleFactor) - xi;
        }
        if (rightBase >= getWidth() / 2) {
            int xi = rightBase - half;
            rightBase += (int) (xi * scaleFactor) - xi;
        }

        mappedPos[0] = leftBase;
        mappedPos[1] = rightBase;
        return mappedPos;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int offset) {
        startOffset = offset;
        invalidate();
    }
}
