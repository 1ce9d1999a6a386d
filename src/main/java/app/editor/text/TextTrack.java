/*
 * Manages a text track in the video editor: a track of type 7 whose pieces carry an EditorElement
 * made of text and shape layers. Each layer is pushed property by property into VENativeHelper
 * under the piece's timeline id, piece id and track index. insertItem registers the track natively
 * and sets its default span. createPiece builds a TextPiece for that span and hands it the track's
 * element through onEvent. After that, TextPiece keeps its own copy of the element and the native
 * side in step through updateProperty, setText, setFontSize and loadFont. Fonts are read from
 * assets, run through EditorUtils.decrypt, parsed with Gson into FontData and cached per layer id
 * in each piece.
 */
package app.editor.text;

import android.content.Context;
import android.graphics.Rect;

import app.editor.EditorElement;
import util.EditorUtils;

import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.TrackEditor;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.VEElementBase;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.annotations.SerializedName;

/**
 * Text tracks build their pieces from the EditorElement given at construction; each piece made by
 * createPiece passes it to onEvent, which keeps a clone.
 */
public final class TextTrack extends Track {

  // region variable declaration

  public EditorElement editorElement;

  // endregion

  public TextTrack(VEElementBase.ElementHost owner, VEElementBase timeline, int ownerId, int index, EditorElement e) {
    super(owner, timeline, ownerId, index);
    // Type 7 is the value Track.restorePiece checks before casting a clip to TextPiece and
    // replaying its layers.
    type = 7;
    this.editorElement = e;
  }

  @Override
  public final int insertItem(boolean show) {
    // A nonzero result from the native add counts as failure: the item is removed again and
    // durationMs and trackId keep their earlier values.
    int result = VENativeHelper.addTrackItem(ownerId, index, type, "", null, 0, false);
    if (result != 0) {
      VENativeHelper.removeTrackItem(ownerId, index);
    } else {
      // On success the track gets a 4000 ms default span, and trackId becomes 30 units per second
      // over that span, 30 * 4000 / 1000 = 120, which createPiece uses as a piece's source end.
      durationMs = 4000.0;
      trackId = (int) (30 * 4000.0 / 1000);
    }
    // This runs after both outcomes, so the loading counter is still lowered when the native add
    // fails.
    refreshEditor(show);
    return result;
  }

  @Override
  public final Clip createPiece() {
    // New pieces cover the default span: sourceEnd is 120, position is speed * 120 (120 at speed
    // 1.0), and pixelPosition is 150 * 4000 / 1000 = 600.
    int id = EditorUtils.nextClipId();
    TextPiece piece = new TextPiece(timeline, this, owner, ownerId, index, id);
    piece.sourceEnd = trackId;
    piece.setPosition((long) (piece.speed * trackId));
    piece.baseTime = 0L;
    piece.playbackOffset = 0L;
    piece.frameHeight = 0;
    piece.pixelPosition = (int) (150.0 * durationMs / 1000);
    // The piece joins pieces and is added natively with its frame range before onEvent pushes its
    // layers under the same ids.
    pieces.add(piece);
    VENativeHelper.addPiece(piece.timelineId, piece.pieceId, piece.trackIndex);
    // The native frame range starts at 0 and uses the baseTime just set to 0 together with the
    // piece's positionTime.
    VENativeHelper.updateFrameRange(piece.timelineId, piece.pieceId, piece.trackIndex, 0L, piece.baseTime, piece.positionTime);
    piece.onEvent(editorElement);
    UndoManager.getInstance();
    return piece;
  }

  @Override
  public final void release() {
  }

  // region TextPiece class

  /**
   * The TextPiece class.
   */
  public static final class TextPiece extends Clip {

    // region variable declaration

    public EditorElement layers;
    public float opacity;
    public Rect bounds2;
    public HashMap<Integer, FontData> fontCache;

    // endregion

    @Override
    public final void setTransition(int type, String name, boolean val) {
      super.setTransition(type, name, val);
      // Only types 0 and 1 are mirrored into the element's inAnimation and outAnimation, and
      // layers must already be set by onEvent because it is dereferenced here.
      if (type == 0) {
        layers.inAnimation = name;
      } else if (type == 1) {
        layers.outAnimation = name;
      }
    }

    /**
     * Opacity starts at 0, and the font cache stays empty until loadFont fills it for a text
     * layer.
     */
    public TextPiece(VEElementBase source, Track track, VEElementBase.ElementHost owner, int sId, int tId, int pId) {
      super(source, track, owner, sId, tId, pId);
      opacity = 0f;
      bounds2 = new Rect();
      fontCache = new HashMap<>();
      transitionIn.resetDefaults();
    }

    @Override
    public final void onEvent(EditorElement layers) {
      // The element is cloned, then given a new layer list and a cloned location, so the list and
      // location belong to this piece. The layer objects in that list are still the ones held by
      // the element passed in.
      this.layers = layers.clone();
      this.layers.layers = new ArrayList<>(layers.layers);
      this.layers.location = layers.location.clone();
      // Margins and gravity are sent once for the whole piece, before any layer is added.
      VENativeHelper.addTextLocation(timelineId, pieceId, trackIndex, this.layers.location.marginLeft, this.layers.location.marginRight,
          this.layers.location.marginTop, this.layers.location.marginBottom, this.layers.location.gravity);
      // Each layer is added natively with its type, id and zIndex before any of its properties are
      // set under that id.
      for (EditorElement.ElementLayer layer : layers.layers) {
        VENativeHelper.addTextLayer(timelineId, pieceId, trackIndex, layer.type, layer.id, layer.zIndex);
        // Type 0 layers carry text and its format and are the only ones that load a font. Type 1
        // layers carry a shape string. The properties further down go to every layer.
        if (layer.type == 0) {
          VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 136, layer.textFormat);
          VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 130, layer.text);
          // A header text layer makes the track editor remeasure its labels for this piece.
          if (layer.isHeader == 1) {
            ((TrackEditor.EditListener) listener).trackEditor.waveView.measureLabels(this);
          }
        } else if (layer.type == 1) {
          VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 137, layer.shape);
        }
        VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 119, layer.inAnimation);
        VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 120, layer.outAnimation);
        VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 121, layer.clipAnimation);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 111, layer.parentId);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 117, layer.width);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 118, layer.height);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 112, layer.toLeftOf);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 113, layer.toRightOf);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 114, layer.toTopOf);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 115, layer.toBottomOf);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 116, layer.padding);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 123, layer.hasStroke);
        // Text layers send the stroke width through EditorUtils.mapRange with the ranges 0..100
        // and 30..70, while other layer types send the stored width unchanged; updateProperty
        // applies the same rule for key 124.
        int val = (int) EditorUtils.mapRange(layer.strokeWidth, 0, 100, 30, 70);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 124, (layer.type == 0) ? val : layer.strokeWidth);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 126, layer.hasShadow);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 127, layer.shadowOffsetX);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 142, layer.shadowOffsetY);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 128, layer.shadowWidth);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 132, layer.fontSize);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 134, layer.textSpacing);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 135, layer.lineSpacing);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 139, layer.childPosition);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 138, layer.childOrientation);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 140, layer.level);
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 141, layer.isLayout);
        // Colors are stored as hexadecimal strings. Integer.parseInt with radix 16 throws
        // NumberFormatException on a null or non-hex string and on values above 7FFFFFFF, which
        // ends the loop at this layer.
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 122, Integer.parseInt(layer.color, 16));
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 125, Integer.parseInt(layer.strokeColor, 16));
        VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 129, Integer.parseInt(layer.shadowColor, 16));
        // The font is loaded with all set to false, so layer sizes and labels are not recomputed
        // for each layer inside this loop.
        if (layer.type == 0) {
          loadFont(layer, false);
        }
      }
      ((TrackEditor.EditListener) listener).onPieceAdded(timelineId, pieceId, trackIndex);
      // Stored animations are replayed only after onPieceAdded, and an empty name skips the call;
      // setTransition also writes the same name back into this.layers.
      if (!this.layers.inAnimation.isEmpty()) {
        setTransition(0, this.layers.inAnimation, false);
      }
      if (!this.layers.outAnimation.isEmpty()) {
        setTransition(1, this.layers.outAnimation, false);
      }
    }

    /**
     * Settings objects are used as carriers here: frameRate holds the layer id, bitRate the
     * property key, keyFrameInterval the integer value, and title or subtitle the string values.
     * When add is true the values come from item, otherwise from cloned.
     */
    public final void updateProperty(boolean add, Object item, Object cloned) {
      UndoManager.ExportSettings newSettings = (UndoManager.ExportSettings) item;
      UndoManager.ExportSettings commandSettings = (UndoManager.ExportSettings) cloned;
      int id = newSettings.frameRate;
      EditorElement.ElementLayer layer = null;
      // The first layer with a matching id is used; if none matches, the call returns without
      // changing anything.
      for (EditorElement.ElementLayer item0 : layers.layers) {
        if (item0.id == id) {
          layer = item0;
          break;
        }
      }
      if (layer == null) {
        return;
      }
      // The case keys are the same keys onEvent sends for those fields, and any other key leaves
      // the layer unchanged. For example, bitRate 132 with add true and keyFrameInterval 48 sets
      // that layer's font size to 48 and resizes every layer.
      switch (newSettings.bitRate) {
        case 132:
          setFontSize(layer, add ? newSettings.keyFrameInterval : commandSettings.keyFrameInterval);
          break;
        case 130:
          setText(layer, add ? newSettings.title : commandSettings.title);
          break;
        // Key 131 replaces both font family and style, while key 133 replaces only the style. Both
        // reload the font with all true, so every layer is resized and the labels are remeasured.
        case 131:
          layer.font = add ? newSettings.title : commandSettings.title;
          layer.textStyle = add ? newSettings.subtitle : commandSettings.subtitle;
          loadFont(layer, true);
          break;
        case 133:
          layer.textStyle = add ? newSettings.title : commandSettings.title;
          loadFont(layer, true);
          break;
        case 122:
          layer.color = add ? newSettings.title : commandSettings.title;
          VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 122, Integer.parseInt(layer.color, 16));
          break;
        case 125:
          layer.strokeColor = add ? newSettings.title : commandSettings.title;
          VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 125, Integer.parseInt(layer.strokeColor, 16));
          break;
        case 123:
          layer.hasStroke = add ? newSettings.keyFrameInterval : commandSettings.keyFrameInterval;
          VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 123, layer.hasStroke);
          break;
        case 124:
          layer.strokeWidth = add ? newSettings.keyFrameInterval : commandSettings.keyFrameInterval;
          VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 124, layer.type == 0 ? (int) EditorUtils.mapRange(layer.strokeWidth, 0, 100, 30, 70) : layer.strokeWidth);
          break;
      }
    }

    /**
     * This method loads font.
     */
    public final void loadFont(EditorElement.ElementLayer layer, boolean all) {
      // Style and family are sent before the asset lookup, so the native layer holds the new names
      // even when an asset cannot be read.
      VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 133, layer.textStyle);
      VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 131, layer.font);
      // The key and iv both come from the native helper and are used for both asset files.
      String key = new String(VENativeHelper.fontEntry());
      String iv = new String(VENativeHelper.fontSeed());
      InputStream inputStream = null;
      try {
        Context context = ((TrackEditor.EditListener) listener).trackEditor.waveView.getContext();
        // The first asset path is fonts/<font>/<textStyle>.vefj, built with the platform file
        // separator.
        inputStream = context.getAssets().open("fonts" + File.separator + layer.font + File.separator + layer.textStyle + ".vefj");
        byte[] decrypt = EditorUtils.decrypt(inputStream, key, iv);
        // The decrypted bytes are read as UTF-8 JSON into FontData, and the result replaces any
        // earlier cache entry for this layer id.
        FontData fontData = new com.google.gson.Gson().fromJson(new String(decrypt, "UTF-8"), FontData.class);
        fontCache.put(layer.id, fontData);
        VENativeHelper.createTextLayerFontMap(timelineId, pieceId, trackIndex, layer.id, fontData.fontBuffer, fontData.fontSize);
        // Each charMap entry is unboxed into an int array and sent under its string key; a null
        // charMap throws here and lands in the catch.
        for (Map.Entry<String, List<Integer>> entry : fontData.charMap.entrySet()) {
          List<Integer> indexList = entry.getValue();
          int[] indexArray = new int[indexList.size()];
          for (int j = 0; j < indexList.size(); j++) {
            indexArray[j] = indexList.get(j);
          }
          VENativeHelper.addTextLayerFontMapChar(timelineId, pieceId, trackIndex, layer.id, entry.getKey(), indexArray);
        }
        inputStream.close();
        // The second asset has the same folder and style with the .dat extension. It goes through
        // the same decrypt and is handed to the listener as the layer's mask texture.
        inputStream = context.getAssets().open("fonts" + File.separator + layer.font + File.separator + layer.textStyle + ".dat");
        byte[] buffer = EditorUtils.decrypt(inputStream, key, iv);
        ((TrackEditor.EditListener) listener).updateMaskTexture(this, layer.id, buffer);
        inputStream.close();
      } catch (Exception e) {
        // Any failure, such as a missing asset or bad data, is printed and swallowed, and an asset
        // left open is closed. The layer keeps whatever font state was set before.
        e.printStackTrace();
        try {
          if (inputStream != null) inputStream.close();
        } catch (Exception closing) {
        }
      }
      // This step runs whether or not loading succeeded. With all true, it resizes every layer of
      // the piece, reports the piece again through onPieceAdded and remeasures labels.
      if (all) {
        for (EditorElement.ElementLayer layer0 : layers.layers) {
          VENativeHelper.updateTextDimension(timelineId, pieceId, trackIndex, layer0.id);
        }
        ((TrackEditor.EditListener) listener).onPieceAdded(timelineId, pieceId, trackIndex);
        ((TrackEditor.EditListener) listener).trackEditor.waveView.measureLabels(this);
      }
    }

    /**
     * This method sets the text of layer.
     */
    public final void setText(EditorElement.ElementLayer layer, String text) {
      // The layer field is set first, then the native string, then every layer in the piece gets a
      // size update, and finally the labels are remeasured.
      layer.text = text;
      VENativeHelper.setTextLayerString(timelineId, pieceId, trackIndex, layer.id, 130, text);
      for (EditorElement.ElementLayer layer0 : layers.layers) {
        VENativeHelper.updateTextDimension(timelineId, pieceId, trackIndex, layer0.id);
      }
      ((TrackEditor.EditListener) listener).trackEditor.waveView.measureLabels(this);
    }

    /**
     * This method sets the font size of the layer.
     */
    public final void setFontSize(EditorElement.ElementLayer layer, int fontSize) {
      // Unlike setText, this updates only the native size of every layer and does not remeasure
      // the track editor labels.
      layer.fontSize = fontSize;
      VENativeHelper.setTextLayerNumber(timelineId, pieceId, trackIndex, layer.id, 132, fontSize);
      for (EditorElement.ElementLayer layer0 : layers.layers) {
        VENativeHelper.updateTextDimension(timelineId, pieceId, trackIndex, layer0.id);
      }
    }

  }

  // endregion
  
  //region FontData class

  public static final class FontData implements Serializable {

    /**
     * SerializedName maps the JSON keys buffer, chars, family, fontSize and style onto these
     * fields for Gson.
     */
    @SerializedName("buffer")
    public int fontBuffer;
    /**
     * Each string key maps to a list of integers that loadFont copies into an int array per key.
     */
    @SerializedName("chars")
    public HashMap<String, List<Integer>> charMap;
    @SerializedName("family")
    public String fontFamily;
    /**
     * Gson builds FontData through the no-argument constructor, so fontSize stays 24 when the JSON
     * has no fontSize key.
     */
    @SerializedName("fontSize")
    public int fontSize = 24;
    @SerializedName("style")
    public String fontStyle;

    public FontData() {
    }

  }

  //endregion

}
