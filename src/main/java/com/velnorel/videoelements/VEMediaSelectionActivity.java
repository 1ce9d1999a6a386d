/*
 * Shows the media_browse_selection layout and adds no behaviour of its own.
 */
package com.velnorel.videoelements;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class VEMediaSelectionActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_browse_selection);
    }
}
