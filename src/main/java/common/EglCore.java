/*
 * Sets up EGL once per instance. The constructor gets and initializes the default display, then
 * tries a GLES 3 config and context before falling back to GLES 2. The first pair that works is
 * kept in config and eglContext. WindowSurface reads display and config to build its surface, and
 * the owner binds that surface together with eglContext. release undoes the constructor and puts
 * every field back to its empty value.
 */
package common;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

/**
 * An EGL display and a GLES context (3 where the driver offers it, else 2) whose config can draw
 * into a video encoder's input surface. Make it current through a surface (see WindowSurface).
 */
public final class EglCore {
    // EGL_RECORDABLE_ANDROID: the config can render into a MediaCodec input surface.
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    /**
     * The constructor sets it together with eglContext, from the same chooseConfig result, and
     * release clears it.
     */
    public EGLConfig config;

    public EglCore() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major and minor version land in version[0] and version[1] and are not read
        // afterwards; on failure display is reset so that release skips its EGL calls.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = EGL14.EGL_NO_DISPLAY;
            throw new RuntimeException("unable to initialize EGL14");
        }
        // A missing config or a failed context for one version moves on to the next; the
        // constructor throws only when both 3 and 2 fail.
        for (int glVersion = 3; glVersion >= 2; glVersion--) {
            EGLConfig found = chooseConfig(glVersion);
            if (found == null) {
                continue;
            }
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE};
            EGLContext context = EGL14.eglCreateContext(display, found, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            // A context counts only if it is a real handle and EGL reports no error for the call.
            if (context != null && context != EGL14.EGL_NO_CONTEXT && EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                config = found;
                eglContext = context;
                return;
            }
        }
        throw new RuntimeException("unable to create an EGL context");
    }

    private EGLConfig chooseConfig(int glVersion) {
        // The config must support the same GLES version that the context will ask for, or context
        // creation with it can fail.
        int renderableType = glVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested, the first EGL ranks for these attributes; a false return
        // or zero matches gives null, which the constructor reads as "try the next version".
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, configs.length, numConfigs, 0) || numConfigs[0] <= 0) {
            return null;
        }
        return configs[0];
    }

    /** Releases the context and the display; the object can't be used afterwards. */
    public void release() {
        // The guard makes a second release a no-op; unbinding first lets the context be destroyed
        // at once rather than only when it stops being current.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
