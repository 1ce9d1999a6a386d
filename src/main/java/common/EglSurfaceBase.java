/*
 * Pairs an EglCore with an EGL surface handle, which stays EGL_NO_SURFACE until a subclass such as
 * WindowSurface creates one.
 */
package common;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL surface of an EglCore. The owner makes it current with
 * EGL14.eglMakeCurrent(core.display, eglSurface, eglSurface, core.eglContext).
 */
public class EglSurfaceBase {
    public EglCore core;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public EglSurfaceBase(EglCore core) {
        this.core = core;
    }
}
