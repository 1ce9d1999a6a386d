/*
 * Keeps the editor's state in static concurrent maps: tracks by id, items by a two-element Integer
 * list (trackId, itemIndex), and pieces by a three-element list that adds clipId. Removing a track
 * or an item also drops every item and piece whose key starts with it. Most piece and text-layer
 * setters go through piece() and layer(), which create an empty entry on first use, while addPiece
 * and addTextLayer replace any entry already there. The waveform and frame generators share one
 * handle counter that starts at 1. They step through a file's length as MediaInfo.probe finds it,
 * and probe fills what MediaMetadataRetriever leaves at zero from MediaExtractor's track formats.
 * destroyCore clears every map but not the counter, so items and handles from before it are no
 * longer found and new handles do not reuse old numbers.
 */
package com.velnorel.videoelements;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native video engine (JNI library "video-elements", loaded by VEEditorActivity),
 * which decodes, renders, mixes and exports and can't run here. It is not rebuilt: it keeps what it
 * is told (tracks, items, pieces with their frame ranges, volume, mute, speed, transitions and text
 * layers, the playhead, the output size) in plain maps, and takes media info from the named file
 * through Android's MediaMetadataRetriever / MediaExtractor (BitmapFactory for images), giving null or zeros
 * where the host gives nothing. Thumbnails are blank, waveforms and export audio are silence,
 * export frames draw nothing, and the font key and iv are empty (the hidden fonts stay hidden).
 * Keys: a track by its id, an item by (trackId, itemIndex), a piece by (trackId, itemIndex, clipId).
 */
public final class VENativeHelper {

    static final class TrackState {
        int kind;
        int volume = 100;
        boolean muted;
        int row;
    }

    static final class ItemState {
        int type;
        String path;
        boolean clone;
        boolean ready;
        float fps;
        long[] iFrameTimes;
        long[] audioIFrameTimes;
        int inputTextureId;
        int outputTextureId;
    }

    static final class TextLayerState {
        int type;
        int zIndex;
        final Map<Integer, String> strings = new ConcurrentHashMap<>();
        final Map<Integer, Integer> numbers = new ConcurrentHashMap<>();
        int fontBuffer;
        int fontSize;
        final Map<String, int[]> fontChars = new ConcurrentHashMap<>();
    }

    static final class PieceState {
        long timelinePos;
        long srcStart;
        long srcEnd;
        float speed = 1.0f;
        int volume = 100;
        boolean muted;
        final Map<Integer, Integer> animationDurations = new ConcurrentHashMap<>();
        long transitionInDuration;
        long transitionOutDuration;
        float[] textLocation;
        int textGravity;
        final Map<Integer, TextLayerState> textLayers = new ConcurrentHashMap<>();
    }

    static final Map<Integer, TrackState> tracks = new ConcurrentHashMap<>();
    static final Map<List<Integer>, ItemState> items = new ConcurrentHashMap<>();
    static final Map<List<Integer>, PieceState> pieces = new ConcurrentHashMap<>();
    static final Set<Integer> exportingStreams = ConcurrentHashMap.newKeySet();
    static volatile boolean coreStarted;
    static volatile AssetManager assetManager;
    static volatile int sampleRate;
    static volatile int framesPerBuffer;
    static volatile boolean playing;
    static volatile int playheadFrame;
    static volatile int seekMode;
    static volatile int outputWidth;
    static volatile int outputHeight;
    static volatile long lastExportFrame;

    // Frames of one export audio chunk: 16-bit stereo, so 4 bytes each.
    private static final int EXPORT_AUDIO_FRAMES = 1024;
    // Waveform points per second of audio, one per timeline pixel at 150 px a second.
    private static final int WAVEFORM_POINTS_PER_SECOND = 150;
    private static final int WAVEFORM_CHUNK = 512;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, long[]> waveforms = new ConcurrentHashMap<>();
    private static final Map<Long, PFGenerator> pfGenerators = new ConcurrentHashMap<>();

    private static final class PFGenerator {
        float[] info;
        long durationUs;
        long nextTimeUs;
    }

    private VENativeHelper() {
    }

    // region core and transport

    public static void initCore() {
        coreStarted = true;
    }

    public static void setAssetManager(AssetManager manager) {
        assetManager = manager;
    }

    public static void startIO(int rate, int bufferFrames) {
        sampleRate = rate;
        framesPerBuffer = bufferFrames;
    }

    public static void destroyCore() {
        coreStarted = false;
        playing = false;
        tracks.clear();
        items.clear();
        pieces.clear();
        exportingStreams.clear();
        waveforms.clear();
        pfGenerators.clear();
    }

    public static void playPause(boolean play) {
        playing = play;
    }

    public static void seekTo(int frame, int mode) {
        playheadFrame = frame;
        seekMode = mode;
    }

    // endregion

    // region tracks

    public static void addTrack(int trackId, int kind) {
        TrackState track = new TrackState();
        track.kind = kind;
        tracks.put(trackId, track);
    }

    public static void removeTrack(int trackId) {
        tracks.remove(trackId);
        items.keySet().removeIf(key -> key.get(0) == trackId);
        pieces.keySet().removeIf(key -> key.get(0) == trackId);
    }

    public static void setVolume(int trackId, int volume) {
        TrackState track = tracks.get(trackId);
        if (track != null) track.volume = volume;
    }

    public static void setMuteState(int trackId, boolean muted) {
        TrackState track = tracks.get(trackId);
        if (track != null) track.muted = muted;
    }

    public static void setYIndex(int trackId, int row) {
        TrackState track = tracks.get(trackId);
        if (track != null) track.row = row;
    }

    // endregion

    // region track items

    /** Records the item and answers 0 (added); whether the file can be read shows in its info. */
    public static int addTrackItem(int trackId, int itemIndex, int type, String path, Object unused, int flags, boolean isClone) {
        ItemState item = new ItemState();
        item.type = type;
        item.path = path;
        item.clone = isClone;
        items.put(Arrays.asList(trackId, itemIndex), item);
        return 0;
    }

    public static void removeTrackItem(int trackId, int itemIndex) {
        items.remove(Arrays.asList(trackId, itemIndex));
        pieces.keySet().removeIf(key -> key.get(0) == trackId && key.get(1) == itemIndex);
    }

    public static void updateClonedTrackItem(int trackId, int itemIndex, int type, int srcTrackId, int srcItemIndex) {
        ItemState item = items.get(Arrays.asList(trackId, itemIndex));
        ItemState src = items.get(Arrays.asList(srcTrackId, srcItemIndex));
        if (item == null || src == null) return;
        item.type = type;
        item.path = src.path;
        item.fps = src.fps;
        item.iFrameTimes = src.iFrameTimes;
        item.audioIFrameTimes = src.audioIFrameTimes;
    }

    public static void onTrackItemReady(int trackId, int itemIndex) {
        ItemState item = items.get(Arrays.asList(trackId, itemIndex));
        if (item != null) item.ready = true;
    }

    /** [0] sample rate, [1] channels, [2] duration in ms; null when the file has no audio. */
    public static float[] getAudioInfo(int trackId, int itemIndex) {
        ItemState item = items.get(Arrays.asList(trackId, itemIndex));
        MediaInfo info = item == null ? null : MediaInfo.probe(item.path, false);
        if (info == null || !info.hasAudio) return null;
        return new float[] {info.sampleRate, info.channels, info.durationMs};
    }

    /** [0] width, [1] height, [2] frame rate, [3] duration in ms, [4] rotation; null when no size is known. */
    public static float[] getVideoInfo(int trackId, int itemIndex) {
        ItemState item = items.get(Arrays.asList(trackId, itemIndex));
        // Type 6 is a still image (ThumbnailClip); its size comes from the bitmap decoder.
        MediaInfo info = item == null ? null : MediaInfo.probe(item.path, item.type == 6);
        if (info == null || info.width <= 0 || info.height <= 0) return null;
        return info.videoInfo();
    }

    /** Leaves a blank (all zero) picture in the buffer. */
    public static void getThumbnail(int trackId, int itemIndex, ByteBuffer pixels, int rotation) {
        for (int i = 0; i < pixels.capacity(); i++) pixels.put(i, (byte) 0);
    }

    public static void setFpsExternal(int trackId, int itemIndex, float fps) {
        ItemState item = items.get(Arrays.asList(trackId, itemIndex));
        if (item != null) item.fps = fps;
    }

    public static void setIFrameTimePositions(int trackId, int itemIndex, long[] times) {
        ItemState item = items.get(Arrays.asList(trackId, itemIndex));
        if (item != null) item.iFrameTimes = times.clone();
    }

    public static void setAudioIFramesPosition(int trackId, int itemIndex, long[] sampleTimesUs) {
        ItemState item = items.get(Arrays.asList(trackId, itemIndex));
        if (item != null) item.audioIFrameTimes = sampleTimesUs.clone();
    }

    public static void updateTextureId(int trackId, int itemIndex, int inputTextureId, int outputTextureId) {
        ItemState item = items.get(Arrays.asList(trackId, itemIndex));
        if (item == null) return;
        item.inputTextureId = inputTextureId;
        item.outputTextureId = outputTextureId;
    }

    public static void setDimensionGL(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    // endregion

    // region pieces

    private static PieceState piece(int trackId, int itemIndex, int clipId) {
        return pieces.computeIfAbsent(Arrays.asList(trackId, itemIndex, clipId), key -> new PieceState());
    }

    public static void addPiece(int trackId, int itemIndex, int clipId) {
        pieces.put(Arrays.asList(trackId, itemIndex, clipId), new PieceState());
    }

    public static void removePiece(int trackId, int itemIndex, int clipId) {
        pieces.remove(Arrays.asList(trackId, itemIndex, clipId));
    }

    public static void updateFrameRange(int trackId, int itemIndex, int clipId, long timelinePos, long srcStart, long srcEnd) {
        PieceState piece = piece(trackId, itemIndex, clipId);
        piece.timelinePos = timelinePos;
        piece.srcStart = srcStart;
        piece.srcEnd = srcEnd;
    }

    public static void updateClonedPiece(int trackId, int itemIndex, int clipId, int srcTrackId, int srcItemIndex, int srcClipId) {
        PieceState src = pieces.get(Arrays.asList(srcTrackId, srcItemIndex, srcClipId));
        if (src == null) return;
        PieceState piece = piece(trackId, itemIndex, clipId);
        piece.timelinePos = src.timelinePos;
        piece.srcStart = src.srcStart;
        piece.srcEnd = src.srcEnd;
        piece.speed = src.speed;
        piece.volume = src.volume;
        piece.muted = src.muted;
        piece.animationDurations.putAll(src.animationDurations);
        piece.transitionInDuration = src.transitionInDuration;
        piece.transitionOutDuration = src.transitionOutDuration;
        piece.textLocation = src.textLocation;
        piece.textGravity = src.textGravity;
        for (Map.Entry<Integer, TextLayerState> entry : src.textLayers.entrySet()) {
            TextLayerState from = entry.getValue();
            TextLayerState layer = new TextLayerState();
            layer.type = from.type;
            layer.zIndex = from.zIndex;
            layer.strings.putAll(from.strings);
            layer.numbers.putAll(from.numbers);
            layer.fontBuffer = from.fontBuffer;
            layer.fontSize = from.fontSize;
            layer.fontChars.putAll(from.fontChars);
            piece.textLayers.put(entry.getKey(), layer);
        }
    }

    /** Rebuilds the piece's GL state on the current context: nothing to keep here. */
    public static void updateClonedPieceGL(int trackId, int itemIndex, int clipId) {
    }

    public static void setSpeed(int trackId, int itemIndex, int clipId, float speed) {
        piece(trackId, itemIndex, clipId).speed = speed;
    }

    public static void setAnimationDuration(int trackId, int itemIndex, int clipId, int slot, int duration) {
        piece(trackId, itemIndex, clipId).animationDurations.put(slot, duration);
    }

    /** startSide true sets the piece's in (start) side, false its out side, as Clip.setTransitionDuration sends them. */
    public static void setTransitionDuration(int trackId, int itemIndex, int clipId, boolean startSide, long duration) {
        PieceState piece = piece(trackId, itemIndex, clipId);
        if (startSide) piece.transitionInDuration = duration;
        else piece.transitionOutDuration = duration;
    }

    public static void setClipVolume(int trackId, int itemIndex, int clipId, int volume) {
        piece(trackId, itemIndex, clipId).volume = volume;
    }

    public static void setClipMute(int trackId, int itemIndex, int clipId, boolean muted) {
        piece(trackId, itemIndex, clipId).muted = muted;
    }

    // endregion

    // region text layers

    private static TextLayerState layer(int trackId, int itemIndex, int clipId, int layerId) {
        return piece(trackId, itemIndex, clipId).textLayers.computeIfAbsent(layerId, key -> new TextLayerState());
    }

    public static void addTextLocation(int trackId, int itemIndex, int clipId, float left, float right, float top, float bottom, int gravity) {
        PieceState piece = piece(trackId, itemIndex, clipId);
        piece.textLocation = new float[] {left, right, top, bottom};
        piece.textGravity = gravity;
    }

    public static void addTextLayer(int trackId, int itemIndex, int clipId, int layerType, int layerId, int zIndex) {
        TextLayerState layer = new TextLayerState();
        layer.type = layerType;
        layer.zIndex = zIndex;
        piece(trackId, itemIndex, clipId).textLayers.put(layerId, layer);
    }

    public static void setTextLayerString(int trackId, int itemIndex, int clipId, int layerId, int propCode, String value) {
        Map<Integer, String> strings = layer(trackId, itemIndex, clipId, layerId).strings;
        if (value == null) strings.remove(propCode);
        else strings.put(propCode, value);
    }

    public static void setTextLayerNumber(int trackId, int itemIndex, int clipId, int layerId, int propCode, int value) {
        layer(trackId, itemIndex, clipId, layerId).numbers.put(propCode, value);
    }

    public static void createTextLayerFontMap(int trackId, int itemIndex, int clipId, int layerId, int fontBuffer, int fontSize) {
        TextLayerState layer = layer(trackId, itemIndex, clipId, layerId);
        layer.fontBuffer = fontBuffer;
        layer.fontSize = fontSize;
        layer.fontChars.clear();
    }

    public static void addTextLayerFontMapChar(int trackId, int itemIndex, int clipId, int layerId, String ch, int[] glyphIndexes) {
        layer(trackId, itemIndex, clipId, layerId).fontChars.put(ch, glyphIndexes.clone());
    }

    /** Measures the laid-out text for rendering: nothing to keep here. */
    public static void updateTextDimension(int trackId, int itemIndex, int clipId, int layerId) {
    }

    /** No key: the hidden font resources stay hidden. */
    public static byte[] fontEntry() {
        return new byte[0];
    }

    /** No iv, as fontEntry. */
    public static byte[] fontSeed() {
        return new byte[0];
    }

    // endregion

    // region waveform and thumbnail generators

    public static long createWaveFormInstance() {
        long handle = nextHandle.getAndIncrement();
        waveforms.put(handle, new long[] {0, 0});
        return handle;
    }

    /** 0 when the file's audio length is known; the waveform then is that many seconds of silence. */
    public static int initWaveformInstance(long handle, String path) {
        long[] state = waveforms.get(handle);
        MediaInfo info = MediaInfo.probe(path, false);
        if (state == null || info == null || !info.hasAudio || info.durationMs <= 0) return 1;
        state[0] = (long) (info.durationMs * WAVEFORM_POINTS_PER_SECOND / 1000.0);
        state[1] = 0;
        return 0;
    }

    /** The next chunk of zero peaks; status 0 while more follow, 1 after the last. */
    public static int[] getWaveformData(long handle, ByteBuffer status) {
        long[] state = waveforms.get(handle);
        if (state == null || state[1] >= state[0]) {
            status.order(ByteOrder.LITTLE_ENDIAN).putInt(0, 1);
            return null;
        }
        int count = (int) Math.min(WAVEFORM_CHUNK, state[0] - state[1]);
        state[1] += count;
        status.order(ByteOrder.LITTLE_ENDIAN).putInt(0, state[1] < state[0] ? 0 : 1);
        return new int[count];
    }

    public static void destroyWaveformInstance(long handle) {
        waveforms.remove(handle);
    }

    public static long initPFGenerator(String path, int thumbWidth) {
        PFGenerator generator = new PFGenerator();
        MediaInfo info = MediaInfo.probe(path, false);
        generator.info = info == null ? new float[5] : info.videoInfo();
        generator.durationUs = info == null ? 0 : (long) (info.durationMs * 1000.0);
        long handle = nextHandle.getAndIncrement();
        pfGenerators.put(handle, generator);
        return handle;
    }

    /** Same layout as getVideoInfo, zeros where nothing is known. */
    public static float[] getPFGeneratorInfo(long handle) {
        PFGenerator generator = pfGenerators.get(handle);
        return generator == null ? new float[5] : generator.info.clone();
    }

    /**
     * A blank frame each second of the file followed by its time in us: status 0 while more
     * follow, 21 with the last one, -1 when the handle is unknown.
     */
    public static int getDataPFGenerator(long handle, ByteBuffer frame) {
        PFGenerator generator = pfGenerators.get(handle);
        if (generator == null) return -1;
        long time = generator.nextTimeUs;
        generator.nextTimeUs += 1000000L;
        int pixelBytes = frame.capacity() - 8;
        for (int i = 0; i < pixelBytes; i++) frame.put(i, (byte) 0);
        frame.order(ByteOrder.LITTLE_ENDIAN).putLong(pixelBytes, time);
        return generator.nextTimeUs < generator.durationUs ? 0 : 21;
    }

    public static void destroyPFGenerator(long handle) {
        pfGenerators.remove(handle);
    }

    // endregion

    // region export

    public static void onExportStarted(int stream) {
        exportingStreams.add(stream);
    }

    public static void onExportCompleted(int stream) {
        exportingStreams.remove(stream);
    }

    /** Draws nothing. */
    public static void renderExportFrame(long frameNo) {
        lastExportFrame = frameNo;
    }

    /** One chunk of silence: EXPORT_AUDIO_FRAMES frames of 16-bit stereo. */
    public static byte[] getNextExportRawAudio(long timeMs) {
        return new byte[EXPORT_AUDIO_FRAMES * 4];
    }

    // endregion

    /** What the host's media API tells of a file; fields stay 0 / false where it tells nothing. */
    private static final class MediaInfo {
        int width;
        int height;
        float fps;
        float durationMs;
        int rotation;
        boolean hasAudio;
        int sampleRate;
        int channels;

        float[] videoInfo() {
            return new float[] {width, height, fps, durationMs, rotation};
        }

        static MediaInfo probe(String path, boolean image) {
            if (path == null || path.isEmpty()) return null;
            MediaInfo info = new MediaInfo();
            if (image) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                info.width = Math.max(options.outWidth, 0);
                info.height = Math.max(options.outHeight, 0);
                return info;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                info.rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                info.durationMs = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                info.hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
                info.sampleRate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
            } catch (RuntimeException e) {
                // The retriever can't read it; the extractor may.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME, "");
                    long trackMs = format.getLong(MediaFormat.KEY_DURATION, 0) / 1000;
                    if (info.durationMs <= 0) info.durationMs = trackMs;
                    if (mime.startsWith("video/")) {
                        if (info.width <= 0) info.width = format.getInteger(MediaFormat.KEY_WIDTH, 0);
                        if (info.height <= 0) info.height = format.getInteger(MediaFormat.KEY_HEIGHT, 0);
                        info.fps = format.getNumber(MediaFormat.KEY_FRAME_RATE, 0).floatValue();
                    } else if (mime.startsWith("audio/")) {
                        info.hasAudio = true;
                        if (info.sampleRate <= 0) info.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE, 0);
                        info.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 0);
                    }
                }
            } catch (Exception e) {
                // Nothing more from the extractor.
            } finally {
                extractor.release();
            }
            return info;
        }

        private static int parseInt(String value) {
            if (value == null) return 0;
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
