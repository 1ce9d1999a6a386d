package com.velnorel.videoelements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velnorel.videoelements.utils.OutputSurfaceTexture;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editor's preview, added by VEEditorActivity to render_view_holder. Edits reach it as
 * RenderCommands: queueCommand only queues, requestRender runs one render pass on the main thread,
 * which takes every queued command in order. Drawing the video itself is the native engine's; the
 * pass keeps the items' surfaces (codes 15, 16, 17), writes the thumbnail (code 11) and tells the
 * RenderListener. While an export runs the queue is held until setExportingState(false).
 */
public class VideoRenderView extends View {
    // Frames per second of the preview and of the timeline.
    public static int FRAME_RATE = 30;

    public final VideoRenderer renderer = new VideoRenderer();
    public RenderListener listener;
    public boolean exporting = false;
    public boolean renderPending = false;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable renderPass = new Runnable() {
        @Override
        public void run() {
            synchronized (renderer) {
                renderPending = false;
            }
            if (exporting) return;
            renderer.drawFrame(VideoRenderView.this);
        }
    };

    public VideoRenderView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public final void setListener(RenderListener renderListener) {
        listener = renderListener;
    }

    public final void queueCommand(RenderCommand command) {
        renderer.commands.add(command);
    }

    // May be called from any thread; several requests before the pass runs make one pass.
    public final void requestRender() {
        synchronized (renderer) {
            if (renderPending) return;
            renderPending = true;
        }
        handler.post(renderPass);
    }

    /**
     * While exporting, the export thread's GL context owns the items' textures: they are detached
     * here, and the export thread queues code 17 to take them back when it ends.
     */
    public final void setExportingState(boolean isExporting) {
        exporting = isExporting;
        if (isExporting) {
            for (SurfaceEntry entry : renderer.surfaces) {
                if (entry.inputTexture != null && entry.outputTexture != null) {
                    entry.inputTexture.surfaceTexture.detachFromGLContext();
                    entry.outputTexture.surfaceTexture.detachFromGLContext();
                }
            }
        } else {
            requestRender();
        }
    }

    public interface RenderListener {
        // The preview's frame was written to path (code 11; path is null when none was given).
        void onThumbnailSaved(String path);
    }

    /**
     * One edit for the renderer. itemId is the track id, trackId the item index and clipId the
     * clip id (the native key triple).
     */
    public static class RenderCommand {
        public int type;
        public int itemId;
        public int trackId;
        public int clipId;
        public String stringArg;
        public long longArg;
        public float floatArgA;
        public float floatArgB;
        public byte[] data;
        public boolean startSide;

        public RenderCommand() {
        }

        public RenderCommand(int type) {
            this.type = type;
        }
    }

    // The decoder input and effect output surfaces of one media item (trackId is its item index).
    public static final class SurfaceEntry {
        public int itemId;
        public int trackId;
        public OutputSurfaceTexture inputTexture;
        public OutputSurfaceTexture outputTexture;
    }

    public static final class VideoRenderer {
        public boolean refreshRequested = false;
        public final ConcurrentLinkedQueue<RenderCommand> commands = new ConcurrentLinkedQueue<>();
        public final CopyOnWriteArrayList<SurfaceEntry> surfaces = new CopyOnWriteArrayList<>();

        public static int createTexture() {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            return textures[0];
        }

        public final SurfaceEntry findSurface(int itemId, int trackId) {
            for (SurfaceEntry entry : surfaces) {
                if (entry.itemId == itemId && entry.trackId == trackId) {
                    return entry;
                }
            }
            return null;
        }

        public final void drawFrame(VideoRenderView view) {
            RenderCommand command;
            while ((command = commands.poll()) != null) {
                switch (command.type) {
                    case 15: {
                        // a video item is ready (or back after undo): it gets its two surfaces once
                        if (findSurface(command.itemId, command.trackId) != null) break;
                        SurfaceEntry entry = new SurfaceEntry();
                        entry.itemId = command.itemId;
                        entry.trackId = command.trackId;
                        entry.inputTexture = new OutputSurfaceTexture(createTexture());
                        entry.outputTexture = new OutputSurfaceTexture(createTexture());
                        surfaces.add(entry);
                        VENativeHelper.updateTextureId(entry.itemId, entry.trackId,
                                entry.inputTexture.textureId, entry.outputTexture.textureId);
                        break;
                    }
                    case 16: {
                        SurfaceEntry entry = findSurface(command.itemId, command.trackId);
                        if (entry == null) break;
                        surfaces.remove(entry);
                        entry.inputTexture.surface.release();
                        entry.inputTexture.surfaceTexture.release();
                        entry.outputTexture.surface.release();
                        entry.outputTexture.surfaceTexture.release();
                        break;
                    }
                    case 17: {
                        // the export has ended: the textures come back to the preview
                        for (SurfaceEntry entry : surfaces) {
                            if (entry.inputTexture == null || entry.outputTexture == null) continue;
                            int inputTextureId = createTexture();
                            int outputTextureId = createTexture();
                            entry.inputTexture.textureId = inputTextureId;
                            entry.inputTexture.surfaceTexture.attachToGLContext(inputTextureId);
                            entry.outputTexture.textureId = outputTextureId;
                            entry.outputTexture.surfaceTexture.attachToGLContext(outputTextureId);
                            VENativeHelper.updateTextureId(entry.itemId, entry.trackId, inputTextureId, outputTextureId);
                        }
                        break;
                    }
                    case 11: {
                        if (command.stringArg != null) {
                            saveThumbnail(view, command.stringArg);
                        }
                        if (view.listener != null) {
                            view.listener.onThumbnailSaved(command.stringArg);
                        }
                        break;
                    }
                    default:
                        // clip edits (1 to 10) are the engine's to draw
                        break;
                }
            }
            refreshRequested = false;
            view.invalidate();
        }

        // The preview as it is now, as a PNG at path.
        public final void saveThumbnail(View view, String path) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try {
                OutputStream os = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap.recycle();
        }
    }
}
