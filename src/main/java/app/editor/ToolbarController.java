/*
 * Drives the editor's tool strip. ToolbarAdapter shows ToolItems and highlights at most one tool,
 * while selectedTool remembers which tool is open. A click on an enabled button first sends action
 * 0 to VEEditorActivity, then either closes the open tool when it is clicked again or opens the
 * clicked one. Split, Delete and Duplicate highlight briefly and clear through delayed Runnables.
 * Effects, Audio and Speed act without staying selected, and the others stay highlighted.
 * loadTools fills the strip with every tool disabled, and a disabled button ignores clicks.
 */
package app.editor;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.view.LayoutInflater;
import com.velnorel.videoelements.R;
import com.velnorel.videoelements.VEEditorActivity;

import java.util.ArrayList;

public final class ToolbarController {
    public VEEditorActivity editor;
    /**
     * This is the same object as editor, used as the Context for drawables and colors.
     */
    public VEEditorActivity context;
    public ToolbarController.ToolbarAdapter buttonAdapter;
    /**
     * Holds the id of the open tool, or 0 when none is open. It is kept apart from each item's
     * selected flag. The delayed Runnables and several click branches reset both, but
     * setSelectedTool alone changes only the flags.
     */
    public int selectedTool = 0;
    public RecyclerView recyclerView;

    public ToolbarController(VEEditorActivity editor){
        this.editor = editor;
        this.context = editor;
    }

    public final class ToolbarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<ToolbarController.ToolItem> items = new ArrayList<>();

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_btn_item, parent, false);
            return new ToolbarController.ToolbarAdapter.ToolbarViewHolder(view);
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ToolbarController.ToolbarAdapter.ToolbarViewHolder viewHolder = (ToolbarController.ToolbarAdapter.ToolbarViewHolder) holder;
            ToolbarController.ToolItem item = this.items.get(position);
            viewHolder.label.setText(item.label);
            viewHolder.icon.setImageDrawable(context.getDrawable(item.iconRes));
            // Both branches set a tint so a recycled row never keeps the previous item's tint. The
            // same holds for the background below.
            if (item.disabled)
                viewHolder.icon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.disabled_color)));
            else
                viewHolder.icon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
            if (item.selected) {
                viewHolder.itemView.setBackground(context.getDrawable(R.drawable.edit_selected_bg));
            } else {
                viewHolder.itemView.setBackground(context.getDrawable(R.color.trasparent));
            }
            // Saved for the click listener to read at click time.
            viewHolder.item = item;
        }

        /**
         * Clears the list first, so repeated calls do not duplicate entries. The numbers here are
         * the ids the click switch handles. Labels and icons are only displayed.
         */
        public final void loadTools() {
            this.items.clear();
            this.items.add(new ToolItem("Split", 2, R.drawable.cut));
            this.items.add(new ToolItem("Delete", 3, R.drawable.delete));
            this.items.add(new ToolItem("Titles", 100, R.drawable.text_inner));
            this.items.add(new ToolItem("Color", 101, R.drawable.color));
            this.items.add(new ToolItem("Animation", 103, R.drawable.transition));
            this.items.add(new ToolItem("Effects", 104, R.drawable.fx));
            this.items.add(new ToolItem("Transform", 4, R.drawable.transform));
            this.items.add(new ToolItem("Filter", 105, R.drawable.filter));
            this.items.add(new ToolItem("Speed", 108, R.drawable.speedmeter));
            this.items.add(new ToolItem("Audio", 106, R.drawable.audio_wave));
            this.items.add(new ToolItem("Duplicate", 107, R.drawable.duplicate));

            for (ToolbarController.ToolItem item : this.items) {
                item.disabled = true;
            }
            this.notifyDataSetChanged();
        }

        /**
         * Redraws the rows after an undo or redo; the tool list itself follows the selection.
         */
        public final void refresh() {
            this.notifyDataSetChanged();
        }

        /**
         * Marks each item selected when its id equals tool. 0 matches no id from loadTools, so
         * setSelectedTool(0) clears every highlight. selectedTool itself is not touched.
         */
        public final void setSelectedTool(int tool) {
            for (ToolbarController.ToolItem item : this.items) {
                item.selected = tool == item.toolId;
            }
            this.notifyDataSetChanged();
        }

        public final class ToolbarViewHolder extends RecyclerView.ViewHolder {
            public ToolbarController.ToolItem item;
            public ImageView icon;
            public TextView label;

            public ToolbarViewHolder(View itemView) {
                super(itemView);

                this.icon = (ImageView) itemView.findViewById(R.id.editor_btn_item_image);
                this.label = (TextView) itemView.findViewById(R.id.editor_btn_item_text);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        ToolbarController.ToolItem clickedItem = item;
                        // A disabled tool ignores the click before any action is sent.
                        if (clickedItem.disabled) {
                            return;
                        }

                        // Action 0 goes out on every enabled click before the tool's own action,
                        // including when the click closes the open tool.
                        editor.handleToolbarAction(0);

                        // Clicking the open tool again closes it: selectedTool and the highlight
                        // both go to 0, and no tool action follows.
                        if (clickedItem.toolId == selectedTool) {
                            selectedTool = 0;
                            buttonAdapter.setSelectedTool(0);
                           buttonAdapter.notifyDataSetChanged();
                        } else {
                            int tool = clickedItem.toolId;
                            switch (tool) {
                                case 2:
                                    // Split, Delete and Duplicate flash their highlight. A
                                    // Runnable posted on the Handler of the clicking thread clears
                                    // it and resets selectedTool after 500, 200 or 500 ms. Within
                                    // that window selectedTool still holds the id. For example,
                                    // clicking Split twice within 500 ms makes the second click a
                                    // close that sends only action 0.
                                    buttonAdapter.setSelectedTool(2);
                                    (new Handler()).postDelayed(new ClearSelectionLater(ToolbarController.this), 500L);
                                    editor.handleToolbarAction(tool);
                                    break;
                                case 3:
                                    buttonAdapter.setSelectedTool(3);
                                    (new Handler()).postDelayed(new ClearSelectionDelayed(ToolbarController.this), 200L);
                                    editor.handleToolbarAction(tool);
                                    break;
                                // Transform, Titles, Color, Animation and Filter stay highlighted
                                // and become selectedTool below, until they are clicked again or
                                // another tool replaces them.
                                case 4:
                                    buttonAdapter.setSelectedTool(tool);
                                    editor.handleToolbarAction(tool);
                                    break;
                                case 100:
                                    buttonAdapter.setSelectedTool(tool);
                                    editor.handleToolbarAction(tool);
                                    break;
                                case 101:
                                  buttonAdapter.setSelectedTool(tool);
                                   editor.handleToolbarAction(tool);
                                    break;
                                case 103:
                                   buttonAdapter.setSelectedTool(tool);
                                    editor.handleToolbarAction(tool);
                                    break;
                                case 104:
                                    // Effects, Audio and Speed clear the highlight and
                                    // selectedTool, then return before the assignment below, so
                                    // they never count as open.
                                    selectedTool = 0;
                                   buttonAdapter.setSelectedTool(0);
                                    editor.handleToolbarAction(tool);
                                    return;
                                case 105:
                                    buttonAdapter.setSelectedTool(tool);
                                    editor.handleToolbarAction(tool);
                                    break;
                                case 106:
                                    selectedTool = 0;
                                    buttonAdapter.setSelectedTool(0);
                                    editor.handleToolbarAction(tool);
                                    return;
                                case 107:
                                    buttonAdapter.setSelectedTool(107);
                                    (new Handler()).postDelayed(new ClearSelectionTask(ToolbarController.this), 500L);
                                    editor.handleToolbarAction(tool);
                                    break;
                                case 108:
                                    selectedTool = 0;
                                    buttonAdapter.setSelectedTool(0);
                                    editor.handleToolbarAction(tool);
                                    return;
                            }

                            // Reached through break by the remaining cases. An id missing from the
                            // switch also lands here and counts as open, with no tool action and
                            // the previous highlight left in place.
                            selectedTool = clickedItem.toolId;
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds a toolbar button's state. selected and disabled are changed in place by the adapter
     * and read on each bind.
     */
    public static final class ToolItem {
        public boolean selected;
        public boolean disabled = false;
        public int toolId;
        public int iconRes;
        public String label;


        public ToolItem(String label, int toolId, int iconRes) {
            this.toolId = toolId;
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
