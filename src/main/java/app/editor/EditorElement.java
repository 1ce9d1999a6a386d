/*
 * Holds a Gson-mapped editor element: its identity, asset type, selection flag, in and out
 * animations, placement and a list of layers. Each layer carries layout links to other layer ids,
 * size, padding, colors, stroke, shadow and text settings. The element and both nested classes are
 * Serializable and Cloneable. Cloning an element copies its layer list and its location, so the
 * copy's layers and margins can be changed without touching the original. Strings stay shared,
 * which is harmless because they are immutable.
 */
package app.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.SerializedName;

public final class EditorElement implements Cloneable, java.io.Serializable {
	@SerializedName("uuid") public String uuid;
	@SerializedName("imageId") public String imageId;
	@SerializedName("assetType") public int assetType;
	/**
	 * The JSON key "isSelected" maps to the field named selected.
	 */
	@SerializedName("isSelected") public boolean selected;
	@SerializedName("name") public String name;
	@SerializedName("inAnimation") public String inAnimation;
	@SerializedName("outAnimation") public String outAnimation;
	@SerializedName("location") public EditorElement.ElementLocation location;
	@SerializedName("layers") public List<ElementLayer> layers;

	public static final class ElementLocation implements Cloneable, java.io.Serializable {
		@SerializedName("marginLeft") public float marginLeft;
		@SerializedName("marginBottom") public float marginBottom;
		@SerializedName("marginRight") public float marginRight;
		@SerializedName("marginTop") public float marginTop;
		@SerializedName("gravity") public int gravity;

		/**
		 * Every field is a primitive, so the shallow copy from super.clone is fully independent.
		 * Because the class implements Cloneable, the catch branch is not reached.
		 */
		public final EditorElement.ElementLocation clone() {
			try {
				return (EditorElement.ElementLocation) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public static final class ElementLayer implements Serializable, Cloneable {
		@SerializedName("id") public int id;
		@SerializedName("zIndex") public int zIndex;
		@SerializedName("parentId") public int parentId;
		@SerializedName("toLeftOf") public int toLeftOf;
		@SerializedName("toRightOf") public int toRightOf;
		@SerializedName("toBottomOf") public int toBottomOf;
		@SerializedName("toTopOf") public int toTopOf;
		@SerializedName("padding") public int padding;
		@SerializedName("width") public int width;
		@SerializedName("height") public int height;
		@SerializedName("inAnimation") public String inAnimation;
		@SerializedName("outAnimation") public String outAnimation;
		@SerializedName("clipAnimation") public String clipAnimation;
		@SerializedName("title") public String title;
		@SerializedName("color") public String color;
		@SerializedName("shape") public String shape;
		@SerializedName("name") public String name;
		@SerializedName("hasStroke") public int hasStroke;
		@SerializedName("strokeWidth") public int strokeWidth;
		@SerializedName("strokeColor") public String strokeColor;
		@SerializedName("hasShadow") public int hasShadow;
		@SerializedName("shadowOffsetX") public int shadowOffsetX;
		@SerializedName("shadowOffsetY") public int shadowOffsetY;
		@SerializedName("shadowWidth") public int shadowWidth;
		@SerializedName("shadowColor") public String shadowColor;
		@SerializedName("text") public String text;
		@SerializedName("font") public String font;
		@SerializedName("fontSize") public int fontSize;
		@SerializedName("textStyle") public String textStyle;
		@SerializedName("textSpacing") public int textSpacing;
		@SerializedName("lineSpacing") public int lineSpacing;
		@SerializedName("textFormat") public String textFormat;
		@SerializedName("childOrientation") public int childOrientation;
		@SerializedName("childPosition") public int childPosition;
		@SerializedName("level") public int level;
		@SerializedName("type") public int type;
		@SerializedName("isLayout") public int isLayout;
		@SerializedName("isHeader") public int isHeader;

		/**
		 * Every field is a primitive or a String, so the shallow copy shares nothing mutable with
		 * the original.
		 */
		public final EditorElement.ElementLayer clone() {
			try {
				return (EditorElement.ElementLayer) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * layers and location must both be non-null, or a NullPointerException escapes, since only
	 * CloneNotSupportedException is caught. super.clone first copies the references, and the
	 * following lines then replace them with copies.
	 */
	public final EditorElement clone() {
		EditorElement element;
		try {
			element = (EditorElement) super.clone ();

			// A fresh list means adding or removing layers on the copy leaves the original's list
			// alone. The copy's list is always an ArrayList, whatever list type the original held.
			element.layers = new ArrayList<EditorElement.ElementLayer>();
			for (EditorElement.ElementLayer layer: this.layers) {
				element.layers.add(layer.clone ());
			}
			// Without this line, both elements would share one location, and moving the copy would
			// move the original.
			element.location = this.location.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace ();
			element = null;
		}

		return element;
	}
}
