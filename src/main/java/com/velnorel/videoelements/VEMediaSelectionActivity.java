package com.velnorel.videoelements;

import android.os.Bundle;

import actionbar.BaseActivity;

/**
 * Only shows media_browse_selection; this class attaches no listeners and loads no data.
 */
public class VEMediaSelectionActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_browse_selection);
    }
}
