/*
 * Receives a Glide bitmap load for one grid cell of the media import list. It shows the bitmap in
 * that holder's thumbnail view and stores it on the media item, so later binds of the same item
 * skip the load.
 */
package com.velnorel.videoelements;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class MediaThumbnailTarget extends CustomTarget<Bitmap> {
    public final VEMediaImportActivity.MediaAdapter.HorizontalItemHolder holder;
    public final VEMediaImportActivity.MediaItem item;

    public MediaThumbnailTarget(VEMediaImportActivity.MediaAdapter.HorizontalItemHolder holder, VEMediaImportActivity.MediaItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {

    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        this.holder.thumbnail.setImageBitmap(resource);
        // Cached on the item rather than the holder, so onBindViewHolder can reuse it after the
        // view is recycled.
        item.thumbnail = resource;
    }
}
