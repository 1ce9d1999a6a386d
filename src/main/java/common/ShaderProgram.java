/*
 * Compiles the two fixed shader sources and links them into one program whose id goes into
 * programId. The constructor throws on any failure, so when it returns, programId names a linked
 * program. compile does the per-shader step and deletes its own shader when compilation fails. The
 * program belongs to the context that was current during construction.
 */
package common;

import android.opengl.GLES20;

/**
 * GLES2 program drawing a textured quad: attribute 0 is the vec3 position, attribute 1 the vec2
 * texture coordinate; uniform transformMat (mat4) moves the quad, uniform sampler (sampler2D) is
 * the texture. Built on the GL context current on the calling thread.
 */
public final class ShaderProgram {
    public static final String VERTEX_SHADER =
            "uniform mat4 transformMat;\n"
                    + "attribute vec3 position;\n"
                    + "attribute vec2 texcoord;\n"
                    + "varying vec2 vTexcoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = transformMat * vec4(position, 1.0);\n"
                    + "    vTexcoord = texcoord;\n"
                    + "}\n";
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D sampler;\n"
                    + "varying vec2 vTexcoord;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sampler, vTexcoord);\n"
                    + "}\n";

    /**
     * GL program name, valid only on the context current when it was built; zero once a link has
     * failed.
     */
    public int programId;

    public ShaderProgram() {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        programId = GLES20.glCreateProgram();
        if (programId == 0) {
            throw new RuntimeException("glCreateProgram failed");
        }
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        // Bindings take effect only at link time, so they come before glLinkProgram; they fix
        // position at 0 and texcoord at 1, and callers can use those numbers without querying.
        GLES20.glBindAttribLocation(programId, 0, "position");
        GLES20.glBindAttribLocation(programId, 1, "texcoord");
        GLES20.glLinkProgram(programId);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders are no longer needed once the program is linked (or has failed to).
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // On a failed link, the program is deleted and programId zeroed before throwing, so no
        // half-built program is left behind with a usable-looking id.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(programId);
            GLES20.glDeleteProgram(programId);
            programId = 0;
            throw new RuntimeException("could not link program: " + log);
        }
    }

    /**
     * Returns a compiled shader name, never 0; any failure throws with GL's info log in the
     * message.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new RuntimeException("glCreateShader failed for type " + type);
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Zero is GL_FALSE; the shader is deleted here because the caller never receives its id.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
