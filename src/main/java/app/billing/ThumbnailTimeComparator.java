/*
 * Compares filmstrip thumbnails by their time field alone, so thumbnails with equal times are
 * treated as equal.
 */
package app.billing;

import java.util.Comparator;

import app.editor.text.Track;

/**
 * Orders filmstrip thumbnails by their time (a frame index), earliest first, so that consecutive
 * thumbnails give the trim ranges.
 */
public final class ThumbnailTimeComparator implements Comparator<Track.Thumbnail> {

    public ThumbnailTimeComparator(int mode) {
    }

    @Override
    public final int compare(Track.Thumbnail a, Track.Thumbnail b) {
        // Long.compare gives the sign without subtracting; times 15 and 45 return -1.
        return Long.compare(a.time, b.time);
    }
}
