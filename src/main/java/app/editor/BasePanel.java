/*
 * Holds the shared state of a RecyclerView-backed editor panel: the list view, its adapter, a
 * mode, a listener and the current Clip. A subclass supplies the adapter. setup attaches it to the
 * list, and bindProject and refresh later redraw or reload it.
 */
package app.editor;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.text.Clip;

public abstract class BasePanel {

    public RecyclerView recyclerView;
    public PanelAdapter adapter;
    public int mode;
    public PanelListener panelListener;
    public Context context;
    public Clip project;

    /**
     * Reads the Context from recyclerView, so the view must not be null. The adapter stays unset
     * here, and a subclass must assign it before setup, bindProject or refresh run.
     */
    public BasePanel(RecyclerView recyclerView, int mode, PanelListener panelListener) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        this.mode = mode;
        this.panelListener = panelListener;
    }

    public void bindProject(Clip project) {
        this.project = project;
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        this.adapter.reload();
    }

    public void setup(boolean isVertical) {
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hooks do nothing by default. onSeekStart and onSeekEnd run when a drag on the top
     * container's seek bar starts and ends.
     */
    public void onSeekStart() {
    }

    public void onShow() {
    }

    public void onSeekEnd() {
    }

    public void onProgress(int progress, int valueId, boolean fromUser) {
    }

    public interface PanelListener {
    }

    public abstract class PanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public void reload() {
        }
    }

}
