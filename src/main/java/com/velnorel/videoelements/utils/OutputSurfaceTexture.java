/*
 * Builds a SurfaceTexture on the given texture id, with a Surface a producer can render into; the
 * frame callback sets a flag under frameLock and wakes any waiters. waitForFrame blocks until that
 * flag is set or its bounded wait runs out, clears the flag, and then latches the newest image
 * into the texture either way.
 */
package com.velnorel.videoelements.utils;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Receives frames through a SurfaceTexture and lets callers wait for them.
 */
public final class OutputSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {

    // Surface to capture the output frames.
    public SurfaceTexture surfaceTexture;
    public Surface surface;

    public boolean frameAvailable;
    public final Object frameLock = new Object();


    public int textureId;

    public OutputSurfaceTexture(int textureId) {
        this.textureId = textureId;

        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    public void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    public void waitForFrame() {
        synchronized (frameLock) {
            // wait at most three times 500 ms for a frame
            int iterationNum = 0;
            while (!frameAvailable && iterationNum < 3) {
                try {
                    frameLock.wait(500);
                } catch (InterruptedException e) {
                }
                // Timeouts, interrupts and wake-ups that find no frame each count as one try.
                iterationNum++;
            }

            frameAvailable = false;
        }

        updateTexImage();

    }
}
