/*
 * Holds static state and stateless helpers; the class is never instantiated. The counters are
 * process-wide static ints that begin at 1 each time the process starts. Apart from openUrl, which
 * starts an activity, each method computes only from its arguments. compress and decompress are
 * inverses over gzip, and decompress uses readAll to drain its stream.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Shared helpers of the editor and the screens: the playhead frame, the id counters, unit and
 * time conversions, and the .ve project file format.
 */
public final class EditorUtils {

    /** The playhead position in frames (30 per second), shared by the editor and its timeline. */
    public static long currentFrame;

    /** Next id of a timeline track (VEElementBase.editorId); read and increased by its callers. */
    public static int nextId = 1;

    /** Next index of a track item (Track.index), one sequence for every track kind. */
    public static int nextElementId = 1;

    /** Last clip id handed out by nextClipId. Ids start at 1, as 0 and -1 mean "no clip". */
    private static int lastClipId;

    /**
     * A new clip id (Clip.trackIndex). findClipById searches every track, so all clips share this
     * one sequence.
     */
    public static int nextClipId() {
        // Pre-increment, so the first call returns 1 and each later call one more; nothing in this
        // class resets it, and it would wrap negative only after Integer.MAX_VALUE calls.
        return ++lastClipId;
    }

    public static boolean isLandscape(Activity activity) {
        // Both portrait and ORIENTATION_UNDEFINED give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Milliseconds as the time text the screens show: 65,000 gives "01:05", and 3,725,000 gives
     * "1:02:05".
     */
    public static String formatDuration(long ms) {
        // Integer division truncates, so 65,999 ms still counts as 65 s; sub-second parts are
        // dropped, never rounded.
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        // For 3,725,000 ms: seconds is 3,725, hours 1, minutes 62 % 60 = 2, seconds 5; hours are
        // not capped, so 100 hours gives "100:00:00".
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        // Hours appear only from one full hour upward; below that, minutes keep two digits, so
        // 5,000 ms gives "00:05".
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Linear map of value from inMin..inMax onto outMin..outMax, without clamping. For example 50
     * on 0..100 to 0..3e6 gives 1.5e6, and 33 on 0..100 to -180..180 gives -61.2.
     */
    public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
        // Values outside the input range extrapolate, so 150 on 0..100 to 0..10 gives 15; equal
        // inMin and inMax divide by zero and give Infinity or NaN, not an exception.
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    public static float dpToPx(float dp, Context context) {
        // Density is 1.0 at the baseline screen, so 16 dp becomes 48 px at density 3.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The bounds of view on the screen. */
    public static Rect getViewRect(View view) {
        int[] location = new int[2];
        // getLocationOnScreen gives the top-left corner; right and bottom add the current size, so
        // a view not yet laid out gives an empty rectangle at its position.
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** Opens url in the browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-activity context has no task to start into, so startActivity needs
        // FLAG_ACTIVITY_NEW_TASK there; with no app to open the link, ActivityNotFoundException
        // reaches the caller.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The .ve project file format: the project's JSON text as UTF-8, gzip-compressed. The editor's
     * save and the rename write it; decompress reads it back.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(data);
        // close finishes the deflater and writes the gzip trailer; taking the bytes before it
        // would give a truncated file that decompress cannot read.
        gzip.close();
        return bytes.toByteArray();
    }

    /** The reverse of compress. */
    public static byte[] decompress(byte[] data) throws IOException {
        // Input that is not gzip fails in the GZIPInputStream constructor with a ZipException,
        // which is an IOException, before readAll runs.
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Only -1 marks the end of the stream; a read of 0 bytes just loops again.
        while ((read = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        // Reached only when every read succeeded; if a read throws, closing is left to the caller.
        input.close();
        return bytes.toByteArray();
    }

    /**
     * Would decode the encrypted font assets. No decoder is part of this build, so it always fails;
     * the caller catches the exception and the text layer keeps its earlier font state.
     */
    public static byte[] decrypt(InputStream input, String key, String iv) throws IOException {
        throw new IOException("The font assets are not decoded in this build");
    }
}
