/*
 * Sizes the export preview image to the largest rectangle at the project's aspect ratio that fits
 * its holder, centred. It reads the holder's measured size, so it must run after layout. Before
 * layout, or with a ratio that is not positive, it changes nothing.
 */
package app.billing;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.velnorel.videoelements.ExportFragment;

/**
 * Posted on the export screen's root view once it is laid out: fits the preview image into its
 * holder at the project's aspect ratio, centred, the way the editor sizes its preview.
 */
public final class ViewPostRunnable implements Runnable {

    public final ExportFragment fragment;
    public final View root;

    public ViewPostRunnable(ExportFragment fragment, View root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public void run() {
        int holderWidth = fragment.previewHolder.getWidth();
        int holderHeight = fragment.previewHolder.getHeight();
        float aspectRatio = fragment.aspectRatio;
        if (holderWidth <= 0 || holderHeight <= 0 || aspectRatio <= 0) {
            return;
        }
        int width = holderWidth;
        // The width is filled first: a 1080x1200 holder at ratio 16/9 gives an image of 1080x607.
        int height = (int) (holderWidth / aspectRatio);
        // If filling the width makes the image too tall, the height is filled instead: a 1080x600
        // holder at 16/9 gives 1066 wide and 600 high.
        if (height > holderHeight) {
            height = holderHeight;
            width = (int) (holderHeight * aspectRatio);
        }
        // The image's params must be FrameLayout params; any other type makes the cast throw.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.previewImage.getLayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        // setLayoutParams applies the changed size and gravity and triggers a new layout.
        fragment.previewImage.setLayoutParams(params);
    }
}
