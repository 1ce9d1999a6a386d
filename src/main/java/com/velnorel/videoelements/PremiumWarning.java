package com.velnorel.videoelements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnorel.videoelements.custom.VEImageButton;

import java.util.ArrayList;
import java.util.List;

import app.editor.AnimatedEffectPanel;
import app.editor.EffectsPanel;
import app.editor.text.Clip;
import app.editor.text.Track;
import app.editor2.EffectCatalog;

/**
 * Finds premium fx and transitions used on clips, shows the banner while any exist, and offers a
 * dialog to upgrade or reset them.
 */
public final class PremiumWarning {

    public interface EditorCallbacks {
    }

    /**
     * Remove all applies this identifier in place of every listed transition and animation.
     */
    private static final String RATE_BETWEEN_CLIP_IDENTIFIER = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";

    /**
     * Rescans every clip on every track and rebuilds items; while locked it returns early, leaving
     * the previous list and banner unchanged.
     */
    public final void rebuildItems() {
        if (locked) {
            return;
        }

        items.clear();

        for (VEElementBase element: tracks) {
            for (Track item: element.items) {
                // Each loop stops at its first match, so one clip yields at most one fx entry and
                // one transition entry.
                for (Clip piece : item.pieces) {
                    for (AnimatedEffectPanel.AnimatedItem effect: (ArrayList<AnimatedEffectPanel.AnimatedItem>) animationDefinitions) {
                        // labelTop is matched against fx preset ids; only entries of type 2 count
                        // as premium.
                        if (effect.effectId.equals(piece.labelTop) && effect.type == 2) {
                            items.add(new PremiumWarning.UsageItem(piece, 2, effect.effectId, effect.title));
                            break;
                        }
                    }

                    for (EffectsPanel.EffectItem effect: (ArrayList<EffectsPanel.EffectItem>) effectDefinitions) {
                        // mediaPathOut is matched against transition preset ids; badgeType 2 marks
                        // a premium one.
                        if (effect.id.equals(piece.mediaPathOut) && effect.badgeType == 2) {
                            items.add(new PremiumWarning.UsageItem(piece, 1, effect.id, effect.name));
                            break;
                        }
                    }
                }
            }
        }

        // The banner is hidden whenever no clip uses a premium item.
        container.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One premium use on a clip; kind selects the label prefix, and kinds outside 1 to 5 keep an
     * empty label.
     */
    public static final class UsageItem {
        public Clip track;
        public int kind;
        public String identifier;
        public String label = "";

        public UsageItem(Clip trackIn, int kindIn, String identifierIn, String labelIn) {
            track = trackIn;
            kind = kindIn;
            identifier = identifierIn;

            switch (kind) {
                case 1:
                    label = "Transition- " + labelIn;
                    break;
                case 2:
                    label = "Fx Effect- " + labelIn;
                    break;
                case 3:
                    label = "Animation- " + labelIn;
                    break;
                case 4:
                    label = "Animation - " + labelIn;
                    break;
                case 5:
                    label = "Filter- " + labelIn;
                    break;
            }
        }
    }

    /**
     * List shown in the dialog; each row shows only the label.
     */
    public final class UsageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<UsageItem> items = new ArrayList<>();

        @Override
        public UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_usage_item, parent, false);
            return new UsageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UsageViewHolder viewHolder = (UsageViewHolder) holder;
            final UsageItem item = items.get(position);
            viewHolder.text.setText(item.label);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class UsageViewHolder extends RecyclerView.ViewHolder {
            public TextView text;

            public UsageViewHolder(View view) {
                super(view);
                text = view.findViewById(R.id.premium_usage_item_text);
            }
        }
    }

    public ArrayList effectDefinitions;
    public ArrayList animationDefinitions;

    /**
     * When true, rebuildItems leaves items and the banner untouched.
     */
    public boolean locked = false;

    public List<VEElementBase> tracks;

    public ArrayList<UsageItem> items = new ArrayList<>();
    public LinearLayout container;
    public Context context;
    public AlertDialog dialog;
    public EditorCallbacks editor;

    /**
     * The banner starts hidden until rebuildItems finds something; tracks must be assigned before
     * rebuildItems is called.
     */
    public PremiumWarning(LinearLayout premiumContainerIn, VEEditorActivity.EditorActivityBridge editorIn) {
        container = premiumContainerIn;
        container.setVisibility(View.GONE);
        context = premiumContainerIn.getContext();
        editor = editorIn;
        container.setOnClickListener(new PremiumUsageClick(this));
        effectDefinitions = EffectCatalog.createTransitionPresets();
        animationDefinitions = EffectCatalog.createFxPresets();
    }

    /**
     * Builds a new dialog on every call; the dialog field holds the latest one, and its buttons
     * dismiss that one.
     */
    public final void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.premium_usage, null);

        RecyclerView recycler = layout.findViewById(R.id.premium_usage_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
        UsageAdapter adapter = new UsageAdapter();
        adapter.items.clear();
        // The adapter holds a copy, so later changes to items are not shown until the dialog is
        // rebuilt.
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
        recycler.setAdapter(adapter);

        VEImageButton close = layout.findViewById(R.id.premium_usage_close);

        Button upgrade = layout.findViewById(R.id.premium_upgrade_btn);
        Button removeAll = layout.findViewById(R.id.premium_usage_remove_all_btn);
        upgrade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                context.startActivity(new Intent(context, VEUpgradeActivity.class));
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        removeAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // editor must be an EditorActivityBridge, which the constructor parameter
                // guarantees.
                TrackEditor trackEditor = ((VEEditorActivity.EditorActivityBridge)editor).activity.trackEditor;

                // Swap every listed premium effect on its clip for the default one
                for (UsageItem usage : items) {
                    // Each clip is looked up again by elementId, and clips no longer found are
                    // skipped.
                    Clip clip = trackEditor.findClipById(usage.track.elementId);
                    if (clip == null) {
                        continue;
                    }
                    switch (usage.kind) {
                        case 1:
                            // The side to reset is chosen by comparing with mediaPathIn;
                            // rebuildItems matched on mediaPathOut, so the usual case passes
                            // false.
                            if (usage.identifier.equals(clip.mediaPathIn)) {
                                clip.applyTransition(RATE_BETWEEN_CLIP_IDENTIFIER, true, false);
                            } else {
                                clip.applyTransition(RATE_BETWEEN_CLIP_IDENTIFIER, false, false);
                            }
                            break;
                        case 2:
                            clip.applyAnimation(RATE_BETWEEN_CLIP_IDENTIFIER, false);
                            break;
                    }
                }

                // Clears the list and hides the banner directly, without a rescan.
                items.clear();
                container.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        builder.setView(layout);
        dialog = builder.create();
        // A transparent window lets the layout's own background shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
