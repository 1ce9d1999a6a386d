/*
 * Posted 500 ms after tool 2 is clicked, it resets the toolbar's selected tool to 0 and clears
 * highlights.
 */
package app.editor;

public final class ClearSelectionLater implements Runnable {
    public final ToolbarController host;

    public ClearSelectionLater(ToolbarController host){
        this.host = host;
    }

    @Override
    public final void run() {
        host.selectedTool = 0;
        host.buttonAdapter.setSelectedTool(0);
    }
}
