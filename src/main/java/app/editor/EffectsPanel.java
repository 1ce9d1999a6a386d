/*
 * Builds the transition picker: a list of presets grouped into five categories with dividers, plus
 * a category header strip that jumps the list to a group. The constructor fills both adapters from
 * EffectCatalog. Binding highlights the preset whose id matches the Clip's in or out key, chosen
 * by isEffectIn. Clicking a preset sets a transition duration on the Clip, passes it to the
 * BottomPicker as progress and a label, and swaps the effect through the TransitionTarget. It then
 * redraws the waveform and, unless skipped, the preview. Both adapters share this panel's context,
 * project and listener, and whoever shows them must assign each adapter's recyclerView before a
 * header is clicked.
 */
package app.editor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BottomPicker;
import util.EditorUtils;
import app.editor.text.Clip;
import app.editor2.EffectCatalog;
import android.view.LayoutInflater;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.velnorel.videoelements.TransitionTarget;
import com.velnorel.videoelements.R;
import com.velnorel.videoelements.TrackEditor;
import com.velnorel.videoelements.VEEditorActivity.EditorListener;

import java.util.ArrayList;
import java.util.UUID;

public final class EffectsPanel {

    public EffectAdapter effectAdapter;
    public CategoryAdapter categoryAdapter;
    public BottomPicker playbackHost;
    /**
     * Selects which side of the Clip this panel edits: true reads mediaPathIn and
     * transitionInDuration, false the matching Out fields.
     */
    public boolean isEffectIn = false;
    public Context context;
    public EffectsPanel.EffectSelectionListener listener;
    public Clip project;

    /**
     * listener must be a TransitionTarget that also implements EffectSelectionListener; clicks cast
     * it back to TransitionTarget.
     */
    public EffectsPanel(BottomPicker playbackHost, Clip project, boolean isEffectIn, TransitionTarget listener) {
        this.playbackHost = playbackHost;
        this.listener = listener;
        this.context = playbackHost.context;
        this.project = project;
        this.isEffectIn = isEffectIn;

        this.effectAdapter = new EffectAdapter();
        // The first preset is added once on its own at the top and again inside its group by the
        // loop below. If its category is 0 to 4, it appears twice. An empty catalog would throw on
        // get(0).
        ArrayList<EffectsPanel.EffectItem> presets = EffectCatalog.createTransitionPresets();
        effectAdapter.items.add(presets.get(0));
        effectAdapter.notifyDataSetChanged();
        // the presets of each category, each group followed by a divider
        for (int category = 0; category < 5; category++) {
            for (EffectsPanel.EffectItem effect : presets) {
                if (effect.category == category) {
                    effectAdapter.items.add(effect);
                    effectAdapter.notifyDataSetChanged();
                }
            }
            // A divider is added even when a category has no presets. The list therefore holds 1 +
            // matching presets + 5 items and always ends with a divider.
            effectAdapter.items.add(new EffectsPanel.EffectItem());
            effectAdapter.notifyDataSetChanged();
        }

        this.categoryAdapter = new EffectsPanel.CategoryAdapter();
        // Header positions equal the category numbers 0 to 4, which selectCategory relies on when
        // it scrolls the strip to position category.
        categoryAdapter.categories.add(0);
        categoryAdapter.categories.add(1);
        categoryAdapter.categories.add(2);
        categoryAdapter.categories.add(3);
        categoryAdapter.categories.add(4);
    }

    public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<Integer> categories = new ArrayList<>();
        public RecyclerView recyclerView;
        /**
         * -1 means no header is highlighted. This is the starting state until a header is clicked.
         */
        public int selectedCategory = -1;

        @Override
        public final int getItemCount() {
            return categories.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_header_item, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            int category = categories.get(position);
            // A value outside 0 to 4 falls through the switch and shows an empty label.
            String cat_name = "";
            switch (category){
                case 0: cat_name = "Basic"; break;
                case 1: cat_name = "Slides"; break;
                case 2: cat_name = "Special"; break;
                case 3: cat_name = "Glitch"; break;
                case 4: cat_name = "3D"; break;
            }

            // The comparison uses the category value, not the position. The two coincide because
            // categories holds 0 to 4 in order.
            if(selectedCategory == category) {
                viewHolder.label.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.header_picker_on)));
            }
            else viewHolder.label.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.header_picker_off)));
            viewHolder.label.setText(cat_name);
            // Stored for the click listener, which is created once per holder and reads this field
            // at click time, so a recycled holder acts on the row it now shows.
            viewHolder.category = category;
        }

        public final class CategoryViewHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public int category;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.picker_header_item_txt);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCategory(category);
                        // scroll the effect list to the first preset of the chosen category
                        for (EffectItem effect : effectAdapter.items) {
                            if (effect.category == category) {
                                // This needs effectAdapter.recyclerView to be assigned and to use
                                // a LinearLayoutManager, or the cast fails. The target row lands
                                // 20 pixels from the start edge.
                                LinearLayoutManager layoutManager = (LinearLayoutManager)effectAdapter.recyclerView.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(effectAdapter.items.indexOf(effect), 20);
                                break;
                            }
                        }
                    }
                });
            }
        }

        /**
         * Reselecting the current category does nothing. A negative value clears the highlight
         * without scrolling the strip. Any change redraws every header so the old tint is removed.
         */
        public final void selectCategory(int category) {
            if (selectedCategory != category) {
                selectedCategory = category;
                if (category >= 0) {
                    this.recyclerView.smoothScrollToPosition(category);
                }

               this.notifyDataSetChanged();
            }
        }

    }

    public final class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<EffectItem> items = new ArrayList<>();
        public RecyclerView recyclerView;
        public final EffectsPanel panel = EffectsPanel.this;

        @Override
        public final int getItemViewType(int position) {
            // isHeader doubles as the view type: 1 for dividers, 0 for presets.
            return items.get(position).isHeader;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           View view;
           RecyclerView.ViewHolder viewHolder;
            // Type 1 gets the divider layout. Every other value gets a preset row with image,
            // title and badge.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider, parent, false);
                viewHolder = new DividerViewHolder(view);
            }
            else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.animated_adapter_item, parent, false);
                viewHolder = new EffectViewHolder(view);
            }
            return viewHolder;

        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EffectItem item = items.get(position);
            // Dividers have no views to fill, and their holder is not an EffectViewHolder, so
            // returning here also avoids a bad cast.
            if (item.isHeader == 1) {
                return;
            }

            EffectViewHolder viewHolder = (EffectViewHolder) holder;
            viewHolder.titleView.setText(item.name);
            // The width is 1.6 times the layout height. For example, a 100 px tall thumbnail
            // becomes 160 px wide.
            viewHolder.thumbnail.getLayoutParams().width = (int) (viewHolder.thumbnail.getLayoutParams().height * 1.6f);
            // The key comes from the side this panel edits and must not be null, since equals is
            // called on it.
            String selectedKey = isEffectIn ? project.mediaPathIn : project.mediaPathOut;
            // Only the matching preset gets the dark background, except the fixed id, which never
            // does. Every other row is reset to the normal background so recycled rows drop an old
            // highlight.
            if(selectedKey.equals(item.id) && !selectedKey.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")){
                viewHolder.itemView.setBackground(EffectsPanel.this.context.getResources().getDrawable(R.drawable.semitrans_black));
            }
            else{
                viewHolder.itemView.setBackground(EffectsPanel.this.context.getResources().getDrawable(R.drawable.media_browser_item_bg));
            }

            // badgeType 2 shows the premium badge. Any other value hides it, which also clears the
            // badge on recycled rows.
            if (item.badgeType == 2)
                viewHolder.premiumBadge.setVisibility(View.VISIBLE);
            else
                viewHolder.premiumBadge.setVisibility(View.GONE);

            // The fixed id sets its icon directly as a drawable. Every other preset goes through
            // Glide.
            if(item.id.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")){
                viewHolder.thumbnail.setImageDrawable(context.getDrawable(item.iconRes));
            }
            else {
                // load the preview as a GIF, signed with the app version and the night mode
                Glide.with(context).asGif().load(item.iconRes).into(viewHolder.thumbnail);
            }

            // Saved so the click listener acts on the row's current item after recycling.
            viewHolder.item = item;
        }

        public final class EffectViewHolder extends RecyclerView.ViewHolder {
            public ImageView premiumBadge;
            public EffectItem item;
            public ImageView thumbnail;
            public TextView titleView;

            public EffectViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView)itemView.findViewById(R.id.animated_adapter_item_image);
                titleView = (TextView)itemView.findViewById(R.id.animated_adapter_item_title);
                premiumBadge = (ImageView)itemView.findViewById(R.id.animated_adapter_item_premium);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The fixed id calls updateSeekState with false, 0 and an empty label, and
                        // sets no duration. The swap below still runs with that id.
                        if(item.id.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")){
                            playbackHost.updateSeekState(false, 0, false, "");
                        }
                        else {
                            if(isEffectIn){
                                // The chosen side's duration is reset to 500000, then the stored
                                // value is mapped from 0 to 3000000 onto 0 to 100. The label
                                // divides by 1000000, so a stored 500000 reads "0.5 s". The value
                                // read back is whatever setTransitionDuration kept.
                                project.setTransitionDuration(500000, true);
                                int progress = (int) EditorUtils.mapRange(project.transitionInDuration, 0.0f, 3000000.0f, 0.0f, 100.0f);
                                playbackHost.updateSeekState(true, progress, true, (project.transitionInDuration / 1000000.0f) + " s");
                            }
                            else{
                                project.setTransitionDuration(500000, false);
                                int progress = (int) EditorUtils.mapRange(project.transitionOutDuration, 0.0f, 3000000.0f, 0.0f, 100.0f);
                                playbackHost.updateSeekState(true, progress, true, (project.transitionOutDuration / 1000000.0f) + " s");
                            }
                        }

                        // This cast holds only because the constructor took a TransitionTarget.
                        TransitionTarget handler = (TransitionTarget) listener;
                        // Applies the preset through the target's surface with its flag, then
                        // invalidates the track editor's waveView so it redraws.
                        handler.surface.swapWith(item.id, handler.flag, true);
                        handler.source.trackEditor.waveView.invalidate();
                        TrackEditor trackEditor = handler.source.trackEditor;
                        // editorCallback must be an EditorListener, or the cast throws. The
                        // preview refresh is skipped while the activity's skipPreview flag is set.
                        if (!((EditorListener) trackEditor.editorCallback).activity.skipPreview) {
                            ((EditorListener) trackEditor.editorCallback).activity.previewController.refresh();
                        }
                        // Rebinds every row so the highlight follows whatever key the Clip now
                        // holds.
                        effectAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        public final class DividerViewHolder extends RecyclerView.ViewHolder {
            public DividerViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * One list row: a preset, or a divider from the no-argument constructor. The divider has
     * category -1 so header clicks never scroll to it, and isHeader 1 so it gets the divider view
     * type.
     */
    public static final class EffectItem {
        public int category;
        public int isHeader;
        public String name;
        public String id;
        public int badgeType;
        public int iconRes;

        // divider entry placed after each category
        public EffectItem(){
            category = -1;
            isHeader = 1;
        }

        /**
         * isHeader 0 selects the preset view type. id is later compared against the Clip's key and
         * the fixed id, so it should not be null.
         */
        public EffectItem(String id, String name, int badgeType, int iconRes, int category) {
            isHeader = 0;
            this.id = id;
            this.name = name;
            this.badgeType = badgeType;
            this.iconRes = iconRes;
            this.category = category;
        }

    }

    public interface EffectSelectionListener {
    }

}
