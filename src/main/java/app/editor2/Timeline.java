package app.editor2;

import app.editor.EditorElement;
import app.serialization.Row;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so every nested type it holds must be Serializable too.
 */
public final class Timeline implements Serializable {
    /**
     * Default is 16:9, since 16 / 9 = 1.777.
     */
    @Row("aspectRatio") public float aspectRatio = 1.777f;
    @Row("zoomFactor") public float zoomFactor = 1.0f;
    @Row("zoomFactorVertical") public float zoomFactorVertical = 1.0f;
    @Row("name") public String name;
    /**
     * Starts as an empty list, so a new Timeline has no null tracks list.
     */
    @Row("tracks") public List<Track> tracks = new ArrayList<>();
    @Row("thumbnailPath") public String thumbnailPath;

    /**
     * All values are ints, so fractional adjustments cannot be stored.
     */
    public static final class ColorProperties implements Serializable {
        @Row("brightness") public int brightness = 0;
        @Row("contrast") public int contrast = 100;
        @Row("saturation") public int saturation = 100;
        @Row("hue") public int hue = 0;
        @Row("gamma") public int gamma = 100;
        @Row("temperature") public int temperature = 0;
        @Row("vignette") public int vignette = 0;
    }

    /**
     * A new instance has full scale and opacity and no rotation, offset or crop.
     */
    public static final class TransformProperties implements Serializable {
        @Row("scale") public int scale = 100;
        @Row("rotation") public int rotation = 0;
        @Row("opacity") public int opacity = 100;
        @Row("xPosition") public int xPosition = 0;
        @Row("yPosition") public int yPosition = 0;
        @Row("cropTop") public int cropTop = 0;
        @Row("cropBottom") public int cropBottom = 0;
        @Row("cropLeft") public int cropLeft = 0;
        @Row("cropRight") public int cropRight = 0;
    }

    /**
     * Unlike the property classes, volume has no default, so a new piece has volume 0 and null
     * transform and color properties.
     */
    public static final class TrackItemPiece implements Serializable {
        @Row("frameStartPosition") public int frameStartPosition;
        @Row("frameEndPosition") public int frameEndPosition;
        @Row("frameOffset") public int frameOffset;
        @Row("volume") public int volume;
        @Row("isMuted") public boolean isMuted;
        @Row("filter") public String filter;
        @Row("fxEffect") public String fxEffect;
        @Row("leftTransition") public String leftTransition;
        @Row("leftTransitionDuration") public long leftTransitionDuration;
        @Row("rightTransition") public String rightTransition;
        @Row("rightTransitionDuration") public long rightTransitionDuration;
        @Row("inAnimation") public String inAnimation;
        @Row("inAnimationDuration") public long inAnimationDuration;
        @Row("outAnimation") public String outAnimation;
        @Row("outAnimationDuration") public long outAnimationDuration;
        @Row("textAsset") public EditorElement textAsset;
        @Row("transformProperty") public TransformProperties transformProperty;
        @Row("colorProperty") public ColorProperties colorProperty;
        /**
         * The only float field; 1.0 is the default speed.
         */
        @Row("speed") public float speed = 1.0f;
    }

    public static final class TrackItem implements Serializable {
        @Row("itemType") public int itemType;
        @Row("filePath") public String filePath;
        /**
         * Null until assigned; no list is created here, unlike Timeline.tracks.
         */
        @Row("trackItemPieces") public List<TrackItemPiece> trackItemPieces;
        @Row("textAsset") public EditorElement textAsset;
    }

    public static final class Track implements Serializable {
        @Row("type") public int type;
        @Row("isBaseVideoTrack") public boolean isBaseVideoTrack;
        @Row("isBaseAudioTrack") public boolean isBaseAudioTrack;
        @Row("volume") public int volume;
        @Row("isMuted") public boolean isMuted;
        @Row("isVisible") public boolean isVisible;
        @Row("yIndex") public int yIndex;
        /**
         * Also null on a new Track, so callers must create the list.
         */
        @Row("trackItems") public List<TrackItem> trackItems;
    }
}
