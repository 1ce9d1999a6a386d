package app.editor2;

import android.content.Context;

import common.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A textured quad spanning -1..1 (the export's watermark): 4 vertices of 5 floats (x, y, z, then
 * the texture's s, t with t 0 at the top row of a bitmap) and 6 indices for two triangles. The
 * caller sets the frame size, the program, the text size and the texture.
 */
public final class ResourceLoader {
    public static final float[] VERTICES = {
            -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 0.0f
    };
    public static final short[] INDICES = {0, 1, 2, 0, 2, 3};

    public Context context;
    public int width;
    public int height;
    public ShaderProgram program;
    public int textWidth;
    public int textHeight;
    public int[] textures = new int[1];
    public FloatBuffer vertexBuffer;
    public ShortBuffer indexBuffer;

    public ResourceLoader(Context context) {
        this.context = context;
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);
        indexBuffer = ByteBuffer.allocateDirect(INDICES.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(INDICES).position(0);
    }
}
