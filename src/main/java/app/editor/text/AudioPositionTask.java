/*
 * Opens the media named by the item's groupId with MediaExtractor, selects its audio tracks, walks
 * every sample, and collects the times of samples flagged as sync. Those times go as a long array
 * to VENativeHelper.setAudioIFramesPosition, keyed by the item's ownerId and index.
 */
package app.editor.text;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.velnorel.videoelements.VENativeHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Collects the audio key-frame positions of a video item and passes them to the native engine. */
public final class AudioPositionTask implements Runnable {
    public final VideoTrackItem item;

    public AudioPositionTask(VideoTrackItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        MediaExtractor audioExtractor = new MediaExtractor();
        try {
            audioExtractor.setDataSource(item.groupId);
        } catch (IOException e) {
            e.printStackTrace();
            audioExtractor.release();
            return;
        }
        boolean hasAudio = false;
        for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
            MediaFormat format = audioExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.contains("audio/")) {
                // Every matching track is selected, not only the first.
                audioExtractor.selectTrack(i);
                hasAudio = true;
            }
        }
        if (hasAudio) {
            long[] syncTimes;
            List<Long> syncTimeList = new ArrayList<>();
            // The extractor starts on the first sample, so each one is read before advancing.
            while (true) {
                int sampleFlags = audioExtractor.getSampleFlags();
                // A negative flag value means no sample is left, which ends the walk.
                if (sampleFlags < 0) {
                    break;
                }
                // A sample is recorded only when its flags equal SAMPLE_FLAG_SYNC exactly.
                if (sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                    syncTimeList.add(audioExtractor.getSampleTime());
                }
                audioExtractor.advance();
            }
            syncTimes = new long[syncTimeList.size()];
            int increment = 0;
            for (long time : syncTimeList) syncTimes[increment++] = time;
            // Nothing is sent when no audio track was found.
            VENativeHelper.setAudioIFramesPosition(item.ownerId, item.index, syncTimes);
        }
        audioExtractor.release();
    }
}
