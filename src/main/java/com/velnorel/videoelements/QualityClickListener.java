/*
 * Handles a tap on a row of the export quality sheet. It turns the row's height into an output
 * size for the current aspect ratio and checks that the device can encode that size. It then
 * warns, opens the upgrade screen, or applies the quality. Applying resets the bitrate to the
 * option's default and refreshes the fragment's size fields. The sheet is dismissed whichever
 * branch runs.
 */
package com.velnorel.videoelements;

import android.app.Dialog;
import android.content.Intent;
import android.util.Size;
import android.view.View;

import app.editor2.DialogUtil;
import util.EditorUtils;

public final class QualityClickListener implements View.OnClickListener {
    public final ExportFragment.QualityAdapter.QualityViewHolder item;

    public QualityClickListener(ExportFragment.QualityAdapter.QualityViewHolder qualityViewHolder) {
        this.item = qualityViewHolder;
    }

    @Override
    public final void onClick(View view) {
        ExportFragment.QualityAdapter.QualityViewHolder qualityViewHolder = this.item;
        ExportFragment fragment = qualityViewHolder.adapter.fragment;
        ExportFragment.QualityOption qualityOption = qualityViewHolder.option;
        int height = qualityOption.height;
        // Heights 144, 360, 480, 720, 1080, 1440 and 2160 pass through unchanged; any other height
        // falls back to 720.
        int targetHeight = 1440;
        if (height != 144) {
            if (height != 360) {
                if (height != 480) {
                    if (height != 720) {
                        if (height != 1080) {
                            if (height != 1440) {
                                targetHeight = height != 2160 ? 720 : 2160;
                            }
                        } else {
                            targetHeight = 1080;
                        }
                    } else {
                        targetHeight = 720;
                    }
                } else {
                    targetHeight = 480;
                }
            } else {
                targetHeight = 360;
            }
        } else {
            targetHeight = 144;
        }
        float aspectRatio = fragment.aspectRatio;
        // For a portrait ratio the height becomes the long side: ratio 0.5625 at 1080 gives
        // (int)(1.7778 * 1080) = 1920, and the width below gives (int)(1920 * 0.5625) = 1080.
        if (!(aspectRatio >= 1.0d)) {
            targetHeight = (int) ((1.0f / aspectRatio) * targetHeight);
        }
        Size size = new Size((int) (targetHeight * aspectRatio), targetHeight);
        // The fragment's ratio is refreshed from the editor only after the size above was computed
        // from the previous value.
        fragment.aspectRatio = ((ExportCloseListener) fragment.callback).editor.aspectRatio;
        // The size is rejected only when neither it nor the same size with width and height
        // swapped can be encoded.
        if (!ExportFragment.isSizeEncodable(size) && !ExportFragment.isSizeEncodable(new Size(size.getHeight(), size.getWidth()))) {
            DialogUtil.showAlert(fragment.requireContext(), "Not supported", "This resolution is not compatible with current device.", null);
        } else if (!fragment.preserveAudio && qualityOption.height == 2160) {
            fragment.startActivity(new Intent(fragment.requireContext(), VEUpgradeActivity.class));
        } else {
            fragment.qualityValue.setText(qualityOption.label);
            fragment.selectedHeight = qualityOption.height;
            // This loop only checks that the adapter lists an option with the chosen height; the
            // seek bar and bitrate values come from the tapped option.
            for (ExportFragment.QualityOption qualityOption2 : fragment.qualityAdapter.qualities) {
                if (qualityOption2.height == fragment.selectedHeight) {
                    // The seek bar is set first, so its listener's rounded bitrate does not replace
                    // the option's default below.
                    int progress = (int) EditorUtils.mapRange(qualityOption.defaultBitrate, qualityOption.minBitrate, qualityOption.maxBitrate, 0.0f, fragment.bitrateSeek.getMax());
                    fragment.bitrateSeek.setProgress(progress);
                    fragment.bitrate = (int) qualityOption.defaultBitrate;
                    // The bitrate is held in units of 1/1000 Mbps here, so 8000 is shown as 8.0
                    // Mbps.
                    String bitrateText = fragment.bitrate / 1000.0f + " Mbps";
                    fragment.bitrateValue.setText(bitrateText);
                    break;
                }
            }
            int selectedHeight = fragment.selectedHeight;
            // Uses the same rule as VideoExporter: heights up to 720 never get a watermark, so the
            // notice is hidden (8 is View.GONE). Above 720 it is shown (0 is View.VISIBLE) unless
            // preserveAudio is set, in which case its visibility is left unchanged.
            if (selectedHeight == 144 || selectedHeight == 360 || selectedHeight == 480 || selectedHeight == 720) {
                fragment.watermarkLayout.setVisibility(8);
            } else if (!fragment.preserveAudio) {
                fragment.watermarkLayout.setVisibility(0);
            }
            fragment.computeOutputSize();
            fragment.updateEstimatedSize();
        }
        // Reached after the alert, after the upgrade screen, and after an applied choice alike.
        androidx.fragment.app.DialogFragment sheet = qualityViewHolder.adapter.sheet;
        sheet.dismiss();
    }
}
