/*
 * Reads a clip's waveform on a worker thread through a native instance. It grows the clip's array
 * chunk by chunk and posts a WaveformRefresher to the main thread after each chunk and once more
 * at the end. The instance is destroyed on both the failed-init path and the normal path.
 */
package app.editor.text;

import android.os.Handler;
import android.os.Looper;

import com.velnorel.videoelements.VENativeHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WaveformLoader implements Runnable
{
    public final WaveformClip clip;

    public WaveformLoader(WaveformClip clip)
    {
        this.clip = clip;
    }

    @Override
    public final void run()
    {
        int status;
        int[] data;
        long instance = VENativeHelper.createWaveFormInstance();
        // A non-zero init result ends the run with no redraw, the instance destroyed.
        if (VENativeHelper.initWaveformInstance(instance, this.clip.groupId) != 0) {
            VENativeHelper.destroyWaveformInstance(instance);
            return;
        }
        ByteBuffer statusBuffer = ByteBuffer.allocateDirect(4);
        statusBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The native side writes a status word into the buffer; reading goes on while it is 0.
        do {
            data = VENativeHelper.getWaveformData(instance, statusBuffer);
            ((Buffer) statusBuffer).rewind();
            // The status word is read after rewinding, in little-endian order as set above; a null
            // chunk still updates the status.
            status = statusBuffer.getInt();
            if (data != null) {
                // A new array of old plus chunk length is built and swapped in: 5 entries plus a
                // 3-entry chunk give 8.
                int length = this.clip.waveform.length + data.length;
                int[] array = new int[length];
                System.arraycopy(this.clip.waveform, 0, array, 0, this.clip.waveform.length);
                System.arraycopy(data, 0, array, this.clip.waveform.length, data.length);
                this.clip.waveform = array;
                new Handler(Looper.getMainLooper()).post(new WaveformRefresher(this.clip));
            }
        } while (status == 0);
        VENativeHelper.destroyWaveformInstance(instance);
        new Handler(Looper.getMainLooper()).post(new WaveformRefresher(this.clip));
    }
}
