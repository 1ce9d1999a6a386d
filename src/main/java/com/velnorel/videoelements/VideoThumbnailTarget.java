package com.velnorel.videoelements;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import target.LoadTarget;

/**
 * Shows the loaded bitmap in the holder only. Unlike MediaThumbnailTarget, it does not cache the
 * bitmap on the item.
 */
public final class VideoThumbnailTarget extends LoadTarget<Bitmap> {
    public final VEMyVideosActivity.VideoAdapter.VideoItemHolder holder;
    public final VEMyVideosActivity.VideoItem item;

    public VideoThumbnailTarget(VEMyVideosActivity.VideoAdapter.VideoItemHolder holder, VEMyVideosActivity.VideoItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onCleared(Drawable drawable) {

    }

    @Override
    public void onReady(Object resource) {
        Bitmap bitmap = (Bitmap) resource;
        this.holder.thumbnail.setImageBitmap(bitmap);
    }
}
