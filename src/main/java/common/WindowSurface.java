/*
 * Builds the EGL window surface in the constructor from the EglCore's display and config, so the
 * core must already exist. The surface inherits the recordable config chosen there, and
 * construction throws instead of leaving EGL_NO_SURFACE in place.
 */
package common;

import android.opengl.EGL14;
import android.view.Surface;

/**
 * EGL window surface on a Surface, such as a video encoder's input surface: each swap hands the
 * drawn frame to the surface's consumer. The Surface is this object's to release.
 */
public final class WindowSurface extends EglSurfaceBase {
    public Surface surface;
    public boolean releaseSurface;

    public WindowSurface(EglCore core, Surface surface) {
        super(core);
        this.surface = surface;
        this.releaseSurface = true;
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(core.display, core.config, surface, surfaceAttribs, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create an EGL window surface");
        }
    }
}
