package app.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * `clone` deep-copies the layer list and the location, so edits to a copy do not reach the
 * original.
 */
public final class EditorElement implements Cloneable, java.io.Serializable {
	@h5.b_2("uuid") public String uuid;
	@h5.b_2("imageId") public String imageId;
	@h5.b_2("assetType") public int assetType;
	@h5.b_2("isSelected") public boolean selected;
	@h5.b_2("name") public String name;
	@h5.b_2("inAnimation") public String inAnimation;
	@h5.b_2("outAnimation") public String outAnimation;
	@h5.b_2("location") public EditorElement.ElementLocation location;
	@h5.b_2("layers") public List<ElementLayer> layers;

	public static final class ElementLocation implements Cloneable, java.io.Serializable {
		@h5.b_2("marginLeft") public float marginLeft;
		@h5.b_2("marginBottom") public float marginBottom;
		@h5.b_2("marginRight") public float marginRight;
		@h5.b_2("marginTop") public float marginTop;
		@h5.b_2("gravity") public int gravity;

		/**
		 * Every field is primitive, so the shallow clone is a full copy.
		 */
		public final EditorElement.ElementLocation clone() {
			try {
				// The class implements `Cloneable`, so the null branch is not expected to run.
				return (EditorElement.ElementLocation) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public static final class ElementLayer implements Serializable, Cloneable {
		@h5.b_2("id") public int id;
		@h5.b_2("zIndex") public int zIndex;
		@h5.b_2("parentId") public int parentId;
		@h5.b_2("toLeftOf") public int toLeftOf;
		@h5.b_2("toRightOf") public int toRightOf;
		@h5.b_2("toBottomOf") public int toBottomOf;
		@h5.b_2("toTopOf") public int toTopOf;
		@h5.b_2("padding") public int padding;
		@h5.b_2("width") public int width;
		@h5.b_2("height") public int height;
		@h5.b_2("inAnimation") public String inAnimation;
		@h5.b_2("outAnimation") public String outAnimation;
		@h5.b_2("clipAnimation") public String clipAnimation;
		@h5.b_2("title") public String title;
		@h5.b_2("color") public String color;
		@h5.b_2("shape") public String shape;
		@h5.b_2("name") public String name;
		@h5.b_2("hasStroke") public int hasStroke;
		@h5.b_2("strokeWidth") public int strokeWidth;
		@h5.b_2("strokeColor") public String strokeColor;
		@h5.b_2("hasShadow") public int hasShadow;
		@h5.b_2("shadowOffsetX") public int shadowOffsetX;
		@h5.b_2("shadowOffsetY") public int shadowOffsetY;
		@h5.b_2("shadowWidth") public int shadowWidth;
		@h5.b_2("shadowColor") public String shadowColor;
		@h5.b_2("text") public String text;
		@h5.b_2("font") public String font;
		@h5.b_2("fontSize") public int fontSize;
		@h5.b_2("textStyle") public String textStyle;
		@h5.b_2("textSpacing") public int textSpacing;
		@h5.b_2("lineSpacing") public int lineSpacing;
		@h5.b_2("textFormat") public String textFormat;
		@h5.b_2("childOrientation") public int childOrientation;
		@h5.b_2("childPosition") public int childPosition;
		@h5.b_2("level") public int level;
		@h5.b_2("type") public int type;
		@h5.b_2("isLayout") public int isLayout;
		@h5.b_2("isHeader") public int isHeader;

		/**
		 * Fields are primitives and immutable Strings, so a shallow clone is enough.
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

	public final EditorElement clone() {
		EditorElement element;
		try {
			// Expects `layers` and `location` to be non-null, since both are dereferenced for
			// copying.
			element = (EditorElement) super.clone ();

			// A fresh list replaces the shared reference the shallow clone left in place.
			element.layers = new ArrayList<EditorElement.ElementLayer>();
			for (EditorElement.ElementLayer layer: this.layers) {
				element.layers.add(layer.clone ());
			}
			element.location = this.location.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace ();
			element = null;
		}

		return element;
	}
}
