/*
 * Builds and updates the background of a MaterialButton. updateBackground installs a
 * RippleDrawable whose content is an InsetDrawable around a two-layer list: a surface
 * ShapedDrawable under a state ShapedDrawable. A white ShapedDrawable serves as the ripple mask.
 * The getters dig back into that structure through the rippleDrawable field. Until a background
 * has been built they find nothing, so setShapeAppearance, updateSurfaceColors and the elevation
 * step skip every layer. Insets, stroke width, colors and shape live in fields that are read at
 * build time.
 */
package button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.velnorel.videoelements.R;

import compat.ViewHelper;
import compat.ViewAnimator;

import shape.ShapedDrawable;
import shape.ShapeAppearance;
import shape.Shapeable;

import ripple.RippleColors;

import util.EditorUtils;

import java.util.WeakHashMap;

public final class ButtonBackground {
    public boolean checkable;
    public final MaterialButton button;
    public ShapeAppearance shapeModel;
    public RippleDrawable rippleDrawable;

    public int elevation;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public int strokeWidth;
    public int cornerRadius;

    public PorterDuff.Mode tintMode;

    public ColorStateList tintList;
    public ColorStateList fillColor;
    public ColorStateList rippleColor;

    public ShapedDrawable rippleMask;

    public boolean useSurfaceColor = false;
    public boolean initialized = false;

    public boolean pendingUpdate = false;

    /**
     * Returns null with no ripple or with one layer, layer 2 when there are more than two and
     * otherwise layer 1; the chosen layer must be Shapeable or the cast throws.
     */
    public final Shapeable getStrokeDrawable() {
        LayerDrawable layerDrawable = rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }

        if (rippleDrawable.getNumberOfLayers() > 2) {
            return (Shapeable) rippleDrawable.getDrawable(2);
        } else {
            return (Shapeable) rippleDrawable.getDrawable(1);
        }
    }

    public final ShapedDrawable getMaterialShapeDrawable(boolean surface) {
        LayerDrawable layerDrawable = rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        // Layer 0 of the inset layer list is the surface drawable, layer 1 the main one.
        return (ShapedDrawable) ((LayerDrawable) ((InsetDrawable) rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
    }

    /**
     * The model is stored first, so a later rebuild uses it even when no layers exist yet.
     */
    public final void setShapeAppearance(ShapeAppearance model) {
        shapeModel = model;
        ShapedDrawable stateDrawable = getMaterialShapeDrawable(false);
        if (getMaterialShapeDrawable(false) != null) {
            stateDrawable.setShapeAppearanceModel(model);
        }
        ShapedDrawable surfaceDrawable = getMaterialShapeDrawable(true);
        if (getMaterialShapeDrawable(true) != null) {
            surfaceDrawable.setShapeAppearanceModel(model);
        }

        if (getStrokeDrawable() != null) {
            getStrokeDrawable().setShapeAppearanceModel(model);
        }
    }

    /**
     * Top and bottom padding shift by the change, e.g. insetTop going from 4 to 10 adds 6 to top
     * padding. Padding is read before the
     * fields change.
     */
    public final void updateInsets(int newInsetTop, int newInsetBottom) {
        View view = this.button;
        WeakHashMap<View, ViewAnimator> animators = ViewHelper.animators;
        int paddingStart = view.getPaddingStart();
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = this.button.getPaddingEnd();
        int paddingBottom = this.button.getPaddingBottom();
        int prevInsetTop = insetTop;
        int prevInsetBottom = insetBottom;
        insetBottom = newInsetBottom;
        insetTop = newInsetTop;
        // The background is rebuilt only while initialized is false, and that rebuild is what
        // moves the InsetDrawable to the new insets; otherwise only the fields and padding change.
        if (!initialized) {
            updateBackground();
        }

        this.button.setPaddingRelative(paddingStart, paddingTop + newInsetTop - prevInsetTop, paddingEnd, paddingBottom + newInsetBottom - prevInsetBottom);
    }

    public final void updateBackground() {
        final MaterialButton materialButton = this.button;
        ShapedDrawable stateDrawable = new ShapedDrawable(shapeModel);
        stateDrawable.attachContext(materialButton.getContext());
        stateDrawable.setTintList(tintList);

        PorterDuff.Mode tintMode = this.tintMode;
        // The tint mode is applied only when set; otherwise the drawable keeps its own mode.
        if (tintMode != null) {
            stateDrawable.setTintMode(tintMode);
        }

        float f = (float) this.strokeWidth;
        ColorStateList fillColor = this.fillColor;

        stateDrawable.state.strokeWidth = f;
        stateDrawable.invalidateSelf();
        ShapedDrawable.State fillPaintColor = stateDrawable.state;
        // Compared by reference; onStateChange runs with the current state only when a different
        // list is set.
        if (fillPaintColor.strokeColor != fillColor) {
            fillPaintColor.strokeColor = fillColor;
            stateDrawable.onStateChange(stateDrawable.getState());
        }

        ShapedDrawable surfaceDrawable = new ShapedDrawable(shapeModel);
        // Tint 0 makes the surface fill transparent; its stroke uses colorSurface when
        // useSurfaceColor is set, else 0.
        surfaceDrawable.setTint(0);

        float f2 = (float) this.strokeWidth;

        int surfaceColor = (!useSurfaceColor) ? 0 : EditorUtils.resolveColor(materialButton, R.attr.colorSurface);
        surfaceDrawable.state.strokeWidth = f2;
        surfaceDrawable.invalidateSelf();

        ColorStateList surfaceColorStateList = ColorStateList.valueOf(surfaceColor);

        ShapedDrawable.State surfacePaintColor = surfaceDrawable.state;
        if (surfacePaintColor.strokeColor != surfaceColorStateList) {
            surfacePaintColor.strokeColor = surfaceColorStateList;
            surfaceDrawable.onStateChange(surfaceDrawable.getState());
        }

        ShapedDrawable rippleMask = new ShapedDrawable(shapeModel);
        // Tint -1 is opaque white (0xFFFFFFFF); RippleDrawable uses the mask's alpha to bound the
        // ripple.
        rippleMask.setTint(-1);
        this.rippleMask = rippleMask;
        ColorStateList sanitizedRippleColor = RippleColors.sanitize(rippleColor);
        // The four inset fields are fixed into the InsetDrawable here, so later changes to them
        // need another call to this method.
        RippleDrawable buttonBackgroundDrawable = new RippleDrawable(sanitizedRippleColor, new InsetDrawable(new LayerDrawable(new Drawable[] {surfaceDrawable, stateDrawable}), insetLeft, insetTop, insetRight, insetBottom), this.rippleMask);

        rippleDrawable = buttonBackgroundDrawable;
        materialButton.setInternalBackground(buttonBackgroundDrawable);

        // Elevation is set after rippleDrawable is assigned because the getter reads that field;
        // earlier it would find the old background or none.
        ShapedDrawable stateDrawable2 = getMaterialShapeDrawable(false);
        if (stateDrawable2 != null) {
            stateDrawable2.setElevation(this.elevation);
        }
    }

    /**
     * Updates stroke width and stroke colors on the existing layers without rebuilding; with no
     * state layer it does nothing, and the surface layer is touched only when the state layer
     * exists.
     */
    public final void updateSurfaceColors() {
        int surfaceColor;
        ShapedDrawable stateDrawable = getMaterialShapeDrawable(false);
        ShapedDrawable surfaceDrawable = getMaterialShapeDrawable(true);

        if (stateDrawable != null) {
            float f = (float) this.strokeWidth;
            ColorStateList fillColor = this.fillColor;
            stateDrawable.state.strokeWidth = f;
            stateDrawable.invalidateSelf();
            ShapedDrawable.State fillPaintColor = stateDrawable.state;
            if (fillPaintColor.strokeColor != fillColor) {
                fillPaintColor.strokeColor = fillColor;
                stateDrawable.onStateChange(stateDrawable.getState());
            }

            if (surfaceDrawable != null) {
                float f2 = this.strokeWidth;
                if (this.useSurfaceColor) {
                    surfaceColor = EditorUtils.resolveColor(this.button, R.attr.colorSurface);
                } else {
                    surfaceColor = 0;
                }
                surfaceDrawable.state.strokeWidth = f2;
                surfaceDrawable.invalidateSelf();

                ColorStateList surfaceColorStateList = ColorStateList.valueOf(surfaceColor);

                ShapedDrawable.State surfacePaintColor = surfaceDrawable.state;
                if (surfacePaintColor.strokeColor != surfaceColorStateList) {
                    surfacePaintColor.strokeColor = surfaceColorStateList;
                    surfaceDrawable.onStateChange(surfaceDrawable.getState());
                }
            }
        }
    }

    /**
     * Fields start at their defaults, and nothing is drawn until updateBackground runs.
     */
    public ButtonBackground(MaterialButton materialButton, ShapeAppearance shapeAppearance) {
        this.button = materialButton;
        this.shapeModel = shapeAppearance;
    }
}
