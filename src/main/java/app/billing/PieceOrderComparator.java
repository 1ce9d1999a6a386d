/*
 * Sorts timeline pieces by frameOffset plus frameStartPosition. Pieces with the same start compare
 * as equal, so a stable sort such as Collections.sort keeps their order.
 */
package app.billing;

import java.util.Comparator;

import app.editor2.Timeline;

/**
 * Orders saved pieces by their start on the timeline (frameOffset + frameStartPosition), earliest
 * first. The editor reverses the list, so gaps are closed from the latest piece back.
 */
public final class PieceOrderComparator implements Comparator<Timeline.TrackItemPiece> {

    public PieceOrderComparator(int mode) {
    }

    @Override
    public final int compare(Timeline.TrackItemPiece a, Timeline.TrackItemPiece b) {
        // Integer.compare is used rather than subtracting the two keys, so the result's sign comes
        // from the comparison alone.
        return Integer.compare(a.frameOffset + a.frameStartPosition, b.frameOffset + b.frameStartPosition);
    }
}
