/*
 * Builds the timeline thumbnails of a video item in two ways. The first is a single Glide preview
 * frame delivered to PreviewTarget. The second is a synchronous loop over a native frame generator
 * that yields pixel buffers with their frame times. The generator's frames are sorted into
 * thumbnails and matching time ranges, and their raw times go to the native engine as key frames.
 * Both lists are then posted to the main thread, where they replace item.thumbnails and
 * item.trimRanges. Both paths mark the item prepared and ask the track editor to invalidate on the
 * UI thread.
 */
package app.editor.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.billing.ThumbnailTimeComparator;

import com.velnorel.videoelements.TrackEditor;
import com.velnorel.videoelements.VENativeHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ThumbnailTask implements Runnable {
        public final VideoTrackItem item;

        /** Receives the single preview bitmap loaded through Glide. */
        public final class PreviewTarget extends CustomTarget<Bitmap> {
            /**
             * RefreshTask reaches the item through this reference.
             */
            final ThumbnailTask task = ThumbnailTask.this;

            @Override
            public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // One frame at time 0 with a range from 0 to trackId is shown until the full run
                // replaces both; a preview that comes after the full run's lists is dropped.
                if (!item.trimRanges.isEmpty()) {
                    return;
                }
                Bitmap bitmap = resource;
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Track.Thumbnail t = new Track.Thumbnail();
                t.time = 0;
                t.bitmap = bitmap;
                t.width = w;
                t.height = h;
                item.thumbnails.add(t);
                Pair<Long, Long> trim = new Pair<>((long) 0, (long) item.trackId);
                item.trimRanges.add(trim);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new RefreshTask(this));
                item.prepared = true;
            }

            @Override
            public final void onLoadCleared(Drawable placeholder) {
            }
        }

        @Override
        public final void run() {
            // The preview frame is taken at 10000000 when durationMs / 1000.0 is at least 10, else
            // at 0. For example, durationMs 12000 gives 12.0 and picks the later frame.
            long thumbnailTime = item.durationMs / 1000.0 >= 10.0 ? 10000000L : 0L;
            RequestOptions options = new RequestOptions().set(VideoDecoder.TARGET_FRAME, thumbnailTime);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(((TrackEditor.EditListener) item.owner).trackEditor.activityContext).asBitmap();
            requestBuilder = requestBuilder.load(item.bottomText);
            RequestBuilder<Bitmap> appliedOptions = requestBuilder.apply(options);
            // The width is fixed at 120 and the height keeps the source aspect. For example,
            // 1920x1080 gives 1080 / 1920 * 120 = 67.5, which is cast to 67.
            RequestBuilder<Bitmap> sizedRequest = appliedOptions.override(120, (int)((float) item.originalHeight / item.originalWidth * 120.0F));
            PreviewTarget target = new PreviewTarget();
            sizedRequest.into(target);
            long generatorId = VENativeHelper.initPFGenerator(item.groupId, 120);
            float[] data = VENativeHelper.getPFGeneratorInfo(generatorId);
            // Only a rate above 0 and at most 120 replaces item.frameRate; otherwise the existing
            // value is the one sent on the next line.
            float frameRate = data[2]; // video frame rate
            if (frameRate <= 120.0F && frameRate > 0) {
                item.frameRate = frameRate;
            }
            VENativeHelper.setFpsExternal(item.ownerId, item.index, item.frameRate);
            // The height works out to 120 * trimIn / lockState. For example, lockState 1920 and
            // trimIn 1080 give 1 / 1.777… * 120 = 67.5, which is cast to 67.
            int trackHeight = (int)((1.0F / ((float) item.lockState / item.trimIn)) * 120.0F);
            // Each of the 120 by trackHeight pixels takes 4 bytes, matching the ARGB_8888 bitmap
            // it is copied into.
            int imageSize = trackHeight * 120 * 4;
            // Pixel data followed by the frame time
            ByteBuffer buffer = ByteBuffer.allocateDirect(imageSize + 8);
            // The trailing 8-byte frame time is read in this byte order.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            List<Track.Thumbnail> thumbnails = new ArrayList<>();
            List<Long> iFrames = new ArrayList<>();
            while (true) {
                // Status 0 means a frame with more to come, and -7 retries at once without
                // reading. Status 21 means the last frame: it is read, then the loop ends. Any
                // other value ends the loop without reading.
                int statusCode = VENativeHelper.getDataPFGenerator(generatorId, buffer);
                if (statusCode != 0) {
                    if (statusCode == -7) {
                        continue;
                    }
                    if (statusCode != 21) {
                        break;
                    }
                }
                ((Buffer) buffer).rewind();
                byte[] imageBytes = new byte[imageSize];
                buffer.get(imageBytes);
                long frameTime = buffer.getLong();
                Bitmap thumbnail = Bitmap.createBitmap(120, trackHeight, Bitmap.Config.ARGB_8888);
                ByteBuffer imageBuffer = ByteBuffer.wrap(imageBytes);
                thumbnail.copyPixelsFromBuffer(imageBuffer);
                int width;
                int height;
                // For a rotation of 90 or 270 the bitmap is rotated, so the stored width and
                // height are swapped.
                if (item.trimOut == 90 || item.trimOut == 270) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(item.trimOut);
                    thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                    width = trackHeight;
                    height = 120;
                } else {
                    width = 120;
                    height = trackHeight;
                }
                Track.Thumbnail t = new Track.Thumbnail();
                t.bitmap = thumbnail;
                // The time is divided by 33333, and results of 0 or 1 both become 0. For example,
                // 100000 gives 3.
                t.time = frameTime / 33333;
                t.time = t.time > 1 ? t.time : 0;
                t.width = width;
                t.height = height;
                thumbnails.add(t);
                iFrames.add(frameTime);
                if (statusCode == 21) {
                    break;
                }
            }
            // The generator is freed only after the loop, whichever status ended it.
            VENativeHelper.destroyPFGenerator(generatorId);

            // Populate Trim range
            Collections.sort(thumbnails, new ThumbnailTimeComparator(2));
            if (iFrames.size() == 0) {
                // With no frames, the native engine still gets a single key frame at 0.
                iFrames.add((long) 0);
            }
            long[] keyFrames = new long[iFrames.size()];
            int increment = 0;
            for (long frame : iFrames) keyFrames[increment++] = frame;
            VENativeHelper.setIFrameTimePositions(item.ownerId, item.index, keyFrames);
            final List<Pair<Long, Long>> ranges = new ArrayList<>();
            int count = 0;
            // Range i runs from entry i's time to entry i+1's time, and the last one runs to
            // item.trackId. For example, times 0, 3, 6 with trackId 10 give (0,3), (3,6), (6,10).
            while (count < thumbnails.size()) {
                Pair<Long, Long> range;
                if (count + 1 == thumbnails.size()) {
                    range = new Pair<>(thumbnails.get(count).time, (long) item.trackId);
                } else {
                    range = new Pair<>(thumbnails.get(count).time, thumbnails.get(count + 1).time);
                }
                ranges.add(range);
                ++count;
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The item's lists are swapped on the main thread, the same thread PreviewTarget
            // writes them on.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    item.thumbnails.clear();
                    item.thumbnails.addAll(thumbnails);
                    item.trimRanges.clear();
                    item.trimRanges.addAll(ranges);
                    ((TrackEditor.EditListener) item.owner).trackEditor.activity.runOnUiThread(((TrackEditor.EditListener) item.owner).trackEditor.invalidateTask);
                    item.prepared = true;
                }
            });
        }

        public ThumbnailTask(VideoTrackItem item) {
            this.item = item;
        }
    }
