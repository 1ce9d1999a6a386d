/*
 * A plain subtraction on any int: id 0 gives -1, and negative ids pass through shifted by one.
 */
package util.solver;

/**
 * Maps a recorded undo batch or command id to the case that replays it: every id N is handled by
 * case N - 1 (2 track added -> 1, 7 delete -> 6, 19 aspect ratio -> 18 ...).
 */
public final class ReplayCase {

    public static int of(int id) {
        return id - 1;
    }
}
