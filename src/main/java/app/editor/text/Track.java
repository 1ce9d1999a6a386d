/*
 * Base for editor tracks, each holding the Clip pieces of one track that the native side knows by
 * ownerId and index; subclasses supply insertItem and release, and may override createPiece.
 * restorePiece puts a clip back by registering it with VENativeHelper and replaying its labels,
 * transitions, media paths and speed. removePiece unregisters a clip, can shift the clips of a
 * matching locked element to close the gap, and asks the editor to redraw. refreshEditor counts
 * down the shared loading indicator, and clone copies a track together with copies of its pieces.
 */
package app.editor.text;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.editor2.DismissLoadingTask;
import app.editor2.LoadingManager;

import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.TimelineTrack2;
import com.velnorel.videoelements.TrackEditor;
import com.velnorel.videoelements.VEEditorActivity;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.VEElementBase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The abstract Track class.
 */
abstract public class Track implements Cloneable {

  // region variable declaration

  public int type;
  public VEElementBase.ElementHost owner;
  /**
   * Pieces keep insertion order, and restorePiece appends, so a restored clip ends up last.
   */
  public ArrayList<Clip> pieces = new ArrayList<>();
  public String groupId = "";
  public String bottomText = "";
  public VEElementBase timeline;
  public int index;
  public int ownerId;
  /**
   * Stays zero until a subclass sets it; TextTrack uses it as the default piece span.
   */
  public int trackId = 0;
  public double durationMs = 0;
  public int lockState = 0;
  public int trimIn = 0;
  public int trimOut = 0;

  // endregion

  public Clip createPiece() {
    // The default returns null; TextTrack overrides this to build a piece.
    return null;
  }

  public abstract int insertItem(boolean autoShow);

  /**
   * This method restores the pieces.
   */
  public final void restorePiece(Clip clip) {
    // The clip is registered and given its frame range from sourceStart, playbackOffset and
    // outPoint before the listener is told. Every setter below passes false as its last argument
    // while replaying stored state.
    VENativeHelper.addPiece(clip.timelineId, clip.pieceId, clip.trackIndex);
    VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, clip.sourceStart, clip.playbackOffset, clip.outPoint);
    VEElementBase.ElementHost host = clip.listener;
    ((TrackEditor.EditListener) host).onPieceAdded(clip.timelineId, clip.pieceId, clip.trackIndex);
    clip.setLabelBottom(clip.labelBottom, false);
    clip.setTransition(0, clip.transitionInName, false);
    clip.setTransition(1, clip.transitionOutName, false);
    clip.swapWith(clip.mediaPathIn, true, false);
    clip.swapWith(clip.mediaPathOut, false, false);
    clip.setLabelTop(clip.labelTop, false);
    clip.transitionIn.dispatchAll();
    clip.transitionOut.publishAll();
    clip.setSpeed(clip.speed, false);
    if (clip.track.type == 5) {
      VideoTrackItem.VideoPiece videoPiece = (VideoTrackItem.VideoPiece) clip;
    }
    // Type 7 clips are TextPieces, and their stored element is replayed through onEvent, which
    // re-adds its layers and fonts natively.
    if (clip.track.type == 7) {
      clip.onEvent(((TextTrack.TextPiece) clip).layers);
    }
    // The clip is appended only after all of its native state has been replayed.
    pieces.add(clip);
  }

  /**
   * When autoShow is false, lowers the pending loading count and dismisses
   * the loading indicator once it reaches zero.
   */
  public final void refreshEditor(boolean autoShow) {
    if (!autoShow) {
      Activity activity = ((TrackEditor.EditListener) owner).trackEditor.activity;
      // The LoadingManager singleton is created from the track editor's activity the first time it
      // is needed.
      if (LoadingManager.instance == null) {
        LoadingManager.instance = new LoadingManager(activity);
      }
      LoadingManager loadingManager = LoadingManager.instance;
      // The counter is lowered before the test, so 1 becomes 0 and dismisses, and a counter
      // already at or below zero dismisses again. The dismissal is posted to the main looper, so
      // it runs on the UI thread whatever thread calls this.
      if (--loadingManager.counter <= 0) {
        new Handler(Looper.getMainLooper()).post(new DismissLoadingTask(loadingManager));
      }
    }
  }

  public abstract void release();

  /**
   * This method removes the pieces.
   */
  public final void removePiece(Clip clip1, boolean removeLink, boolean archive) {
    // The native piece is removed before any linked clip is shifted or the list is changed.
    VENativeHelper.removePiece(clip1.timelineId, clip1.pieceId, clip1.trackIndex);
    TrackEditor.EditListener listener = (TrackEditor.EditListener) owner;
    if (removeLink) {
      for (VEElementBase clip2 : listener.trackEditor.tracks) {
        // Only the first element with this clip's editor id that is locked and has trackId 2 is
        // processed; the break ends the search after it.
        if (clip2.editorId == clip1.timelineId && clip2.locked && clip2.trackId == 2) {
          TimelineTrack2 timeline = (TimelineTrack2) clip2;
          UndoManager commandBatcher = UndoManager.getInstance();
          for (Track track0 : timeline.items) {
            for (Clip clip0 : track0.pieces) {
              // Pieces at or after clip1.inPoint + positionTime move left by positionTime -
              // baseTime. For example, inPoint 100, positionTime 220 and baseTime 100 give a
              // threshold of 320, so a piece at inPoint 400 with baseTime 0 moves to 280 and gets
              // frameWidth 150 / 30 * 280 = 1400.
              if (clip0.inPoint + clip0.baseTime >= clip1.inPoint + clip1.positionTime) {
                // When archive is true, the clone taken before the change and a clone taken after
                // it form the recorded command.
                Clip clip = clip0.clone();
                clip0.inPoint = (clip0.inPoint - (clip1.positionTime - clip1.baseTime));
                clip0.sourceStart = clip0.inPoint;
                clip0.frameWidth = (int) (150.0F / 30 * clip0.inPoint);
                VENativeHelper.updateFrameRange(clip0.timelineId, clip0.pieceId, clip0.trackIndex, clip0.inPoint, clip0.playbackOffset, clip0.outPoint);
                if (archive) {
                  commandBatcher.addCommand(7, 10, clip, clip0.clone());
                }
              }
            }
          }
          break;
        }
      }
    }
    listener.trackEditor.editorCallback.refreshClips();
    if (clip1.owner.locked) {
      // Relinking runs only for a locked owner with removeLink set. If mediaPathIn differs from
      // the fixed constant, the clip at nextIndex takes that constant with false; mediaPathOut
      // does the same for prevIndex with true, and missing neighbours are skipped.
      if (removeLink && !clip1.mediaPathIn.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
        Clip clip = listener.findClipById(clip1.nextIndex);
        if (clip != null) {
          clip.swapWith("cec7ab1a-68dc-4d99-b990-8b8b85b34185", false, false);
        }
      }
      if (removeLink && !clip1.mediaPathOut.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
        Clip clip = listener.findClipById(clip1.prevIndex);
        if (clip != null) {
          clip.swapWith("cec7ab1a-68dc-4d99-b990-8b8b85b34185", true, false);
        }
      }
    }
    // The clip leaves the list only after native removal and relinking, and the redraw is run on
    // the UI thread.
    pieces.remove(clip1);
    TrackEditor trackEditor = listener.trackEditor;
    trackEditor.activity.runOnUiThread(trackEditor.invalidateTask);
  }

  public static boolean uriExists(Activity context, Uri uri) {
    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
    // The result is true only for a non-null cursor with at least one row, and any cursor returned
    // is closed.
    boolean result = cursor != null && cursor.moveToFirst();
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }

  // region Thumbnail class

  /**
   * The Thumbnail class.
   */
  public static final class Thumbnail {
    public Bitmap bitmap;
    public int height;
    public long time;
    public int count;
    public int width;
  }

  // endregion

  // region Track constructor

  public Track(VEElementBase.ElementHost owner, VEElementBase timeline, int ownerId, int index) {
    // Only identity is stored here; pieces starts empty and type stays 0 until a subclass sets it.
    this.owner = owner;
    this.timeline = timeline;
    this.index = index;
    this.ownerId = ownerId;
  }

  // endregion

  @Override
  public final Track clone() {
    Track track = null;
    try {
      // super.clone copies fields shallowly, so pieces is replaced by a new list of cloned clips,
      // while owner and timeline stay shared. Because Track implements Cloneable the catch is not
      // expected to run; if it did, null would be returned.
      track = (Track) super.clone();
      track.pieces = new ArrayList<>();
      Iterator<Clip> it = pieces.iterator();
      while (it.hasNext()) {
        track.pieces.add(it.next().clone());
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return track;
  }

}
