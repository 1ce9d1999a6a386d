/*
 * Builds the colour dialog as a focusable popup from text_edit_color_lay. It fills the switch,
 * bars and colour wheel from the layer for the given mode, and every change goes to one
 * ColorPickerListener. The constructor only builds the dialog; show() creates it and displays it.
 * The colour, switch and seek bar listeners attached here each hold this picker, and dismissing
 * the popup is the only place commit() runs.
 */
package app.editor2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.velnorel.videoelements.R;

import app.editor.EditorElement;

/**
 * The colour dialog of the text top bar (EditorTopBar's Color, Stroke and Shadow buttons). Mode 0
 * edits the layer colour, 1 the stroke (switch, width, colour) and 2 the shadow (switch, width,
 * offset X and Y, colour). Every change goes to controller at once; controller.commit() runs once,
 * when the dialog is dismissed.
 */
public final class ColorPicker {
    public int mode;
    public ColorPickerListener controller;
    public Context context;
    public View anchorView;
    public PopupWindow popupWindow;

    /**
     * Implemented by HexColorListener (mode 0), StrokeColorListener (1) and ShadowColorListener (2).
     * onProgress gets type 1 for width, 2 for offset X and 3 for offset Y; onHexChanged gets six hex
     * digits without "#".
     */
    public interface ColorPickerListener {
        void onProgress(int type, int value);

        void onToggle(boolean enabled);

        void commit();

        void onHexChanged(String hex);
    }

    /**
     * Opens the dialog at the bottom of the anchor's window, filled from layer.
     */
    public static void show(View anchorView, EditorElement.ElementLayer layer, int mode, ColorPickerListener listener) {
        ColorPicker picker = new ColorPicker(anchorView, layer, mode, listener);
        // showAtLocation with Gravity.BOTTOM and 0, 0 offsets places the popup on the bottom edge
        // of the anchor's window; the anchor only supplies that window.
        picker.popupWindow.showAtLocation(picker.anchorView, Gravity.BOTTOM, 0, 0);
    }

    public ColorPicker(View anchorView, EditorElement.ElementLayer layer, int mode, ColorPickerListener listener) {
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
        this.mode = mode;
        this.controller = listener;

        View view = LayoutInflater.from(this.context).inflate(R.layout.text_edit_color_lay, null);
        CompoundButton toggle = view.findViewById(R.id.text_edit_color_switch);
        LinearLayout holder = view.findViewById(R.id.text_edit_color_holder);
        ColorPickerView colorView = view.findViewById(R.id.text_edit_color_picker);
        SeekBar widthBar = view.findViewById(R.id.text_edit_color_seekbar1);
        TextView widthLabel = view.findViewById(R.id.text_edit_color_seekbar1_txt);
        SeekBar offsetXBar = view.findViewById(R.id.text_edit_color_seekbar2);
        TextView offsetXLabel = view.findViewById(R.id.text_edit_color_seekbar2_txt);
        SeekBar offsetYBar = view.findViewById(R.id.text_edit_color_seekbar3);
        TextView offsetYLabel = view.findViewById(R.id.text_edit_color_seekbar3_txt);

        // Values as stored on the layer: width 0..100 on a 0..100 bar, offsets -100..100 on a
        // 0..200 bar.
        String hex = layer.color;
        // Mode 0 keeps these defaults: the layer colour, switch on and width 0.
        boolean enabled = true;
        int width = 0;
        if (mode == 1) {
            hex = layer.strokeColor;
            enabled = layer.hasStroke > 0;
            width = layer.strokeWidth;
        } else if (mode == 2) {
            hex = layer.shadowColor;
            enabled = layer.hasShadow > 0;
            width = layer.shadowWidth;
            // Offsets are shifted by 100 to fit the 0..200 bar, so an offset of -30 sits at
            // progress 70.
            offsetXBar.setProgress(layer.shadowOffsetX + 100);
            offsetXLabel.setText("Offset X - " + layer.shadowOffsetX);
            offsetYBar.setProgress(layer.shadowOffsetY + 100);
            offsetYLabel.setText("Offset Y - " + layer.shadowOffsetY);
        }
        // The width bar is filled in every mode, and mode 0 hides it further down.
        widthBar.setProgress(width);
        widthLabel.setText("Width - " + width);
        // The stored hex has no '#', which Color.parseColor needs; text that is not a colour makes
        // it throw IllegalArgumentException.
        colorView.setColor(Color.parseColor("#" + hex));
        colorView.setOnColorChangedListener(new ColorPickListener(this));

        if (mode == 0) {
            // Colour only: no switch and no bars.
            toggle.setVisibility(View.GONE);
            widthBar.setVisibility(View.GONE);
            widthLabel.setVisibility(View.GONE);
        } else {
            toggle.setChecked(enabled);
            // The holder is visible only while the switch is on, and VisibilityToggleListener gets
            // the same holder so it can change that later.
            holder.setVisibility(enabled ? View.VISIBLE : View.GONE);
            toggle.setOnCheckedChangeListener(new VisibilityToggleListener(this, holder));
        }
        // Only the shadow mode uses the offset bars, so modes 0 and 1 hide both bars and their
        // labels.
        if (mode != 2) {
            offsetXBar.setVisibility(View.GONE);
            offsetXLabel.setVisibility(View.GONE);
            offsetYBar.setVisibility(View.GONE);
            offsetYLabel.setVisibility(View.GONE);
        }
        // One listener serves all three bars and is given every bar with its label.
        TextEditSeekBarListener seekListener = new TextEditSeekBarListener(this, widthBar, widthLabel, offsetXBar, offsetXLabel, offsetYBar, offsetYLabel);
        widthBar.setOnSeekBarChangeListener(seekListener);
        offsetXBar.setOnSeekBarChangeListener(seekListener);
        offsetYBar.setOnSeekBarChangeListener(seekListener);

        // Focusable, so a touch outside dismisses it, and the dismissal commits the edit.
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setElevation(10.0f);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from an outside touch or a dismiss() call, so a
                // listener's commit must cope with nothing having changed.
                ColorPicker.this.controller.commit();
            }
        });
    }
}
