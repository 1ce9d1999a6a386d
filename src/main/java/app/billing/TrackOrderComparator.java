/*
 * Compares saved tracks by their yIndex row number, smaller first, and treats tracks on the same
 * row as equal.
 */
package app.billing;

import java.util.Comparator;

import app.editor2.Timeline;

/**
 * Orders saved tracks by row (yIndex), top row first. The editor reverses the sorted list before
 * re-adding, so the lowest video row is added first (and becomes the main track) and each later
 * video track lands above it.
 */
public final class TrackOrderComparator implements Comparator<Timeline.Track> {

    public TrackOrderComparator(int mode) {
    }

    @Override
    public final int compare(Timeline.Track a, Timeline.Track b) {
        // Example: rows 2, 0 and 1 sort to 0, 1, 2, and reversing that gives the re-add order 2,
        // 1, 0.
        return Integer.compare(a.yIndex, b.yIndex);
    }
}
