/*
 * Drives the video export screen. onCreateView builds the quality list and seeds the bitrate seek
 * bar from the selected height, and computeOutputSize and updateEstimatedSize turn those settings
 * into output dimensions and a size estimate. The export button starts a VideoExporter thread and
 * an ExportThread. Export state crosses threads through exportHelper fields (lock, loopActive,
 * handlerReady, recording) and the volatile exportAllowed flag. onExportFinished posts to the main
 * looper and either closes the screen or shows a completion dialog whose dismissal closes it.
 * Quality is picked in QualitySheet, a bottom sheet over QualityAdapter.
 */
package com.velnorel.videoelements;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.LiveDataObserver;
import app.billing.ProgressRunnable;
import app.billing.ViewPostRunnable;

import com.velnorel.videoelements.custom.VEImageButton;

import util.EditorUtils;
import viewmodel.AccountViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements VideoExporter.ExportCallback so the exporter built in the constructor can report back
 * through onExportFinished.
 */
public final class ExportFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, VideoExporter.ExportCallback {

    public FrameLayout watermarkLayout;
    public LinearLayout settingsLayout;
    public LinearLayout progressLayout;
    public VEImageButton closeButton;
    public Button exportButton;
    public SeekBar bitrateSeek;
    public TextView qualityValue;
    public TextView bitrateValue;
    public TextView estimatedText;
    public QualityAdapter qualityAdapter;
    public ImageView previewImage;
    public String fileName;
    public ProgressBar progressBar;
    public TextView progressText;
    public FrameLayout previewHolder;
    /**
     * Always the ExportCloseListener given to the constructor; code casts it back to reach
     * onExportClosed and the editor.
     */
    public ExportCallback callback;

    public File outputFile;
    public AlertDialog completeDialog;
    public int outputWidth;
    public int outputHeight;
    public long durationMs;
    /**
     * Starts at 720 to match the "720p (HD)" label set in onCreateView.
     */
    public int selectedHeight = 720;
    /**
     * Width over height; onCreateView replaces it with the editor's ratio before computeOutputSize
     * runs.
     */
    public float aspectRatio = 1.7778F;
    public int frameRate;
    /**
     * True once the export button has launched an export; from then on, close and export clicks
     * open the cancel dialog.
     */
    public boolean exporting = false;
    /**
     * Volatile because the cancel dialog clears it on the main thread while export work runs on
     * other threads.
     */
    public volatile boolean exportAllowed = false;
    public int videoProgress = 0;
    public int audioProgress = 0;
    public boolean preserveAudio;
    /**
     * Shown as bitrate / 1000 followed by "Mbps", so 4000 appears as 4.0 Mbps.
     */
    public int bitrate;
    public VideoExporter exportHelper;

    public ExportFragment(VEEditorActivity activity, ExportCloseListener callback, long duration, int frameRate, String fileName, boolean preserveAudio) {
        this.callback = callback;
        this.durationMs = duration;
        this.frameRate = frameRate;
        this.fileName = fileName;
        this.preserveAudio = preserveAudio;
        // Built here so the exporter exists before any click handler reads its fields.
        this.exportHelper = new VideoExporter(activity, this, duration);
    }

    /**
     * Scans every codec whose lowercased name contains avc, h264 or h265 and also contains enc.
     * Returns true as soon as any supported type of such a codec accepts the width and height, and
     * false if none does or no codec matches.
     */
    public static boolean isSizeEncodable(Size size) {
        MediaCodecList codecs = new MediaCodecList(MediaCodecList.ALL_CODECS);

        boolean sizeSupported = false;
        for (MediaCodecInfo codec : codecs.getCodecInfos()) {
            String name = codec.getName().toLowerCase();
            boolean isEncoder =
                    (
                            name.contains("avc") ||
                                    name.contains("h264") ||
                                    name.contains("h265")
                    ) &&
                            name.contains("enc");

            if (!isEncoder)
                continue;

            for (String type : codec.getSupportedTypes()) {
                MediaCodecInfo.VideoCapabilities caps = codec.getCapabilitiesForType(type).getVideoCapabilities();
                Range<Integer> widths = caps.getSupportedWidths();
                Range<Integer> heights = caps.getSupportedHeights();
                sizeSupported = caps.isSizeSupported(size.getWidth(), size.getHeight());

                if (sizeSupported) {
                    break;
                }
            }
            if (sizeSupported)
                break;
        }
        return sizeSupported;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.export_lay, container, false);
        VEEditorActivity activity = (VEEditorActivity) requireActivity();
        closeButton = root.findViewById(R.id.export_lay_close);
        exportButton = root.findViewById(R.id.export_lay_export_btn);
        settingsLayout = root.findViewById(R.id.export_lay_setting);
        progressLayout = root.findViewById(R.id.export_lay_progress_lay);
        qualityValue = root.findViewById(R.id.export_lay_quality_value);
        bitrateSeek = root.findViewById(R.id.export_lay_bitrate_seek);
        bitrateValue = root.findViewById(R.id.export_lay_bitrate_val);
        previewImage = root.findViewById(R.id.export_lay_preview);
        previewHolder = root.findViewById(R.id.export_lay_preview_holder);
        watermarkLayout = root.findViewById(R.id.export_lay_watermark_lay);
        progressBar = root.findViewById(R.id.export_lay_progress);
        progressText = root.findViewById(R.id.export_lay_progress_txt);
        estimatedText = root.findViewById(R.id.export_lay_estimated);

        root.findViewById(R.id.export_lay_quality_btn).setOnClickListener(this);
        exportButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        watermarkLayout.setOnClickListener(this);
        watermarkLayout.setVisibility(View.GONE);

        // Must be read before computeOutputSize below, which scales by it.
        aspectRatio = ((ExportCloseListener) callback).editor.aspectRatio;
        root.post(new ViewPostRunnable(this, root));

        // Options run from highest to lowest height. 720 must be among them, because the loop
        // below uses it to seed the bitrate.
        qualityAdapter = new QualityAdapter();
        final ArrayList<QualityOption> options = new ArrayList<>();
        options.add(new QualityOption(2160));
        options.add(new QualityOption(1440));
        options.add(new QualityOption(1080));
        options.add(new QualityOption(720));
        options.add(new QualityOption(360));
        options.add(new QualityOption(144));
        qualityAdapter.qualities.addAll(options);
        qualityAdapter.notifyDataSetChanged();
        qualityValue.setText("720p (HD)");
        for (QualityOption option : qualityAdapter.qualities) {
            if (option.height == selectedHeight) {
                bitrate = (int) option.defaultBitrate;
                bitrateValue.setText(bitrate / 1000F + " Mbps");
                // Inverse of the listener's mapping: the default bitrate is mapped from the
                // option's min..max range onto 0..getMax(), so the thumb starts at the default
                // (4000 within 500..12000 for 720p).
                int progress = (int) EditorUtils.mapRange(option.defaultBitrate, option.minBitrate, option.maxBitrate, 0, bitrateSeek.getMax());
                bitrateSeek.setProgress(progress);
                break;
            }
        }

        computeOutputSize();
        updateEstimatedSize();

        // Attached only after setProgress above, so seeding the thumb does not fire
        // BitrateSeekListener.
        bitrateSeek.setOnSeekBarChangeListener(new BitrateSeekListener(this));
        requireContext().getContentResolver();
        LiveData accountState = new androidx.lifecycle.ViewModelProvider(this).get(AccountViewModel.class).purchaseList;
        androidx.lifecycle.LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        // Observed with the view's lifecycle owner, so LiveData removes the observer when the view
        // is destroyed.
        accountState.observe(lifecycleOwner, new LiveDataObserver(this));
        return root;
    }

    /**
     * Lets worker threads report progress: the values are wrapped in a ProgressRunnable and run on
     * the main looper, where views may be touched.
     */
    public void postProgress(long encoded, int what) {
        new Handler(Looper.getMainLooper()).post(new ProgressRunnable(this, what, encoded));
    }

    /**
     * YES stops the export by clearing exportAllowed and the exporter's recording flag, and
     * disables both buttons so they take no further clicks. NO leaves the export running.
     */
    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage("Are you sure?");
        builder.setTitle("Cancel");
        builder.setPositiveButton("YES", (dialog, which) -> {
            exportAllowed = false;
            exportHelper.recording = false;
            exportButton.setEnabled(false);
            closeButton.setEnabled(false);
        });
        builder.setNegativeButton("NO", new NoopDialogListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onExportFinished(boolean success, Uri uri) {
        if (!success) {
            new Handler(Looper.getMainLooper()).post(((ExportCloseListener) callback)::onExportClosed);
            return;
        }
        if (uri == null) {
            new Handler(Looper.getMainLooper()).post(((ExportCloseListener) callback)::onExportClosed);
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressText.setText("Exporting: 100 %");
                progressBar.setProgress(100);
                // Disabled so the button stays inert once the export has completed.
                exportButton.setEnabled(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.export_complete, null);
                LinearLayout videosItem = layout.findViewById(R.id.export_complete_vidoes);
                LinearLayout shareItem = layout.findViewById(R.id.export_complete_share);
                VEImageButton closeButton = layout.findViewById(R.id.export_complete_close);
                videosItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(requireContext(), VEMyVideosActivity.class));
                    }
                });
                shareItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the exported uri as video/mp4 through the system chooser.
                        new ShareCompat.IntentBuilder(requireActivity()).setType("video/mp4").setStream(uri)
                                .setChooserTitle("Share video...").startChooser();
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        completeDialog.dismiss();
                    }
                });

                // Tries the profile in the app's own package first; if no activity handles that
                // intent, it opens the web page instead.
                layout.findViewById(R.id.export_complete_instagram_tag).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://instagram.com/_u/sampleaccount");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.instagram.android");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            EditorUtils.openUrl(requireContext(), "https://www.instagram.com/sampleaccount/");
                        }
                    }
                });

                // Runs on every dismissal, including the dialog's close button, so dismissing the
                // dialog also closes the export screen.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((ExportCloseListener) callback).onExportClosed();
                    }
                });
                builder.setView(layout);
                completeDialog = builder.create();
                // Outside touches are ignored, so the dialog stays until it is closed by its
                // button or cancelled.
                completeDialog.setCanceledOnTouchOutside(false);
                // Transparent window background so only the inflated layout's own drawing shows.
                completeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                completeDialog.show();
            }
        });
    }

    /**
     * Rebuilds the estimate text from durationMs and the current bitrate. It must run again
     * whenever the bitrate changes, as BitrateSeekListener does.
     */
    public void updateEstimatedSize() {
        float estimatedSize;
        float bpsTOMB = bitrate / (8000000F);
        estimatedSize = ((float) durationMs / 30) * 1000 * bpsTOMB;
        estimatedText.setText(getString(R.string.estimated_size) + " " + ((int) estimatedSize) + " mb");
    }

    /**
     * Picks the base height from selectedHeight, falling back to 720 for any value not listed,
     * then derives the width from aspectRatio. Landscape 720 at 1.7778 gives (int)(720 * 1.7778) =
     * 1280 by 720.
     */
    public void computeOutputSize() {
        int height;
        switch (selectedHeight) {
            case 144:
                height = 144;
                break;
            case 360:
                height = 360;
                break;
            case 480:
                height = 480;
                break;
            case 720:
                height = 720;
                break;
            case 1080:
                height = 1080;
                break;
            case 1440:
                height = 1440;
                break;
            case 2160:
                height = 2160;
                break;
            default:
                height = 720;
                break;
        }
        // portrait: the chosen quality applies to the width, so the height grows
        if (!(aspectRatio >= 1f))
            height = (int) (1f / aspectRatio * height);

        // Portrait example: 720 at ratio 0.5625 gives height 1280 and width (int)(1280 * 0.5625) =
        // 720.
        outputHeight = height;
        outputWidth = (int) (height * aspectRatio);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.export_lay_quality_btn:
                // The adapter keeps a reference to the sheet it appears in, set before show.
                QualitySheet sheet = new QualitySheet(qualityAdapter);
                qualityAdapter.sheet = sheet;
                sheet.show(getParentFragmentManager(), "ExportSheetDialog");
                break;
            case R.id.export_lay_close:
                // While exporting, closing asks for confirmation instead of closing the screen.
                if (exporting) {
                    showCancelDialog();
                    return;
                }
                ((ExportCloseListener) callback).onExportClosed();
                break;
            case R.id.export_lay_export_btn:
                if (exporting) {
                    showCancelDialog();
                    return;
                }
                ((ExportCloseListener) callback).editor.previewView.setExportingState(true);
                exportButton.setText(getString(R.string.cancel));
                settingsLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // Output goes to the cache directory as fileName plus .mp4. Any old file with that
                // name is deleted first, so the muxer does not start on a leftover file.
                outputFile = new File(requireContext().getCacheDir().getAbsolutePath() + File.separator + fileName + ".mp4");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                String outputPath = outputFile.getAbsolutePath();
                exportHelper.outputPath = outputPath;
                exportHelper.audioOnly = preserveAudio;
                // Set here, before message 1, so a cancel pressed before message 2 is handled stays.
                exportHelper.recording = true;
                // Labeled block so that, when an exporter loop is already running, break skips
                // thread start, muxer creation and message 1.
                startExporter:
                {
                    // loopActive is checked and set under the lock, so repeated clicks cannot
                    // start two exporter threads.
                    synchronized (exportHelper.lock) {
                        if (exportHelper.loopActive) {
                            Log.w("VEExportHelper", "Thread already running");
                            break startExporter;
                        }
                        exportHelper.loopActive = true;
                        Thread exporterThread = new Thread(exportHelper, "VEExportHelper");
                        exporterThread.start();
                        exporterThread.setPriority(Thread.MAX_PRIORITY);
                        // wait until the exporter thread reports that it is ready
                        while (!exportHelper.handlerReady) {
                            try {
                                // wait releases the lock while blocked. The loop re-checks
                                // handlerReady after each wakeup, so an early or interrupted
                                // wakeup simply waits again.
                                exportHelper.lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    try {
                        // Assigned after the handler is ready and before message 1 is sent. If
                        // opening fails, the trace is printed and message 1 is still sent.
                        exportHelper.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Message 1 carries the output path to the exporter thread's handler.
                    exportHelper.exportHandler.sendMessage(exportHelper.exportHandler.obtainMessage(1, outputPath));
                }

                // Runs after the labeled block whether or not that block started a new exporter
                // thread.
                Thread thread = new Thread(new ExportThread(this));
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                // Set last, so the next close or export click opens the cancel dialog.
                exporting = true;
                break;
            case R.id.export_lay_watermark_lay:
                // The watermark row leads to the upgrade screen; it is hidden when the view is
                // created.
                startActivity(new Intent(requireContext(), VEUpgradeActivity.class));
                break;
        }
    }

    /**
     * Bitrate bounds and label for one height. A height with no case keeps min 200, max 10000,
     * default 0 and no label. 360 and 480 share the SD range 200..5000 with default 2000.
     */
    public final class QualityOption {
        public String label;
        public int height;
        public float minBitrate = 200F, maxBitrate = 10000F, defaultBitrate;

        public QualityOption(int height) {
            this.height = height;
            switch (height) {
                case 144:
                    minBitrate = 50F;
                    maxBitrate = 1000F;
                    defaultBitrate = 500F;
                    label = height + "p (SIF)";
                    return;
                case 360:
                case 480:
                    minBitrate = 200F;
                    maxBitrate = 5000F;
                    defaultBitrate = 2000F;
                    label = height + "p (SD)";
                    return;
                case 720:
                    minBitrate = 500F;
                    maxBitrate = 12000F;
                    defaultBitrate = 4000F;
                    label = height + "p (HD)";
                    return;
                case 1080:
                    minBitrate = 500F;
                    maxBitrate = 15000F;
                    defaultBitrate = 10000F;
                    label = height + "p (FHD)";
                    return;
                case 1440:
                    minBitrate = 500F;
                    maxBitrate = 15000F;
                    defaultBitrate = 10000F;
                    label = height + "p (2k)";
                    return;
                case 2160:
                    minBitrate = 500F;
                    maxBitrate = 20000F;
                    defaultBitrate = 10000F;
                    label = height + "p (4k)";
                    return;
            }
        }
    }

    /**
     * Backs the quality list in the bottom sheet; each row shows an option's label and keeps the
     * option it is bound to.
     */
    public final class QualityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<QualityOption> qualities = new ArrayList<>();
        /**
         * Set by onClick right before the sheet is shown.
         */
        public QualitySheet sheet;
        public final ExportFragment fragment = ExportFragment.this;

        QualityAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QualityViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.export_quality_item, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final QualityOption quality = qualities.get(position);
            final QualityViewHolder mHolder = (QualityViewHolder) holder;
            mHolder.titleView.setText(quality.label);
            // Stored on the holder because rows are recycled, so the holder always carries the
            // option of the row it currently shows.
            mHolder.option = quality;
        }

        @Override
        public int getItemCount() {
            return qualities.size();
        }

        public final class QualityViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public QualityOption option;
            public final QualityAdapter adapter = QualityAdapter.this;

            public QualityViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.export_quality_item_title);
                ImageView iconView = itemView.findViewById(R.id.export_quality_item_image);

                // One listener per holder, created once and reused across bindings.
                itemView.setOnClickListener(new QualityClickListener(this));
            }
        }
    }

    /**
     * Close notification for the export screen; the callback field holds an implementation.
     */
    public interface ExportCallback {
        void onExportClosed();
    }

    /**
     * Bottom sheet with a vertical RecyclerView over the fragment's own QualityAdapter, so the
     * user picks from the list the fragment filled.
     */
    public static final class QualitySheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

        public QualityAdapter adapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set in onCreate, before the dialog is created, so the custom bottom sheet theme
            // applies.
            setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        }

        public QualitySheet(QualityAdapter qualityAdapter) {
            adapter = qualityAdapter;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.export_quality_lay, container, false);
            RecyclerView recycler = root.findViewById(R.id.export_quality_recycler);
            LinearLayoutManager manager = new LinearLayoutManager(requireContext());
            manager.setOrientation(RecyclerView.VERTICAL);
            recycler.setLayoutManager(manager);
            recycler.setAdapter(adapter);

            return root;
        }
    }
}
