/*
 * Gives the sort order for clips: each clip's key is its in point plus its base time, and the keys
 * are compared as longs.
 */
package app.billing;

import java.util.Comparator;

import app.editor.text.Clip;

/**
 * Orders clips by their start on the timeline (inPoint + baseTime), earliest first. The mode the
 * callers pass (0, 1) does not change the order.
 */
public final class ClipComparator implements Comparator<Clip> {

    public ClipComparator(int mode) {
    }

    @Override
    public final int compare(Clip a, Clip b) {
        // Long.compare gives the sign without subtracting; for example keys 30 and 90 return -1,
        // so the clip starting at 30 sorts first.
        return Long.compare(a.inPoint + a.baseTime, b.inPoint + b.baseTime);
    }
}
