/*
 * Drives the strip of editing buttons for a text clip. The constructor loads font packs from the
 * fonts assets and builds the button list. bindProject picks the layer the buttons act on, and
 * onBindViewHolder shows that layer's current value on each button. A tap opens a list picker, a
 * color picker, a rename dialog or the size seek bar, and hands choices to listener objects built
 * from the adapter, the layer's values before the edit and the clip. Size drags run onSeekStart,
 * then onProgress, then onSeekEnd, and applyChange records each before/after pair with
 * UndoManager.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.text.Clip;
import app.editor.text.TextTrack;
import app.editor2.ColorPicker;
import app.editor2.EffectCatalog;
import app.editor2.StringPicker;

import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.R;

import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import util.EditorUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Selection state is shared by the adapter and the seek callbacks: bindProject sets
 * selectedElement and selectedItem, and both button binding and tap handling read them.
 */
public final class EditorTopBar extends BasePanel {
    /**
     * Font size taken in onSeekStart. onSeekEnd uses it as the "before" value of the recorded change.
     */
    public int lastSize = 0;
    /**
     * Font packs parsed from each assets/fonts/<dir>/meta.vef in the constructor; the Font and
     * Style buttons match a pack's uuid against the layer's font.
     */
    public ArrayList fonts;
    /**
     * Full button set in display order Layer, Edit, Font, Style, Font size, Color, Stroke, Shadow;
     * bindProject installs it when the bound clip has a text layer.
     */
    public ArrayList topButtons;
    /**
     * Smaller Layer, Color and Stroke set, built in the constructor next to topButtons.
     */
    public ArrayList layerButtons;
    /**
     * Layer the buttons show and edit; bindProject sets it to the first layer of type 0, which the
     * code handles as text since other types are labeled Shape.
     */
    public EditorElement.ElementLayer selectedItem = null;
    /**
     * Layer container of the bound text clip; while it is null, a tap does nothing except hide the
     * seek bar for buttons other than Font size.
     */
    public EditorElement selectedElement = null;

    /**
     * type picks both how the button is drawn in onBindViewHolder and what a tap does; value is
     * the main text shown when no layer is selected or no case replaces it, and icon is drawn only
     * for type 8.
     */
    public static final class TopButton {
        public Drawable icon;
        public String value;
        public int type;
        public String label;

        public TopButton(int type, String value, String label) {
            this.type = type;
            this.value = value;
            this.label = label;
        }
    }

    /**
     * Binds TopButton entries into the strip; each holder keeps its TopButton so the click
     * listener can branch on its type.
     */
    public final class TopButtonAdapter extends BasePanel.PanelAdapter {
        public ArrayList<TopButton> buttons = new ArrayList<>();

        public final class TopButtonHolder extends RecyclerView.ViewHolder {
            public TopButton button;
            public ImageView icon;
            public TextView mainText;
            public TextView text;

            public TopButtonHolder(View view) {
                super(view);
                this.icon = (ImageView) view.findViewById(R.id.editor_top_btn_item_image);
                this.text = (TextView) view.findViewById(R.id.editor_top_btn_item_text);
                this.mainText = (TextView) view.findViewById(R.id.editor_top_btn_item_main_text);
                // The listener reads holder.button at tap time, so it follows whatever entry
                // onBindViewHolder last assigned to this recycled holder.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TopButtonAdapter adapter = TopButtonHolder.this.outerAdapter();
                        BasePanel panel = adapter.topBar;
                        // With no clip bound the tap is ignored entirely, and the seek bar is left
                        // as it is.
                        if (panel.project == null) {
                            return;
                        } else {

                            TopButton button = TopButtonHolder.this.button;
                            // Every button except Font size closes the size seek bar before
                            // acting; Font size opens or closes the bar itself below.
                            if (button.type != 4) {
                                ((TopContainerPanel) panel.panelListener).hideSeekBar();
                            }
                            EditorTopBar bar = adapter.topBar;
                            if (bar.selectedElement != null) {
                                // selectedElement is only set in bindProject for clips on a type 7
                                // track, which are cast to TextPiece there the same way.
                                TextTrack.TextPiece piece = (TextTrack.TextPiece) bar.project;
                                ArrayList list;
                                StringPicker.StringPickerListener itemSelectListener;
                                String title;
                                // Cases 1 to 3 fill list, listener and title, then leave the
                                // switch to open the shared picker popup below; cases 4 to 8 act
                                // directly and return.
                                switch (button.type) {
                                    case 1:
                                        list = new ArrayList();
                                        for (EditorElement.ElementLayer next : adapter.topBar.selectedElement.layers) {
                                            // Text layers are listed by their text, other layers
                                            // by name, in layer order, so picker position i
                                            // corresponds to layers index i.
                                            list.add(next.type == 0 ? next.text : next.name);
                                        }
                                        itemSelectListener = new LayerSelectListener(adapter);
                                        title = "Select Layer";
                                        break;
                                    case 2:
                                        list = new ArrayList();
                                        // One entry per loaded font pack, in the order the asset
                                        // directories were listed.
                                        for (EffectCatalog.EffectPack pack : (ArrayList<EffectCatalog.EffectPack>) adapter.topBar.fonts) {
                                            list.add(pack.name);
                                        }
                                        itemSelectListener = new FontSelectListener(adapter, piece);
                                        title = "Select Font";
                                        break;
                                    case 3:
                                        list = new ArrayList();
                                        for (EffectCatalog.EffectPack pack2 : (ArrayList<EffectCatalog.EffectPack>) adapter.topBar.fonts) {
                                            // Only styles of the pack whose uuid equals the
                                            // layer's font are offered; if no pack matches, the
                                            // picker opens with an empty list.
                                            if (adapter.topBar.selectedItem.font.equals(pack2.uuid)) {
                                                for (EffectCatalog.EffectPack.EffectStyle style : pack2.styles) {
                                                    list.add(style.name);
                                                }
                                            }
                                        }
                                        itemSelectListener = new StyleSelectListener(adapter, list, piece);
                                        title = "Select Style";
                                        break;
                                    case 4:
                                        // Tapping the size button again closes
                                        // the bar instead of reopening it.
                                        boolean seekBarShown = ((TopContainerPanel) bar.panelListener).seekBarHolder.getVisibility() == View.VISIBLE;
                                        EditorTopBar bar2 = adapter.topBar;
                                        if (seekBarShown) {
                                            ((TopContainerPanel) bar2.panelListener).hideSeekBar();
                                            return;
                                        }
                                        // font size 0..1200 shown on a 0..100 seek bar
                                        int progress = (int) EditorUtils.mapRange(bar2.selectedItem.fontSize, 0.0f, 1200.0f, 0.0f, 100.0f);
                                        BasePanel.PanelListener panelListener = adapter.topBar.panelListener;
                                        ((TopContainerPanel) panelListener).updateSeekBar(TopButtonHolder.this.button.type, 100, progress);
                                        return;
                                    case 5:
                                        EditorElement.ElementLayer element = bar.selectedItem;
                                        // ColorPicker.show gets mode 0 here, 1 for stroke and 2
                                        // for shadow; this listener is built with the fill color
                                        // read before the picker opens.
                                        ColorPicker.show(view, element, 0, new HexColorListener(adapter, element.color, piece));
                                        return;
                                    case 6:
                                        EditorElement.ElementLayer element2 = bar.selectedItem;
                                        // The stroke listener captures hasStroke, strokeWidth and
                                        // strokeColor as they are before editing, plus this
                                        // holder.
                                        ColorPicker.show(view, element2, 1, new StrokeColorListener(adapter, element2.hasStroke, element2.strokeWidth, element2.strokeColor, piece, TopButtonHolder.this));
                                        return;
                                    case 7:
                                        // The shadow listener is given only the adapter, with none
                                        // of the layer's prior values.
                                        ColorPicker.show(view, bar.selectedItem, 2, new ShadowColorListener(adapter));
                                        return;
                                    case 8:
                                        EditorTopBar bar3 = adapter.topBar;
                                        // The text before editing is read here and passed to
                                        // RenameDialogListener along with the EditText that will
                                        // hold the new text.
                                        String currentText = bar3.selectedItem.text;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(bar3.context);
                                        View inputView = ((LayoutInflater) bar3.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input_box, null);
                                        EditText editText = (EditText) inputView.findViewById(R.id.input_box_text);
                                        editText.setText(currentText);
                                        builder.setView(inputView);
                                        builder.setNegativeButton("Cancel", new NoOpDialogListener());
                                        builder.setPositiveButton("Done", new RenameDialogListener(bar3, editText, currentText));
                                        builder.create().show();
                                        return;
                                    default:
                                        return;
                                }
                                // Shared popup for cases 1 to 3: the picker's adapter is attached
                                // to a vertical list inside string_picker_lay, and the popup spans
                                // the full width at the bottom of the window through
                                // stringPicker.anchorView.
                                StringPicker stringPicker = new StringPicker(view, itemSelectListener, title, list);
                                View pickerView = ((LayoutInflater) stringPicker.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.string_picker_lay, null);
                                ((TextView) pickerView.findViewById(R.id.string_picker_title)).setText(stringPicker.title);
                                RecyclerView recyclerView = (RecyclerView) pickerView.findViewById(R.id.string_picker_recycler);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(stringPicker.context);
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.setAdapter(stringPicker.adapter);
                                stringPicker.adapter.notifyDataSetChanged();
                                // The true argument makes the popup focusable.
                                stringPicker.popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                stringPicker.popupWindow.setElevation(10.0f);
                                stringPicker.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                stringPicker.popupWindow.showAtLocation(stringPicker.anchorView, Gravity.BOTTOM, 0, 0);
                            }
                        }
                    }
                });
            }

            /**
             * Gives the anonymous click listener the enclosing adapter, and through it the
             * EditorTopBar.
             */
            public final TopButtonAdapter outerAdapter() {
                return TopButtonAdapter.this;
            }
        }

        public TopButtonAdapter() {
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TopButtonHolder holder = (TopButtonHolder) viewHolder;
            TopButton topButton = this.buttons.get(position);
            holder.mainText.setVisibility(View.VISIBLE);
            holder.mainText.setText(topButton.value);
            holder.text.setText(topButton.label);
            holder.button = topButton;
            EditorTopBar bar = EditorTopBar.this;
            holder.icon.setVisibility(View.GONE);
            holder.icon.setImageDrawable(bar.context.getDrawable(R.drawable.transparent));
            EditorElement.ElementLayer element = bar.selectedItem;
            if (element != null) {
                String shownText = "";
                // Cases 1 to 3 break out to apply the small text size at the end; cases 4 to 8
                // return early and skip it.
                switch (topButton.type) {
                    case 1:
                        if (element.type == 0) {
                            shownText = element.text;
                        } else {
                            // Non-text layers show the fixed label Shape instead of their name.
                            shownText = "Shape";
                        }
                        holder.mainText.setText(shownText);
                        break;
                    case 2:
                        if (element.type == 0) {
                            // Shows the name of the pack whose uuid matches the layer's font; with
                            // no match, mainText keeps the button's value.
                            Iterator iterator = bar.fonts.iterator();
                            while (true) {
                                if (!iterator.hasNext()) {
                                    break;
                                }
                                EffectCatalog.EffectPack next = (EffectCatalog.EffectPack) iterator.next();
                                if (next.uuid.equals(bar.selectedItem.font)) {
                                    shownText = next.name;
                                    holder.mainText.setText(shownText);
                                    break;
                                }
                            }
                        }
                        break;
                    case 3:
                        if (element.type == 0) {
                            shownText = element.textStyle;
                            holder.mainText.setText(shownText);
                            break;
                        }
                        break;
                    case 4:
                        EditorElement.ElementLayer element2 = bar.selectedItem;
                        if (element2.type == 0) {
                            // Shows the raw font size, not the 0..100 seek position, in the medium
                            // text size.
                            holder.mainText.setText(String.valueOf(element2.fontSize));
                            holder.mainText.setTextSize(0, bar.context.getResources().getDimension(R.dimen.text_size_editing_medium));
                            return;
                        }
                        return;
                    case 5:
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.mainText.setVisibility(View.GONE);
                        // Colors are stored without the leading '#'; Color.parseColor accepts
                        // #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything
                        // else.
                        int color = Color.parseColor(new StringBuilder("#").append(bar.selectedItem.color).toString());
                        holder.icon.setBackgroundColor(color);
                        return;
                    case 6:
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.mainText.setVisibility(View.GONE);
                        EditorElement.ElementLayer element3 = bar.selectedItem;
                        // hasStroke above zero means a stroke is present; zero or below falls to
                        // the border drawable.
                        if (element3.hasStroke > 0) {
                            int strokeColor = Color.parseColor(new StringBuilder("#").append(element3.strokeColor).toString());
                            holder.icon.setBackgroundColor(strokeColor);
                            return;
                        } else {
                            // no stroke: show an empty border
                            holder.icon.setBackground(bar.context.getDrawable(R.drawable.border));
                            return;
                        }
                    case 7:
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.mainText.setVisibility(View.GONE);
                        EditorElement.ElementLayer element4 = bar.selectedItem;
                        // Same rule as the stroke button: hasShadow above zero shows the shadow
                        // color, otherwise the border.
                        if (element4.hasShadow > 0) {
                            int shadowColor = Color.parseColor(new StringBuilder("#").append(element4.shadowColor).toString());
                            holder.icon.setBackgroundColor(shadowColor);
                            return;
                        } else {
                            // no shadow: show an empty border
                            holder.icon.setBackground(bar.context.getDrawable(R.drawable.border));
                            return;
                        }
                    case 8:
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.mainText.setVisibility(View.GONE);
                        // The background is set to transparent so that a color left by a recycled
                        // Color, Stroke or Shadow binding does not show behind the edit icon.
                        holder.icon.setBackgroundColor(ContextCompat.getColor(bar.context, R.color.transparent));
                        holder.icon.setImageDrawable(topButton.icon);
                        return;
                    default:
                        return;
                }
                holder.mainText.setTextSize(0, bar.context.getResources().getDimension(R.dimen.text_size_editing_small));
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TopButtonHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.editor_top_btn_item, viewGroup, false));
        }

        @Override
        public final int getItemCount() {
            return this.buttons.size();
        }

        public final void setItems(List<TopButton> list) {
            // Copies the entries into the adapter's own list, so passing topButtons again later
            // just reloads the same entries; every row then rebinds.
            this.buttons.clear();
            this.buttons.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Enclosing bar, which holders reach through outerAdapter().
         */
        final EditorTopBar topBar = EditorTopBar.this;
    }

    public EditorTopBar(RecyclerView recyclerView, BasePanel.PanelListener panelListener) {
        super(recyclerView, 100, panelListener);
        this.adapter = new TopButtonAdapter();
        ArrayList<EffectCatalog.EffectPack> effectPacks = new ArrayList<>();
        try {
            // Each subdirectory of assets/fonts is one pack described by its meta.vef; an
            // IOException ends the loop, and packs read before it stay in fonts.
            for (String fontDir : this.context.getAssets().list("fonts")) {
                InputStream open = this.context.getAssets().open("fonts" + File.separator + fontDir + File.separator + "meta.vef");

                // The reader, and with it the asset, is closed after each pack, read or not.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open))) {
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        // Lines are joined without their breaks, and JSON needs no line breaks
                        // between tokens.
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine);
                    }
                    effectPacks.add((EffectCatalog.EffectPack) new Gson().fromJson(sb.toString(), EffectCatalog.EffectPack.class));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.fonts = effectPacks;
        this.topButtons = new ArrayList();
        // Add order is the strip's display order; Edit is the only button given an icon, which
        // onBindViewHolder draws for type 8.
        this.topButtons.add(new TopButton(1, "", "Layer"));
        TopButton topButton = new TopButton(8, "", "Edit");
        Context context = this.context;
        topButton.icon = context.getDrawable(R.drawable.edit);
        this.topButtons.add(topButton);
        this.topButtons.add(new TopButton(2, "", "Font"));
        this.topButtons.add(new TopButton(3, "", "Style"));
        // Font size starts with the value "0", which stays on the button until a layer is
        // selected.
        this.topButtons.add(new TopButton(4, "0", "Font size"));
        this.topButtons.add(new TopButton(5, "", "Color"));
        this.topButtons.add(new TopButton(6, "", "Stroke"));
        this.topButtons.add(new TopButton(7, "", "Shadow"));
        ((TopButtonAdapter) this.adapter).setItems(this.topButtons);
        this.layerButtons = new ArrayList();
        this.layerButtons.add(new TopButton(1, "", "Layer"));
        this.layerButtons.add(new TopButton(5, "", "Color"));
        this.layerButtons.add(new TopButton(6, "", "Stroke"));
    }

    /**
     * Records one undoable change for the bound clip as two UndoManager.ExportSettings keyed by
     * its timelineId and trackIndex: bitRate carries the command type, frameRate the layer id, and
     * keyFrameInterval the old or new value. title is filled only when oldText is non-null.
     * Nothing is recorded while no clip is bound.
     */
    public final void applyChange(int commandType, int elementId, int oldValue, int newValue, String oldText, String newText) {
        Clip project = this.project;
        if (project != null) {
            int timelineId = project.timelineId;
            int trackIndex = project.trackIndex;
            UndoManager.ExportSettings exportSettings = new UndoManager.ExportSettings(timelineId, trackIndex);
            exportSettings.bitRate = commandType;
            exportSettings.frameRate = elementId;
            exportSettings.keyFrameInterval = oldValue;
            if (oldText != null) {
                exportSettings.title = oldText;
            }
            UndoManager.ExportSettings exportSettings2 = new UndoManager.ExportSettings(timelineId, trackIndex);
            exportSettings2.bitRate = commandType;
            exportSettings2.frameRate = elementId;
            exportSettings2.keyFrameInterval = newValue;
            if (oldText != null) {
                exportSettings2.title = newText;
            }
            UndoManager batcher = UndoManager.getInstance();
            batcher.addCommand(9, 9, exportSettings, exportSettings2);
            batcher.currentBatch = null;
        }
    }

    @Override
    public final void bindProject(Clip clip) {
        super.bindProject(clip);
        // Only clips on a type 7 track are handled as text pieces; for any other clip the earlier
        // selection is left as it was.
        if (clip != null && clip.track.type == 7) {
            this.selectedElement = ((TextTrack.TextPiece) clip).layers;
            Iterator<EditorElement.ElementLayer> iterator = this.selectedElement.layers.iterator();
            // selectedItem is assigned on every step, so with no text layer it ends on the last
            // layer, and with no layers at all it keeps its previous value.
            while (iterator.hasNext()) {
                this.selectedItem = iterator.next();
                if (this.selectedItem.type == 0) {
                    ((TopButtonAdapter) this.adapter).setItems(this.topButtons);
                    break;
                }
            }
            // Rebinds every button so it shows the newly selected layer's values.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSeekStart() {
        // Must run before onProgress changes the size, or onSeekEnd records the wrong old value.
        this.lastSize = this.selectedItem.fontSize;
    }

    @Override
    public final void onSeekEnd() {
        EditorElement.ElementLayer layer = this.selectedItem;
        // Font-size change from the size saved in onSeekStart to the current one. If the size never
        // moved, old and new are equal.
        applyChange(132, layer.id, this.lastSize, layer.fontSize, null, null);
    }

    @Override
    public final void onProgress(int progress, int buttonType, boolean fromUser) {
        // Only user drags of the Font size bar change the layer: progress 0..100 is mapped onto
        // 0..1200, truncated, and applied to selectedItem through the clip.
        if (!(this.project == null || !fromUser || buttonType != 4)) {
            ((TextTrack.TextPiece) this.project).setFontSize(this.selectedItem, (int) EditorUtils.mapRange(progress, 0.0f, 100.0f, 0.0f, 1200.0f));
            this.adapter.notifyDataSetChanged();
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void refresh() {
        super.refresh();
    }

    @Override
    public final void setup(boolean visible) {
        super.setup(visible);
    }
}
