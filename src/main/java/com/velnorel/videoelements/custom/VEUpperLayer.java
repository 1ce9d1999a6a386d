/*
 * A FrameLayout for the top layer that adds nothing beyond the inflation constructor.
 */
package com.velnorel.videoelements.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 最上层布局
 */
public class VEUpperLayer extends FrameLayout {

    public VEUpperLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
