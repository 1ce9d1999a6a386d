/*
 * Turns bitrate seek bar movement into a bitrate for the export screen. On each progress change it
 * finds the quality option for the fragment's selected height, stores the bitrate, updates the
 * label and refreshes the size estimate.
 */
package com.velnorel.videoelements;

import android.widget.SeekBar;

import util.EditorUtils;

public final class BitrateSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final ExportFragment fragment;

    public BitrateSeekListener(ExportFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the option whose height equals selectedHeight is used; if none matches, nothing
        // changes.
        for (ExportFragment.QualityOption option : fragment.qualityAdapter.qualities) {
            if (option.height == fragment.selectedHeight) {
                // The seek range 0..getMax() is passed to mapRange together with the option's min
                // and max bitrate. The label divides by 1000, so 4000 shows as 4.0 Mbps.
                fragment.bitrate = (int) EditorUtils.mapRange(progress, 0f, fragment.bitrateSeek.getMax(), option.minBitrate, option.maxBitrate);
                fragment.bitrateValue.setText(fragment.bitrate / 1000F + " Mbps");
                fragment.updateEstimatedSize();
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // no-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // no-op
    }
}
