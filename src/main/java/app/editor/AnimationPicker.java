/*
 * Lists the transition choices for one side of a clip, in (mode 0) or out (mode 1), and applies
 * the one that is tapped. The constructor fills AnimationAdapter with that mode's entries; binding
 * highlights the entry that matches the clip's current transition name. A tap sets a default
 * duration, updates the bottom picker's seek bar, calls setTransition and rebinds. The project and
 * panel are shared with AnimationPanel and DurationSliderListener, so all three read and write the
 * same clip fields.
 */
package app.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.BottomPicker;
import app.editor.text.Clip;
import android.view.LayoutInflater;
import util.EditorUtils;
import com.velnorel.videoelements.R;

import java.util.ArrayList;
import java.util.List;

/**
 * mode selects both the item set and which clip fields, transitionIn or transitionOut, are read
 * and written.
 */
public final class AnimationPicker {
    public int mode;
    public Context context;
    public BottomPicker panel;
    public Clip project;
    public AnimationAdapter adapter;

    /**
     * context is taken from the panel, so the panel must already hold a context when the picker is
     * built.
     */
    public AnimationPicker(BottomPicker panel, Clip project, int mode) {
        this.panel = panel;
        this.mode = mode;
        this.context = panel.context;
        this.project = project;
        // The adapter is created before the mode check, so a mode other than 0 or 1 still has an
        // adapter, just with no items.
        AnimationAdapter animationAdapter = this.adapter = new AnimationAdapter();

        ArrayList<AnimationItem> items;
        if (mode != 0) {
            if (mode != 1) {
                return;
            }

            items = new ArrayList<>();
            // Both lists start with the None entry. Its id is the one that every check in this
            // class and its callers treats as "no transition".
            items.add(new AnimationItem("cec7ab1a-68dc-4d99-b990-8b8b85b34185", "None", R.color.black));
            items.add(new AnimationItem("2d2e9835-7e02-4c55-b814-0ae3c42a3b22", "Fade", R.drawable.animation_fade_out));
            items.add(new AnimationItem("068cd760-dffd-4cba-a251-4651d5cce2c1", "Zoom", R.drawable.animation_zoom_out));
            items.add(new AnimationItem("937ba3c1-1da3-436a-840a-d0a28872a7d5", "Slide Right", R.drawable.animation_slideout_right));
            items.add(new AnimationItem("befa8df5-3ccf-4ad9-9219-2171b3fd3ed0", "Slide Left", R.drawable.animation_slideout_left));
            items.add(new AnimationItem("f977f763-fc54-43c3-a5d4-08e374259482", "Slide Top", R.drawable.animation_slideout_top));
            items.add(new AnimationItem("339ef4aa-d0be-44c5-98a7-478cfee6a9ba", "Slide Bottom", R.drawable.animation_slideout_bottom));
        } else {
            items = new ArrayList<>();
            items.add(new AnimationItem("cec7ab1a-68dc-4d99-b990-8b8b85b34185", "None", R.color.black));
            items.add(new AnimationItem("f618c9aa-cd04-4233-9cc9-755d20fc25a6", "Fade", R.drawable.animation_fade));
            items.add(new AnimationItem("0c373a59-f119-41d7-8799-83d344d7a1cf", "Zoom", R.drawable.animation_zoom_in));
            items.add(new AnimationItem("9092e11b-9df8-4d77-883e-8e483116cc02", "Slide Left", R.drawable.animation_slidein_left));
            items.add(new AnimationItem("e5c9b911-267d-41ea-a701-bbc9e87acd33", "Slide Right", R.drawable.animation_slidein_right));
            items.add(new AnimationItem("de24bac1-1748-4553-b57c-40ae823ace3b", "Slide Top", R.drawable.animation_slidein_top));
            items.add(new AnimationItem("3f1746f5-0bfc-409e-bebc-82db19f95245", "Slide Bottom", R.drawable.animation_slidein_bottom));
        }

        // setItems copies the list into the adapter and notifies it.
        animationAdapter.setItems(items);
    }

    public final class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<AnimationItem> items = new ArrayList<>();

        final AnimationPicker picker() {
            return AnimationPicker.this;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.animated_adapter_item, parent, false);
            return new AnimationAdapter.AnimationViewHolder(itemView);
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AnimationAdapter.AnimationViewHolder holder = (AnimationAdapter.AnimationViewHolder) viewHolder;
            AnimationPicker.AnimationItem item = this.items.get(position);
            holder.title.setText(item.title);
            // Width is derived from the layout height at a 1.6 ratio, so a 100 px height gives a
            // 160 px width. The layout must therefore give the image a fixed pixel height.
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            int height = params.height;
            holder.image.getLayoutParams().width = (int) ((float) height * 1.6F);
            View itemView;
            Resources resources;
            Drawable background;
            // An entry is highlighted only when its id equals the clip's current name for this
            // mode and that name is not None. For any other mode the background is left unchanged.
            if (AnimationPicker.this.mode == 0) {
                if (AnimationPicker.this.project.transitionInName.equals(item.id) && !AnimationPicker.this.project.transitionInName.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                    itemView = holder.itemView;
                    resources = AnimationPicker.this.context.getResources();
                    background = resources.getDrawable(R.drawable.semitrans_black);
                    itemView.setBackground(background);
                } else {
                    itemView = holder.itemView;
                    resources = AnimationPicker.this.context.getResources();
                    background = resources.getDrawable(R.drawable.media_browser_item_bg);
                    itemView.setBackground(background);
                }
            } else if (AnimationPicker.this.mode == 1) {
                if (AnimationPicker.this.project.transitionOutName.equals(item.id) && !AnimationPicker.this.project.transitionOutName.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                    itemView = holder.itemView;
                    resources = AnimationPicker.this.context.getResources();
                    background = resources.getDrawable(R.drawable.semitrans_black);
                    itemView.setBackground(background);
                } else {
                    itemView = holder.itemView;
                    resources = AnimationPicker.this.context.getResources();
                    background = resources.getDrawable(R.drawable.media_browser_item_bg);
                    itemView.setBackground(background);
                }
            }

            ImageView premiumIcon;
            int visibility;
            // The constructor always sets badge to 1, so the premium icon is visible only if badge
            // is later set to 2.
            if (item.badge == 2) {
                premiumIcon = holder.premiumIcon;
                visibility = View.VISIBLE;
            } else {
                premiumIcon = holder.premiumIcon;
                visibility = View.GONE;
            }

            premiumIcon.setVisibility(visibility);
            ImageView image = holder.image;
            Drawable icon = AnimationPicker.this.context.getDrawable(item.iconRes);

            image.setImageDrawable(icon);
            // The click handler reads the item from the holder, so it is stored on every bind.
            holder.item = item;

        }

        /**
         * Copies the list's contents, so later changes to the caller's list do not reach the
         * adapter.
         */
        public final void setItems(List<AnimationItem> list) {
            this.items.clear();
            this.items.addAll(list);
            this.notifyDataSetChanged();
        }

        public final class AnimationViewHolder extends RecyclerView.ViewHolder {
            public AnimationPicker.AnimationItem item;
            public ImageView image;
            public TextView title;
            public ImageView premiumIcon;

            final AnimationAdapter adapter() {
                return AnimationAdapter.this;
            }

            public AnimationViewHolder(View view) {
                super(view);
                this.image = (ImageView) this.itemView.findViewById(R.id.animated_adapter_item_image);
                this.title = (TextView) this.itemView.findViewById(R.id.animated_adapter_item_title);
                this.premiumIcon = (ImageView) this.itemView.findViewById(R.id.animated_adapter_item_premium);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        BottomPicker bottomPicker;
                        // Choosing None disables the seek bar and clears its label. Any other
                        // choice first resets the duration to 1,000,000 and then shows it, for
                        // example "1.0 s".
                        if (AnimationViewHolder.this.item.id.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                            AnimationPicker.this.panel.updateSeekState(false, 0, false, "");
                        } else {
                            AnimationPicker current = AnimationPicker.this;
                            int currentMode = current.mode;
                            if (currentMode == 0) {
                                // setDuration runs before the length is read back, so the seek bar
                                // shows the new default rather than the old length.
                                current.project.setDuration(currentMode, 1000000);
                                int progress = (int) EditorUtils.mapRange(AnimationPicker.this.project.transitionInLength, 0.0F, 3E06F, 0.0F, 100.0F);
                                bottomPicker = AnimationPicker.this.panel;
                                long length = AnimationPicker.this.project.transitionInLength;

                                bottomPicker.updateSeekState(true, progress, true, new StringBuilder().append(String.valueOf(length / 1E06F)).append(" s").toString());
                            } else if (currentMode == 1) {
                                current.project.setDuration(currentMode, 1000000);
                                int progress = (int) EditorUtils.mapRange(AnimationPicker.this.project.transitionOutLength, 0.0F, 3E06F, 0.0F, 100.0F);
                                bottomPicker = AnimationPicker.this.panel;
                                long length = AnimationPicker.this.project.transitionOutLength;

                                bottomPicker.updateSeekState(true, progress, true, new StringBuilder().append(String.valueOf(length / 1E06F)).append(" s").toString());
                            }
                        }

                        AnimationViewHolder holder = AnimationViewHolder.this;
                        AnimationAdapter animationAdapter = holder.adapter();
                        AnimationPicker picker = animationAdapter.picker();
                        Clip project = picker.project;
                        String itemId = holder.item.id;
                        // The transition is set only after the duration, for None as well as for
                        // real entries.
                        project.setTransition(picker.mode, itemId, true);
                        // A full rebind is needed because the previously highlighted entry also
                        // has to lose its background.
                        AnimationAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * badge defaults to 1, which keeps the premium icon hidden.
     */
    public static final class AnimationItem {
        public int iconRes;
        public int badge;
        public String id;
        public String title;

        public AnimationItem(String id, String title, int iconRes) {
            this.id = id;
            this.title = title;
            this.badge = 1;
            this.iconRes = iconRes;
        }
    }
}
