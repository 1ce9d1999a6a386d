/*
 * Serializable project model that Gson reads and writes using the given JSON keys: a timeline
 * holds tracks, each track holds items, and each item holds pieces. A piece carries its frame
 * range, volume, speed, filter, effect, transitions, in and out animations, and optional transform
 * and color settings. Text can sit on either an item or a piece as an EditorElement. Each class
 * has an implicit no-arg constructor, so Gson keeps the initial values below for keys missing from
 * the JSON.
 */
package app.editor2;

import app.editor.EditorElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Timeline implements Serializable {
    /**
     * 1.777 is 16 divided by 9, truncated.
     */
    @SerializedName("aspectRatio") public float aspectRatio = 1.777f;
    @SerializedName("zoomFactor") public float zoomFactor = 1.0f;
    @SerializedName("zoomFactorVertical") public float zoomFactorVertical = 1.0f;
    @SerializedName("name") public String name;
    /**
     * Starts as an empty list, unlike Track.trackItems and TrackItem.trackItemPieces, which stay
     * null until assigned or read from JSON.
     */
    @SerializedName("tracks") public List<Track> tracks = new ArrayList<>();
    @SerializedName("thumbnailPath") public String thumbnailPath;

    /**
     * Contrast, saturation and gamma start at 100, while brightness, hue, temperature and vignette
     * start at 0.
     */
    public static final class ColorProperties implements Serializable {
        @SerializedName("brightness") public int brightness = 0;
        @SerializedName("contrast") public int contrast = 100;
        @SerializedName("saturation") public int saturation = 100;
        @SerializedName("hue") public int hue = 0;
        @SerializedName("gamma") public int gamma = 100;
        @SerializedName("temperature") public int temperature = 0;
        @SerializedName("vignette") public int vignette = 0;
    }

    /**
     * Scale and opacity start at 100; position and all four crop edges start at 0.
     */
    public static final class TransformProperties implements Serializable {
        @SerializedName("scale") public int scale = 100;
        @SerializedName("rotation") public int rotation = 0;
        @SerializedName("opacity") public int opacity = 100;
        @SerializedName("xPosition") public int xPosition = 0;
        @SerializedName("yPosition") public int yPosition = 0;
        @SerializedName("cropTop") public int cropTop = 0;
        @SerializedName("cropBottom") public int cropBottom = 0;
        @SerializedName("cropLeft") public int cropLeft = 0;
        @SerializedName("cropRight") public int cropRight = 0;
    }

    /**
     * Ints default to 0 and strings and nested objects to null; only speed starts at 1.0, so code
     * reading transformProperty, colorProperty or textAsset must allow null.
     */
    public static final class TrackItemPiece implements Serializable {
        @SerializedName("frameStartPosition") public int frameStartPosition;
        @SerializedName("frameEndPosition") public int frameEndPosition;
        @SerializedName("frameOffset") public int frameOffset;
        @SerializedName("volume") public int volume;
        @SerializedName("isMuted") public boolean isMuted;
        @SerializedName("filter") public String filter;
        @SerializedName("fxEffect") public String fxEffect;
        @SerializedName("leftTransition") public String leftTransition;
        /**
         * Transition and animation durations are long, while the frame positions are int.
         */
        @SerializedName("leftTransitionDuration") public long leftTransitionDuration;
        @SerializedName("rightTransition") public String rightTransition;
        @SerializedName("rightTransitionDuration") public long rightTransitionDuration;
        @SerializedName("inAnimation") public String inAnimation;
        @SerializedName("inAnimationDuration") public long inAnimationDuration;
        @SerializedName("outAnimation") public String outAnimation;
        @SerializedName("outAnimationDuration") public long outAnimationDuration;
        @SerializedName("textAsset") public EditorElement textAsset;
        @SerializedName("transformProperty") public TransformProperties transformProperty;
        @SerializedName("colorProperty") public ColorProperties colorProperty;
        @SerializedName("speed") public float speed = 1.0f;
    }

    /**
     * itemType is a plain int; its meaning comes from the code that builds items.
     */
    public static final class TrackItem implements Serializable {
        @SerializedName("itemType") public int itemType;
        @SerializedName("filePath") public String filePath;
        @SerializedName("trackItemPieces") public List<TrackItemPiece> trackItemPieces;
        @SerializedName("textAsset") public EditorElement textAsset;
    }

    /**
     * The volume and mute settings here sit at track level, separate from each piece's own volume
     * and isMuted.
     */
    public static final class Track implements Serializable {
        @SerializedName("type") public int type;
        @SerializedName("isBaseVideoTrack") public boolean isBaseVideoTrack;
        @SerializedName("isBaseAudioTrack") public boolean isBaseAudioTrack;
        @SerializedName("volume") public int volume;
        @SerializedName("isMuted") public boolean isMuted;
        @SerializedName("isVisible") public boolean isVisible;
        @SerializedName("yIndex") public int yIndex;
        /**
         * No initializer, so a newly built Track has a null list until one is assigned.
         */
        @SerializedName("trackItems") public List<TrackItem> trackItems;
    }
}
