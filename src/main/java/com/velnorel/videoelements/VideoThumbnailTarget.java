/*
 * Receives a Glide bitmap load for one My Videos row and shows it in that row's thumbnail view. It
 * keeps no copy on the VideoItem, so every bind starts a new load.
 */
package com.velnorel.videoelements;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class VideoThumbnailTarget extends CustomTarget<Bitmap> {
    public final VEMyVideosActivity.VideoAdapter.VideoItemHolder holder;
    public final VEMyVideosActivity.VideoItem item;

    public VideoThumbnailTarget(VEMyVideosActivity.VideoAdapter.VideoItemHolder holder, VEMyVideosActivity.VideoItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {

    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        this.holder.thumbnail.setImageBitmap(resource);
    }
}
