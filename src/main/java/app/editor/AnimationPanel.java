/*
 * Shows two animation categories, In and Out, and on a tap opens the matching transition picker in
 * the editor's bottom sheet. bindProject rebuilds the entries in pendingItems and copies them into
 * the CategoryAdapter; refresh and onShow copy that same staging list again and restyle the top
 * container. A tap on a row takes one of two paths, chosen by the adapter's selectedIndex. At 1 it
 * marks the row selected and applies a transition directly. Otherwise it builds an AnimationPicker
 * for the row's mode, wires its list and DurationSliderListener, restores the seek bar, shows it
 * and clicks the container's close button.
 */
package app.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BottomPicker;
import app.editor.text.Clip;
import util.EditorUtils;
import com.velnorel.videoelements.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnimationPanel extends BasePanel {
    /**
     * Raw staging list holding the CategoryItem entries that bindProject builds. The adapter shows
     * a copy of it, so changes here appear only after refresh, onShow or bindProject copy it
     * again.
     */
    public ArrayList pendingItems = new ArrayList();

    /**
     * Calls the base refresh first and then does the same resync as onShow: replace the rows,
     * reset the selection, clear singleSelect and set the close icon.
     */
    @Override
    public final void refresh() {
        super.refresh();
        AnimationPanel.CategoryAdapter categoryAdapter = (AnimationPanel.CategoryAdapter) this.adapter;
        ArrayList pending = this.pendingItems;

        // clear then addAll replaces the rows rather than appending to them. Resetting
        // selectedIndex to 0 sends later taps down the picker branch of the click handler.
        categoryAdapter.items.clear();
        categoryAdapter.items.addAll(pending);
        categoryAdapter.selectedIndex = 0;
        categoryAdapter.notifyDataSetChanged();

        // panelListener must be a TopContainerPanel; any other listener type makes this cast throw
        // ClassCastException.
        TopContainerPanel top = (TopContainerPanel) this.panelListener;
        top.singleSelect = false;

        ImageView close = top.closeButton;
        Drawable img = top.activity.getDrawable(R.drawable.close);

        close.setImageDrawable(img);
    }

    /**
     * Unlike refresh, this does not call the base implementation before resyncing the rows.
     */
    @Override
    public final void onShow() {
        AnimationPanel.CategoryAdapter categoryAdapter = (AnimationPanel.CategoryAdapter) this.adapter;
        ArrayList pending = this.pendingItems;

        categoryAdapter.items.clear();
        categoryAdapter.items.addAll(pending);
        categoryAdapter.selectedIndex = 0;
        categoryAdapter.notifyDataSetChanged();

        TopContainerPanel top = (TopContainerPanel) this.panelListener;
        top.singleSelect = false;

        ImageView close = top.closeButton;
        Drawable img = top.activity.getDrawable(R.drawable.close);

        close.setImageDrawable(img);
    }

    /**
     * The base bind always runs first; a null project then returns early, leaving both the staging
     * list and the adapter rows as they were.
     */
    @Override
    public final void bindProject(Clip project) {
        super.bindProject(project);
        if (project == null) return;

        // Cleared first so that binding again does not duplicate the two entries.
        this.pendingItems.clear();

        // These ids must match the case labels in the row click handler: the In id maps to picker
        // mode 0 and the Out id to mode 1. Any id without a case throws IllegalStateException when
        // tapped.
        AnimationPanel.CategoryItem inItem = new AnimationPanel.CategoryItem("8b368e2b-2851-4a2f-94d4-68fd6d482602", "In animations", R.drawable.in_animation);
        this.pendingItems.add(inItem);

        AnimationPanel.CategoryItem outItem = new AnimationPanel.CategoryItem("a5746267-141a-47e7-ab30-ba749cd36779", "Out animations", R.drawable.out_animation);
        this.pendingItems.add(outItem);

        AnimationPanel.CategoryAdapter categoryAdapter = (AnimationPanel.CategoryAdapter) this.adapter;
        ArrayList pending = this.pendingItems;
        categoryAdapter.items.clear();
        categoryAdapter.items.addAll(pending);
        categoryAdapter.selectedIndex = 0;
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * The constructor stores a CategoryAdapter as the adapter, and every other method casts
     * adapter back to that type. Assigning any other adapter type breaks those casts.
     */
    public AnimationPanel(RecyclerView recyclerView, BasePanel.PanelListener listener) {
        super(recyclerView, 103, listener);
        this.adapter = new AnimationPanel.CategoryAdapter();
    }

    /**
     * selected drives the row background. extra is copied into the view holder and becomes the
     * first argument to setTransition in the direct-apply branch; the constructor always sets it
     * to 0.
     */
    public static final class CategoryItem {
        public int iconRes;
        public String title;
        public String id;
        public boolean selected;
        public int extra;

        public CategoryItem(String id, String title, int iconRes) {
            this.selected = false;
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
            this.extra = 0;
        }
    }

    /**
     * Holds the rows shown for the panel. selectedIndex decides what a tap does: 1 applies a
     * transition directly, any other value opens a picker.
     */
    public final class CategoryAdapter extends BasePanel.PanelAdapter {
        public int selectedIndex = 0;
        public ArrayList<AnimationPanel.CategoryItem> items = new ArrayList<>();

        final AnimationPanel panel() {
            return AnimationPanel.this;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row view
            // itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_editing_item, parent, false);
            return new CategoryAdapter.CategoryViewHolder(itemView);
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CategoryAdapter.CategoryViewHolder holder = (CategoryAdapter.CategoryViewHolder) viewHolder;
            AnimationPanel.CategoryItem item = this.items.get(position);

            holder.icon.setImageDrawable(AnimationPanel.this.context.getDrawable(item.iconRes));
            holder.label.setText(item.title);

            // id and extra are copied onto the holder because the click listener reads them from
            // the holder, not from the items list.
            holder.id = item.id;
            holder.extra = item.extra;

            View itemView;
            // A selected item gets the highlight background; every other item gets the transparent
            // one, so a recycled view never keeps a stale highlight.
            if (item.selected) {
                itemView = holder.itemView;
                Drawable selectedBackground = AnimationPanel.this.context.getDrawable(R.drawable.edit_selected_bg);
                itemView.setBackground(selectedBackground);
            } else {
                itemView = holder.itemView;
                Drawable plainBackground = AnimationPanel.this.context.getDrawable(R.drawable.transparent);

                itemView.setBackground(plainBackground);
            }

        }

        /**
         * Clears every selected flag but does not notify the adapter, so the caller must trigger a
         * rebind to update the backgrounds.
         */
        @Override
        public final void reload() {
            Iterator<AnimationPanel.CategoryItem> iterator = this.items.iterator();

            while (iterator.hasNext()) {
                iterator.next().selected = false;
            }

        }

        public final class CategoryViewHolder extends RecyclerView.ViewHolder {
            public String id;
            public int extra;
            public TextView label;
            public ImageView icon;

            final CategoryAdapter adapter() {
                return CategoryAdapter.this;
            }

            public CategoryViewHolder(View view) {
                super(view);
                this.icon = (ImageView) this.itemView.findViewById(R.id.linear_editing_item_image);
                this.label = (TextView) this.itemView.findViewById(R.id.linear_editing_item_text);
                ImageView premiumImage = (ImageView) this.itemView.findViewById(R.id.linear_editing_item_premium_img);
                // One listener is set per holder when it is created; it reads the holder's current
                // id and extra, which onBindViewHolder refreshes on every bind.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        CategoryViewHolder holder = CategoryViewHolder.this;
                        AnimationPanel.CategoryAdapter categoryAdapter = holder.adapter();

                        // Direct-apply branch. It does nothing while the panel has no project.
                        if (categoryAdapter.selectedIndex == 1) {
                            String itemId = holder.id;
                            int itemExtra = holder.extra;
                            if (categoryAdapter.panel().project != null) {
                                for (AnimationPanel.CategoryItem item : categoryAdapter.items) {
                                    // Every item whose id equals the tapped id is selected, except
                                    // the None id, which is never highlighted; all other items are
                                    // cleared.
                                    if (item.id.equals(itemId) && !itemId.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                                        item.selected = true;
                                        continue;
                                    }

                                    item.selected = false;
                                }

                                // The transition is applied even when the None id was tapped,
                                // although that row stays unhighlighted.
                                categoryAdapter.panel().project.setTransition(itemExtra, itemId, true);
                                categoryAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // mode starts at 2 for the third known id. AnimationPicker fills no
                            // items for mode 2, so that picker opens with an empty list.
                            String itemId = holder.id;
                            int mode = 2;
                            switch (itemId) {
                                case "a5746267-141a-47e7-ab30-ba749cd36779":
                                    mode = 1;
                                    break;
                                case "8b368e2b-2851-4a2f-94d4-68fd6d482602":
                                    mode = 0;
                                    break;
                                case "033c6abf-d6a8-4e52-ae72-ac0e1fb316e4":
                                    break;
                                // Any id other than the three listed stops the click with
                                // IllegalStateException before a picker is built.
                                default:
                                    throw new IllegalStateException("Unexpected value: " + itemId);
                            }

                            BasePanel basePanel = categoryAdapter.panel();
                            BottomPicker bottomPicker = ((TopContainerPanel) basePanel.panelListener).editor.bottomPicker;
                            Clip project = basePanel.project;
                            // The picker shares this panel's project and the editor's
                            // BottomPicker, so its clicks and the slider change the same clip.
                            AnimationPicker picker = new AnimationPicker(bottomPicker, project, mode);
                            // Inflated with a null parent because showView below places the view
                            // into the bottom picker.
                            View pickerView = ((LayoutInflater) picker.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.text_picker_lay, null);
                            RecyclerView recycler = (RecyclerView) pickerView.findViewById(R.id.text_picker_recycler);
                            LinearLayoutManager manager = new LinearLayoutManager(picker.context);
                            // The transition choices scroll horizontally.
                            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            recycler.setLayoutManager(manager);
                            recycler.setAdapter(picker.adapter);
                            // Without this listener, slider moves would not reach the clip's
                            // transition duration.
                            picker.panel.listener = new DurationSliderListener(picker);

                            // Restore the seek bar from the current transition length
                            int pickerMode = picker.mode;
                            int progress;
                            BottomPicker target;
                            long length;
                            // The seek bar is restored only when the current transition is not
                            // None; otherwise it is left as it was. The label is length / 1E06F
                            // plus " s", so a length of 1,500,000 shows "1.5 s".
                            if (pickerMode == 0) {
                                if (!picker.project.transitionInName.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                                    progress = (int) EditorUtils.mapRange(picker.project.transitionInLength, 0.0F, 3E06F, 0.0F, 100.0F);
                                    target = picker.panel;
                                    length = picker.project.transitionInLength;
                                    target.updateSeekState(true, progress, true,
                                            new StringBuilder().append(String.valueOf(length / 1E06F)).append(" s").toString());
                                }
                            } else if (pickerMode == 1 && !picker.project.transitionOutName.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                                progress = (int) EditorUtils.mapRange(picker.project.transitionOutLength, 0.0F, 3E06F, 0.0F, 100.0F);
                                target = picker.panel;
                                length = picker.project.transitionOutLength;
                                target.updateSeekState(true, progress, true,
                                        new StringBuilder().append(String.valueOf(length / 1E06F)).append(" s").toString());
                            }

                            // The picker view is shown first and then the close button is clicked
                            // programmatically.
                            picker.panel.showView(pickerView);
                            ((TopContainerPanel) categoryAdapter.panel().panelListener).closeButton.performClick();
                        }

                    }
                });
            }
        }
    }
}
