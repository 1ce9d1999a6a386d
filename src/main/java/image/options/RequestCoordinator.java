package image.options;

/**
 * Parent of Row requests, asked before a child sets its image or reports a status change.
 */
public interface RequestCoordinator {
    RequestCoordinator getRoot();

    boolean canSetImage(Row request);

    boolean canNotifyStatusChanged(Row request);

    boolean canNotifyCleared(Row request);

    void onRequestSucceeded(Row request);

    void onRequestFailed(Row request);

    boolean isAnyResourceSet();
}
