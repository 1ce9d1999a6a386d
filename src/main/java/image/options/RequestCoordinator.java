package image.options;

import com.bumptech.glide.request.Request;

/**
 * Parent of child Requests, asked before a child sets its image or reports a status change.
 */
public interface RequestCoordinator {
    RequestCoordinator getRoot();

    boolean canSetImage(Request request);

    boolean canNotifyStatusChanged(Request request);

    boolean canNotifyCleared(Request request);

    void onRequestSucceeded(Request request);

    void onRequestFailed(Request request);

    boolean isAnyResourceSet();
}
