/*
 * Produces the exported video. run() turns a thread into a message loop, and the handler on that
 * loop drives the work. Message 1 posts ExportStateNotifier to the main thread, which replies with
 * message 2 and an EncoderConfig. Message 2 renders every frame through EGL into a video encoder,
 * optionally drawing a text watermark, and message 5 ends the loop. The exporter is also the
 * EncoderSink for both encoders, so the video and the audio from ExportThread share one
 * MediaMuxer, which starts once tracks for streams 1 and 2 exist. finishExport waits for both
 * streams, then moves the finished file into DCIM/VideoElements and reports to the ExportFragment.
 */
package com.velnorel.videoelements;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;

import androidx.core.content.FileProvider;

import billing.ExportFinishedRunnable;
import common.EglCore;
import common.EglSurfaceBase;
import app.editor2.ResourceLoader;
import common.ShaderProgram;
import common.WindowSurface;
import app.video.encode.EncoderSink;
import app.video.encode.VideoEncoder;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class VideoExporter implements Runnable, EncoderSink {
    /**
     * Guards the handshake fields handlerReady, exportHandler and loopActive between the looper
     * thread and the threads that post to it.
     */
    public final Object lock = new Object();
    public EglCore eglCore;
    public WindowSurface eglSurface;
    public MediaMuxer muxer;
    public volatile ExportHandler exportHandler;
    /**
     * The frame loop in message 2 runs only while this is true, and sets it false when the loop
     * ends.
     */
    public volatile boolean recording = false;
    /**
     * When true, the watermark is skipped whatever the resolution.
     */
    public boolean audioOnly = false;
    /**
     * Set once both tracks are added and the muxer has started; writeSampleData drops data until
     * then.
     */
    public volatile boolean muxerStarted = false;
    /**
     * Also gates the frame loop, which waits until stream 1 has a track.
     */
    public volatile boolean firstTrackAdded = false;
    public boolean secondTrackAdded = false;
    public boolean secondStreamDone = false;
    public boolean firstStreamDone = false;
    /** set by the first finishExport call that reports a failure */
    public boolean streamFailed = false;
    public ExportCallback callback;
    public Context context;
    public boolean handlerReady;
    public String outputPath;
    /**
     * Selected quality height from the EncoderConfig; heights 144, 360, 480 and 720 suppress the
     * watermark.
     */
    public int resolution;
    public int videoHeight;
    public int videoWidth;
    public boolean loopActive;
    /**
     * Highest frame number the loop renders; frames are counted from 1.
     */
    public long frameLimit;

    public VideoExporter(VEEditorActivity context, ExportCallback callback, long frameLimit) {
        this.callback = callback;
        this.frameLimit = frameLimit;
        this.context = context;
    }

    /**
     * Each stream calls this once. Only the call that completes both 1 and 2 goes on, and the
     * export succeeds only if neither call reported a failure.
     */
    public final synchronized void finishExport(int stream, boolean success) {
        // OR-ing means one failing call fails the export even if the other stream reports success.
        streamFailed |= !success;
        if (stream == 1) {
            firstStreamDone = true;
        }
        if (stream == 2) {
            secondStreamDone = true;
        }
        // The first of the two calls returns here; synchronized serializes them, so the second
        // call is the one that sees both flags set.
        if (!secondStreamDone || !firstStreamDone) {
            return;
        }
        // A muxer that fails to stop leaves an unreadable file, so the export fails; the muxer is
        // released either way.
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                streamFailed = true;
            } finally {
                muxer.release();
                muxer = null;
            }
        }
        File file = new File(outputPath);
        // On failure the temporary file is removed and the fragment is told with a null uri.
        if (streamFailed) {
            if (file.exists()) {
                file.delete();
            }
            ((ExportFragment) callback).onExportFinished(false, null);
            return;
        }
        Uri uriForFinalFile = null;
        // From Android 10 the file is published through MediaStore into DCIM/VideoElements; older
        // versions copy it there directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri contentUri = MediaStore.Video.Media.getContentUri(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "external" : "external_primary");
            ContentValues contentValues = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + "VideoElements");
            }
            contentValues.put("_display_name", file.getName());
            contentValues.put("mime_type", "video/mp4");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // An entry marked pending stays hidden from other apps until is_pending is set
                // back to 0 below, so a half-copied video is never visible.
                contentValues.put("is_pending", (Integer) 1);
            }
            uriForFinalFile = contentResolver.insert(contentUri, contentValues);
            // insert returns null when the provider refuses the entry; the temporary file is then
            // dropped and the export fails.
            if (uriForFinalFile == null) {
                if (file.exists()) {
                    file.delete();
                }
                ((ExportFragment) callback).onExportFinished(false, null);
                return;
            }
            // If openFileDescriptor yields null, getFileDescriptor throws NullPointerException,
            // which the catch below handles the same way as an I/O failure.
            try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uriForFinalFile, "w", null);
                 FileInputStream fileInputStream = new FileInputStream(file);
                 FileOutputStream fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor())) {
                byte[] buffer = new byte[1024];
                while (true) {
                    // read returns -1 at end of file, so the copy continues in 1024-byte chunks
                    // until then.
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    } else {
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
                fileOutputStream.flush();
                // The temporary file is removed only after the full copy has been flushed.
                file.delete();
            } catch (IOException | NullPointerException e) {
                // A failed copy leaves no entry and no temporary file, and the export fails.
                e.printStackTrace();
                contentResolver.delete(uriForFinalFile, null, null);
                file.delete();
                ((ExportFragment) callback).onExportFinished(false, null);
                return;
            }
            // Clearing is_pending publishes the finished entry.
            contentValues.clear();
            contentValues.put("is_pending", (Integer) 0);
            contentResolver.update(uriForFinalFile, contentValues, null, null);
        } else {
            String separator = File.separator;
            File file2 = new File(Environment.getExternalStorageDirectory() + separator + Environment.DIRECTORY_DCIM + separator + "VideoElements");
            if (!file2.exists()) {
                // mkdir creates only the last folder, so DCIM itself must already exist; a failure
                // is only logged.
                if (!file2.mkdir()) {
                    Log.d("VEExportHelper", "Can't create app folder");
                }
            }
            if (file2.exists()) {
                // Splits at the last dot only: "clip.v2.mp4" gives "clip.v2" and "mp4". A name
                // without a dot keeps extension mp4 and an empty base name, so numbered copies are
                // named like "(1).mp4".
                String[] nameParts = file.getName().split("\\.(?=[^\\.]+$)");
                String extension = "mp4";
                String baseName = "";
                if (nameParts.length > 1) {
                    extension = nameParts[1];
                    baseName = nameParts[0];
                }
                String folderPath = file2.getAbsolutePath() + separator;
                File file3 = new File(folderPath + file.getName());
                if (file3.exists()) {
                    // Try "name(1).ext" up to "name(100).ext" until a free name is found
                    int i3 = 0;
                    while (true) {
                        i3++;
                        if (i3 > 100) {
                            break;
                        }
                        folderPath = file2.getAbsolutePath() + separator;
                        file3 = new File(folderPath + baseName + "(" + i3 + ")." + extension);
                        if (!file3.exists()) {
                            break;
                        }
                    }
                }
                try (FileInputStream fileInputStream2 = new FileInputStream(file);
                     FileOutputStream fileOutputStream2 = new FileOutputStream(file3)) {
                    byte[] buffer2 = new byte[1024];
                    while (true) {
                        int read2 = fileInputStream2.read(buffer2);
                        if (read2 <= 0) {
                            break;
                        } else {
                            fileOutputStream2.write(buffer2, 0, read2);
                        }
                    }
                    fileOutputStream2.flush();
                    file.delete();
                } catch (IOException e) {
                    // A failed copy leaves neither the copy nor the temporary file, and the export fails.
                    e.printStackTrace();
                    file3.delete();
                    file.delete();
                    ((ExportFragment) callback).onExportFinished(false, null);
                    return;
                }
                // The content uri comes from the app's FileProvider under the authority package
                // name plus ".provider", which must be configured to cover this folder.
                uriForFinalFile = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file3);
                // Asks the media scanner to index the copy so that gallery apps can find it.
                MediaScannerConnection.scanFile(context, new String[]{file3.toString()}, new String[]{"video/mp4"}, null);
            }
        }
        ((ExportFragment) this.callback).onExportFinished(true, uriForFinalFile);
    }

    @Override
    public final synchronized int addTrack(int streamId, MediaFormat mediaFormat) {
        int trackIndex;
        // A track is added to the muxer on every call, and its index is returned for
        // writeSampleData; MediaMuxer accepts tracks only before start.
        trackIndex = muxer.addTrack(mediaFormat);
        if (!muxerStarted) {
            if (streamId == 1) {
                firstTrackAdded = true;
            }
            if (streamId == 2) {
                secondTrackAdded = true;
            }
            // The muxer starts only after stream ids 1 and 2 have each added a track, because
            // every track must exist before start.
            if (firstTrackAdded && secondTrackAdded) {
                muxer.start();
                muxerStarted = true;
            }
        }
        return trackIndex;
    }

    @Override
    public final synchronized void writeSampleData(int streamId, int trackIndex, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before the muxer starts are dropped, not queued.
        if (!muxerStarted) {
            return;
        }
        muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);
    }

    @Override
    public final void run() {
        // Looper.prepare binds a message queue to this thread, which must happen before the
        // handler is created on it.
        Looper.prepare();
        // Creates the handler and raises handlerReady under lock, then wakes one thread waiting on
        // lock, so a poster never sees handlerReady without a handler.
        synchronized (this.lock) {
            this.exportHandler = new ExportHandler(this);
            this.handlerReady = true;
            this.lock.notify();
        }
        // Blocks here processing messages until message 5 quits the looper.
        Looper.loop();
        Log.d("VEExportHelper", "Thread exiting");
        // Once the loop has ended, the flags are cleared under lock so that ExportStateNotifier
        // stops sending to a handler whose loop is gone.
        synchronized (this.lock) {
            this.loopActive = false;
            this.handlerReady = false;
            this.exportHandler = null;
        }
    }

    public static interface ExportCallback {
        void onExportFinished(boolean success, Uri uri);
    }

    /**
     * Immutable set of encoder values sent with message 2; bitRate is the fragment's bitrate times
     * 1000, as built in ExportStateNotifier.
     */
    public static final class EncoderConfig {
        public final int width;
        public final int height;
        public final int bitRate;
        public final int resolution;

        public EncoderConfig(int width, int height, int bitRate, int resolution) {
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.resolution = resolution;
        }

        @Override
        public final String toString() {
            // Leaves out resolution, for example "EncoderConfig: 1920x1080 @8000000".
            return new StringBuilder("EncoderConfig: ").append(width).append("x").append(height).append(" @").append(bitRate).toString();
        }
    }

    /**
     * Runs every message on the exporter's looper thread. It holds the exporter only weakly, so
     * pending messages do not keep it alive; once the exporter is gone, messages are dropped with
     * a warning.
     */
    public static final class ExportHandler extends Handler {
        public WeakReference<VideoExporter> owner;

        public ExportHandler(VideoExporter owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void handleMessage(Message message) {
            int what = message.what;
            Object obj = message.obj;
            VideoExporter exportRef = this.owner.get();
            EglSurfaceBase eglSurfaceBase;
            if (exportRef == null) {
                Log.w("VEExportHelper", "VEExportHelper.handleMessage: VEExportHelper is null");
                return;
            }
            // Codes handled: 1 starts the configuration round trip, 2 runs the whole export, 3 is
            // ignored, 5 quits the looper, and any other code throws.
            if (what != 1) {
                if (what != 2) {
                    if (what == 3) {
                        return;
                    }
                    if (what != 5) {
                        throw new RuntimeException("Unhandled msg what=" + what);
                    }
                    // myLooper is this thread's looper; quitting it lets run() return from
                    // Looper.loop.
                    Looper.myLooper().quit();
                    return;
                }
                // Message 2 occupies the looper until the last frame is rendered, so later
                // messages wait until it returns.
                EncoderConfig encoderConfig = (EncoderConfig) obj;
                VideoEncoder videoEncoder;
                try {
                    exportRef.videoWidth = encoderConfig.width;
                    exportRef.videoHeight = encoderConfig.height;
                    exportRef.resolution = encoderConfig.resolution;
                    // An encoder that cannot be created is rethrown unchecked, and the exception
                    // propagates out of handleMessage.
                    videoEncoder = new VideoEncoder(exportRef.videoWidth, exportRef.videoHeight, encoderConfig.bitRate, exportRef);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // EGL renders straight into the encoder's input surface, and that surface must be
                // made current on this thread before any GL call below.
                EglCore eglCore = new EglCore();
                exportRef.eglCore = eglCore;
                exportRef.eglSurface = new WindowSurface(eglCore, videoEncoder.inputSurface);
                eglSurfaceBase = exportRef.eglSurface;
                if (eglSurfaceBase.core.display == EGL14.EGL_NO_DISPLAY) {
                    Log.d("EGLCore", "NOTE: makeCurrent w/o display");
                }
                if (!EGL14.eglMakeCurrent(eglSurfaceBase.core.display, eglSurfaceBase.eglSurface, eglSurfaceBase.eglSurface, eglSurfaceBase.core.eglContext)) {
                    throw new RuntimeException("eglMakeCurrent failed");
                }
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                // The viewport matches the encoder size, not the fragment's output size that is
                // passed to the timeline below.
                GLES20.glViewport(0, 0, exportRef.videoWidth, exportRef.videoHeight);
                ExportFragment ref = (ExportFragment) exportRef.callback;
                int outputWidth = ref.outputWidth;
                int outputHeight = ref.outputHeight;
                ExportCloseListener export = (ExportCloseListener) ref.callback;
                export.editor.timelineManager.refreshSurfaces(outputWidth, outputHeight, true);
                export.editor.runOnUiThread(new DelayedSendRunnable(export));
                // Same height set that QualityClickListener uses to hide the watermark notice.
                boolean lowResolution = exportRef.resolution == 144 || exportRef.resolution == 360 || exportRef.resolution == 480 || exportRef.resolution == 720;
                boolean skipWatermark = exportRef.audioOnly || lowResolution;
                ResourceLoader resourceLoader = null;
                if (!skipWatermark) {
                    // Render the watermark text into a texture and place it in the lower right corner
                    resourceLoader = new ResourceLoader(exportRef.context);
                    resourceLoader.width = exportRef.videoWidth;
                    resourceLoader.height = exportRef.videoHeight;
                    resourceLoader.program = new ShaderProgram();
                    int program = resourceLoader.program.programId;
                    GLES20.glUseProgram(program);
                    Context context1 = resourceLoader.context;
                    Typeface typeface = ResourcesCompat.getFont(context1, R.font.uni);
                    Paint paint = new Paint();
                    paint.setTextSize(60.0f);
                    paint.setAntiAlias(true);
                    paint.setColor(resourceLoader.context.getResources().getColor(R.color.watermark));
                    paint.setTypeface(typeface);
                    Rect rect = new Rect();
                    // The bitmap is as wide as the right edge of "Elements" and as tall as two
                    // ascents plus a 15 px margin, which leaves room for two lines: an ascent of
                    // 45 gives a height of 105.
                    paint.getTextBounds("Elements", 0, 8, rect);
                    resourceLoader.textWidth = rect.right;
                    int textMargin = 15;
                    int textAscent = -rect.top;
                    resourceLoader.textHeight = textAscent * 2 + textMargin;
                    Bitmap bitmap = Bitmap.createBitmap(resourceLoader.textWidth, resourceLoader.textHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    bitmap.eraseColor(Color.TRANSPARENT);
                    // These bounds of "Video" are used below to center it over "Elements".
                    paint.getTextBounds("Video", 0, 5, rect);
                    // "Elements" sits on the bottom line at y = height - 1, and "Video" is
                    // centered above it at the first ascent: with ascent 45 the baselines are 104
                    // and 44.
                    canvas.drawText("Elements", 0.0f, resourceLoader.textHeight - 1, paint);
                    paint.setColor(resourceLoader.context.getResources().getColor(R.color.watermark_sub));
                    canvas.drawText("Video", (resourceLoader.textWidth - rect.right) / 2, textAscent - 1, paint);
                    GLES20.glGenTextures(1, resourceLoader.textures, 0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resourceLoader.textures[0]);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
                    // Alpha blending lets the transparent parts of the texture show the video
                    // frame underneath.
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    // texImage2D has already copied the pixels into the texture, so the bitmap is
                    // no longer needed.
                    bitmap.recycle();
                    // One axis is shrunk so that scaleWidth / scaleHeight times the frame aspect
                    // equals the text aspect, which keeps the letters from stretching. For
                    // example, text 300x105 (2.86) on a 1920x1080 frame (1.78) gives scaleY 0.62,
                    // so scaleWidth is 0.1 and scaleHeight about 0.062.
                    float textAspect = (float) resourceLoader.textWidth / resourceLoader.textHeight;
                    float frameAspect = (float) resourceLoader.width / resourceLoader.height;
                    float scaleX = 1.0f;
                    float scaleY = 1.0f;
                    if (textAspect > frameAspect) {
                        scaleY = frameAspect / textAspect;
                    } else {
                        scaleX = textAspect / frameAspect;
                    }
                    float scaleWidth = 0.1f * scaleX;
                    float scaleHeight = 0.1f * scaleY;
                    float[] transformMatrix = new float[16];
                    Matrix.setIdentityM(transformMatrix, 0);
                    // Moves the quad to x = 0.88 and y = -1 + scaleHeight + 0.1. If the quad spans
                    // -1 to 1 before scaling, its right edge lands 0.02 inside the frame and its
                    // bottom 0.1 above the bottom edge, in clip space.
                    Matrix.translateM(transformMatrix, 0, (1.0f - scaleWidth) - 0.02f, ((-1.0f) + scaleHeight) + 0.1f, 0.0f);
                    Matrix.scaleM(transformMatrix, 0, scaleWidth, scaleHeight, 1.0f);
                    GLES20.glUseProgram(resourceLoader.program.programId);
                    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(resourceLoader.program.programId, "transformMat"), 1, false, transformMatrix, 0);
                }
                VENativeHelper.onExportStarted(5);
                // Frame counter starting at 1; it selects the native frame to render and serves as
                // both the progress value and the basis of the presentation time.
                long startTime = 1;
                while (exportRef.recording) {
                    // Waits in 100 ms steps until stream 1 has a track and, if the video encoder
                    // reports its muxer started, until the shared muxer has too; continue
                    // re-checks recording after each wait. An interrupted sleep falls through and
                    // renders the frame.
                    if (!exportRef.firstTrackAdded || videoEncoder.muxerStarted && !exportRef.muxerStarted) {
                        try {
                            Thread.sleep(100L);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ((ExportFragment) exportRef.callback).postProgress(startTime, 2);
                    videoEncoder.drain(false);
                    VENativeHelper.renderExportFrame(startTime);
                    if (!skipWatermark) {
                        GLES20.glUseProgram(resourceLoader.program.programId);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resourceLoader.textures[0]);
                        GLES20.glUniform1i(GLES20.glGetUniformLocation(resourceLoader.program.programId, "sampler"), 0);
                        resourceLoader.vertexBuffer.position(0);
                        // Each vertex is 5 floats (20 bytes): attribute 0 takes 3 position floats
                        // from offset 0, and attribute 1 takes 2 texture floats starting at float
                        // offset 3.
                        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 20, resourceLoader.vertexBuffer);
                        resourceLoader.vertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 20, resourceLoader.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(0);
                        GLES20.glEnableVertexAttribArray(1);
                        // Six indices draw the quad as two triangles over the rendered frame.
                        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, resourceLoader.indexBuffer);
                    }
                    float prev = startTime;
                    // Timestamps step by 1e9 / 30 ns, a 30 fps clock: frame 1 is at about
                    // 33,333,333 ns and frame 30 at about one second.
                    float span = 1.0E9f / 30;
                    eglSurfaceBase = exportRef.eglSurface;
                    EGLExt.eglPresentationTimeANDROID(eglSurfaceBase.core.display, eglSurfaceBase.eglSurface, (long) (span * prev));
                    eglSurfaceBase = exportRef.eglSurface;
                    // Swapping hands the finished frame to the encoder's input surface.
                    if (!EGL14.eglSwapBuffers(eglSurfaceBase.core.display, eglSurfaceBase.eglSurface)) {
                        Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
                    }
                    startTime++;
                    // With frameLimit 300, frames 1 to 300 are drawn and the loop leaves with
                    // startTime 301.
                    if (startTime > exportRef.frameLimit) {
                        break;
                    }
                }
                exportRef.recording = false;
                videoEncoder.drain(true);
                if (videoEncoder.codec != null) {
                    videoEncoder.codec.stop();
                    videoEncoder.codec.release();
                    videoEncoder.codec = null;
                }
                ExportCallback exportCallback = exportRef.callback;
                // completed is true only when the loop counted past frameLimit. Leaving because
                // recording was cleared keeps startTime at or below frameLimit when frameLimit is
                // 1 or more.
                boolean completed = startTime > exportRef.frameLimit;
                ExportFragment fragment = (ExportFragment) exportCallback;
                VideoRenderView preview = ((ExportCloseListener) fragment.callback).editor.previewView;
                VideoRenderView.VideoRenderer renderer = preview.renderer;
                Log.d("NOPM", " removeSurfaceContext");
                // Detaches each preview texture pair from the GL context current on this thread,
                // as detachFromGLContext requires, before that context is released below; entries
                // missing either texture are skipped.
                for (VideoRenderView.SurfaceEntry surface : renderer.surfaces) {
                    if (surface.inputTexture != null && surface.outputTexture != null) {
                        surface.inputTexture.surfaceTexture.detachFromGLContext();
                        surface.outputTexture.surfaceTexture.detachFromGLContext();
                    }
                }
                VideoRenderView.RenderCommand renderCmd = new VideoRenderView.RenderCommand();
                renderCmd.type = 17;
                preview.queueCommand(renderCmd);
                preview.requestRender();
                // ExportFinishedRunnable runs on the main thread and receives whether every frame
                // was rendered.
                new Handler(Looper.getMainLooper()).post(new ExportFinishedRunnable(fragment, completed));
                if (exportRef.eglSurface != null) {
                    WindowSurface windowSurface = exportRef.eglSurface;
                    // The EGL surface is destroyed before the core is released, and the encoder's
                    // Surface is released only when the WindowSurface owns it.
                    EGL14.eglDestroySurface(windowSurface.core.display, windowSurface.eglSurface);
                    windowSurface.eglSurface = EGL14.EGL_NO_SURFACE;
                    Surface surface = windowSurface.surface;
                    if (surface != null) {
                        if (windowSurface.releaseSurface) {
                            surface.release();
                        }
                        windowSurface.surface = null;
                    }
                    exportRef.eglSurface = null;
                }
                if (exportRef.eglCore != null) {
                    exportRef.eglCore.release();
                    exportRef.eglCore = null;
                }
                VENativeHelper.onExportCompleted(5);
                // One export per exporter: message 5 ends this looper thread once the export is done.
                sendEmptyMessage(5);
                return;
            }
            // Message 1 hands off to the main thread, where ExportStateNotifier reads the
            // fragment's settings and sends message 2 back.
            String text = (String) obj;
            ExportFragment ref = (ExportFragment) exportRef.callback;
            new Handler(Looper.getMainLooper()).post(new ExportStateNotifier(ref));
        }
    }
}
