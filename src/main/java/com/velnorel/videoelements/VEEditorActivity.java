/*
 * The editor screen of a video editor. It starts the native core and its audio output, binds the
 * layout's buttons to one click listener and builds a TrackEditor over a GL preview with an
 * overlay on top. It then fills the timeline, either from a saved Timeline project or from media
 * paths passed in the launching Intent. The playhead lives in the static EditorUtils.currentFrame:
 * every seek sets it, scrolls the timeline by pixelsPerFrame and calls VENativeHelper.seekTo, and
 * a scheduled ticker advances it about 30 times a second. Toolbar actions (split, delete,
 * duplicate, pickers) edit Clip fields, copy the new frame range into the native core and record
 * undo commands. A back press renders a thumbnail, writes the project as compressed JSON, and
 * leaves only once the preview reports that the thumbnail was saved.
 */
package com.velnorel.videoelements;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.billing.BottomPicker;
import app.billing.ClipComparator;
import app.billing.LandscapeResizeTask;
import app.billing.LayoutRefresher;
import app.billing.PieceOrderComparator;
import app.billing.PlayheadTicker;
import app.billing.PortraitResizeTask;
import app.billing.TrackOrderComparator;
import app.editor.BasePanel;
import app.editor.ClipEffects;
import app.editor.ClipMuteListener;
import app.editor.ColorValues;
import app.editor.AnimatedEffectPanel;
import app.editor.OverlayView;
import app.editor.SeekBarLabelListener;
import app.editor.SeekValueMapper;
import app.editor.SpeedLabelSync;
import app.editor.ToolbarController;
import app.editor.TopContainerPanel;
import app.editor.VolumeContext;
import app.editor.VolumeListener;
import app.editor.VisibilityToggleListener;
import app.editor.text.WaveformClip;
import app.editor.text.Clip;
import app.editor.text.ThumbnailClip;
import app.editor.text.TextTrack;
import app.editor.text.Track;
import app.editor.text.VideoTrackItem;
import app.editor2.DocumentPickerClickListener;
import app.editor2.DismissLoadingTask;
import app.editor2.LoadingManager;
import app.editor2.ShowLoadingTask;
import app.editor2.Timeline;
import app.editor2.UriPathResolver;
import app.trackcontrol.WaveView;
import app.trackcontrol.TrackController;
import com.velnorel.videoelements.custom.VEImageButton;
import com.velnorel.videoelements.custom.VEUpperLayer;
import com.velnorel.videoelements.timespace.VETimeLine;
import com.velnorel.videoelements.timespace.VETimeLinePointer;
import util.EditorUtils;
import app.dialog.ProgressDialogHolder;
import util.solver.ReplayCase;
import viewmodel.AccountViewModel;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Views and editor state are public fields so that the helper objects built with this activity
 * (click listener, resize tasks, ticker, pickers) can read and change them directly.
 */
public class VEEditorActivity extends AppCompatActivity {
    static {
        // Runs once, when the class is first loaded, so the native library is in place before
        // onCreate calls any VENativeHelper method.
        System.loadLibrary("video-elements");
    }

    /**
     * Static, so it is shared by every instance. stepFrame, jumpToEdge, onPause and the split,
     * delete and duplicate actions test it and pause by clicking the play button, so that button's
     * handler is what flips it.
     */
    public static boolean isPlaying;
    public ImageButton editingResizer, editingResizerLand;
    public ConstraintLayout masterHolder;
    /**
     * Holds the resize handle's window coordinates, refilled on each ACTION_DOWN. When it is null,
     * dispatchTouchEvent hands every event straight to the superclass.
     */
    public int[] touchOrigin = new int[2];
    public boolean isDragging = false;
    /**
     * Pixel distance between the touch point and the preview's far edge when a drag starts. Moves
     * subtract it, so the divider keeps its distance from the finger instead of jumping under it.
     */
    public int dragOffset = 0;
    public RelativeLayout previewHolder, interactionHolder;
    public ImageButton trackerButton;
    public FrameLayout renderViewHolder;
    public VETimeLine timeLine;
    public VETimeLinePointer timePointer;
    public ImageButton playButton;
    public TextView elapsedText, totalText;
    public VEImageButton addButton, selectionButton;
    public TrackEditor timelineManager;
    public Timeline projectFile;
    public File projectsDir;
    public int sampleRate;
    public VEUpperLayer upperLayer;
    public FrameLayout exportHolder;
    /**
     * Preview width divided by height; the default is about 1.778. loadProject's caller replaces
     * it with the project's value, aspect undo/redo batches replace it again, and
     * updatePreviewSize reads it.
     */
    public float aspectRatio = (16/9f);
    /**
     * When true, addMediaItems chooses or creates a target track itself. When false, it passes a
     * null track to the TrackEditor add methods.
     */
    public boolean insertAtEnd = false;

    public VideoRenderView previewView;
    public OverlayView overlayView;
    public boolean isExporting = false;

    public boolean isPremiumUser = false;
    public ToolbarController editingPanel;
    public TopContainerPanel bottomController;

    public EditorToolbarClickListener clickListener = new EditorToolbarClickListener(this);
    public PremiumWarning premiumWarning;

    public UndoManager undoManager;
    public PendingSave pendingResult;
    public WaveView timelineSurface;
    /**
     * Timeline pixels per frame. onCreate sets it to 1000 / 30 * 0.15 = 5.0, so one frame moves
     * the scroll by 5 px.
     */
    public float pixelsPerFrame = 0;
    /**
     * Last millisecond value written to elapsedText. updateElapsedTime compares against it to
     * throttle passive updates.
     */
    public long lastElapsedMs = 0;

    /**
     * Scrolls the timeline one frame width (5 px) past its current start offset, then refreshes
     * the elapsed label in passive mode. It does not change EditorUtils.currentFrame.
     */
    public Runnable playheadUpdater = new Runnable() {
        @Override
        public void run() {
            int scrollPixels = timelineSurface.getStartOffset();
            timelineManager.scrollTo((int) (scrollPixels+pixelsPerFrame));
            updateElapsedTime(true);
        }
    };
    /**
     * Single-thread scheduler that drives PlayheadTicker. It is created once after the first load
     * and shut down by onBackPressed and onDestroy.
     */
    public ScheduledExecutorService scheduler;
    public boolean mediaControllerShown = false;

    /**
     * While true, the panels leave the preview as it is after an edit (nothing sets it yet).
     */
    public boolean skipPreview = false;
    /**
     * Lets panels redraw the preview without reaching into the render view themselves.
     */
    public PreviewController previewController = new PreviewController();

    /**
     * Redraws the preview after a panel changed a clip, as loadProject does after loading.
     */
    public final class PreviewController {
        public final void refresh() {
            // Sets the renderer's refresh flag before asking the GL view for a frame, the same two
            // steps loadProject ends with, so the next frame is drawn with the refresh flag set.
            previewView.renderer.refreshRequested = true;
            previewView.requestRender();
        }
    }

    /**
     * The effects picker's callback: the clip the picker edits and this activity.
     */
    public final class EffectPickerCallback implements AnimatedEffectPanel.Callback {
        /**
         * Gives the effects panel a handle on the editor alongside the clip it edits.
         */
        public final VEEditorActivity activity = VEEditorActivity.this;
        public final Clip clip;

        public EffectPickerCallback(Clip clip) {
            this.clip = clip;
        }
    }

    public BottomPicker bottomPicker;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long time = System.currentTimeMillis();

        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.editor_activity);

        VENativeHelper.initCore();
        VENativeHelper.setAssetManager(getAssets());
        AudioManager myAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (myAudioMgr != null) {
            myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        // The native IO always starts at 44100 Hz with 512-frame buffers, parsed from fixed
        // strings. sampleRate is also kept on the activity for other code to read.
        sampleRate = Integer.parseInt("44100");
        int buffer = Integer.parseInt("512");


        // The audio engine has to be running before tracks are added, since loadProject and the
        // add methods push volume, mute and frame ranges into it.
        VENativeHelper.startIO(sampleRate, buffer);

        editingResizer = (ImageButton) findViewById(R.id.editing_time_line_resizer);
        editingResizerLand = (ImageButton) findViewById(R.id.editing_time_line_resizer_land);
        masterHolder = (ConstraintLayout) findViewById(R.id.master_holder);
        previewHolder = (RelativeLayout) findViewById(R.id.preview_holder);
        interactionHolder = (RelativeLayout) findViewById(R.id.interaction_holder);
        trackerButton = (ImageButton) findViewById(R.id.tracker_controller_btn);
        LinearLayout trackerHolder = (LinearLayout) findViewById(R.id.tracker_holder);
        // Every button shares the single EditorToolbarClickListener, which was built with this
        // activity and tells the buttons apart by their views.
        trackerButton.setOnClickListener(clickListener);

        renderViewHolder = (FrameLayout) findViewById(R.id.render_view_holder);
        RelativeLayout timeLineHolder = (RelativeLayout) findViewById(R.id.timespace_holder);
        timePointer = (VETimeLinePointer) findViewById(R.id.time_pointer_line);
        playButton = (ImageButton) findViewById(R.id.media_play_btn);
        elapsedText = (TextView) findViewById(R.id.media_elapsed_time);
        totalText = (TextView) findViewById(R.id.media_total_time);
        addButton = (VEImageButton) findViewById(R.id.add_btn);
        upperLayer = (VEUpperLayer) findViewById(R.id.top_upper_layer);
        selectionButton = (VEImageButton) findViewById(R.id.upper_editing_holder_selection_btn);
        exportHolder = (FrameLayout) findViewById(R.id.export_fragment_holder);

        playButton.setOnClickListener(clickListener);
        selectionButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        findViewById(R.id.media_end_btn).setOnClickListener(clickListener);
        findViewById(R.id.media_start_btn).setOnClickListener(clickListener);
        findViewById(R.id.media_forward_frame_btn).setOnClickListener(clickListener);
        findViewById(R.id.media_back_frame_btn).setOnClickListener(clickListener);
        findViewById(R.id.upper_editing_undo).setOnClickListener(clickListener);
        findViewById(R.id.upper_editing_redo).setOnClickListener(clickListener);
        findViewById(R.id.upper_editing_aspect).setOnClickListener(clickListener);
        findViewById(R.id.upper_editing_rotation).setOnClickListener(clickListener);
        findViewById(R.id.export_btn).setOnClickListener(clickListener);
        findViewById(R.id.editor_back).setOnClickListener(clickListener);

        timeLine = (VETimeLine) findViewById(R.id.time_line);
        timeLine.setTimeLineListener(timelineListener);

        // Posted rather than called, so the layout refresh runs after the first layout pass, when
        // the timeline has real dimensions.
        timeLine.post(new LayoutRefresher(this));

        // One shared bottom container for the effect, volume and speed pickers. onBackPressed
        // hides it first when it is visible.
        bottomPicker = new BottomPicker((LinearLayout) findViewById(R.id.bottom_picker_lay));

        // The warning is built with premiumListener, the bridge object through which it reaches
        // this editor.
        premiumWarning = new PremiumWarning((LinearLayout) findViewById(R.id.top_menu_bar_premium_warning), premiumListener);

        editingPanel = new ToolbarController(this);
        editingPanel.recyclerView = (RecyclerView) findViewById(R.id.editing_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        editingPanel.recyclerView.setLayoutManager(layoutManager);
        // The qualified-new syntax binds the adapter to this particular ToolbarController, so the
        // adapter can reach that controller's fields.
        editingPanel.buttonAdapter = editingPanel.new ToolbarAdapter();
        editingPanel.recyclerView.setAdapter(editingPanel.buttonAdapter);
        // Fills the default tool list shown when no clip is selected; setHasSelection later swaps
        // it for per-clip tools.
        editingPanel.buttonAdapter.loadTools();

        bottomController = new TopContainerPanel(this);

        // milliseconds per frame at 30 fps, scaled to timeline pixels
        pixelsPerFrame = 1000.0F / 30 * 0.15F;

        // The resize task for the current orientation is posted so it measures after layout; the
        // other orientation's handle is hidden by updateLayout.
        if(EditorUtils.isLandscape(this)) {
            editingResizerLand.post(new LandscapeResizeTask(this));
        } else {
            editingResizer.post(new PortraitResizeTask(this));
        }
        // UndoManager is a process-wide singleton, so the listener added here is removed again in
        // onDestroy to keep a finished screen from receiving batches.
        undoManager = UndoManager.getInstance();
        undoManager.listeners.add(undoListener);
        // The preview is added before the overlay. A FrameLayout draws later children on top, so
        // the overlay covers the rendered frame.
        previewView = new VideoRenderView(this);
        previewView.setListener(renderListener);
        renderViewHolder.addView(previewView);
        overlayView = new OverlayView(this, overlayListener);
        renderViewHolder.addView(overlayView);
        Intent intent = getIntent();
        // mediaType 0 means a saved project. Any other value tells TrackEditor so through its last
        // argument, and later selects the add method: 2 video, 3 image, 4 audio.
        int type = intent.getIntExtra("mediaType", 0);
        timelineManager = new TrackEditor(this, previewView, timelineCallbacks, type != 0);
        timelineSurface = timelineManager.waveView;
        timelineSurface.setUpperLayer(upperLayer);

        File dataFolder = new File(getFilesDir().getAbsolutePath());
        // Projects live under <filesDir>/projects; saveProject writes <name>.ve into this folder.
        projectsDir = new File(dataFolder.getAbsolutePath() + File.separator + "projects");

        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Posted to the content view so updatePreviewSize runs after layout; before that,
        // renderViewHolder reports a width and height of 0.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                contentView.getHeight();
                updatePreviewSize();
            }
        });
        long curTime = System.currentTimeMillis();
        Log.d("VEHomeActivity", "load time: " + (curTime - time));
        // The premium flag from the Intent goes to four places: this activity, the track editor,
        // the bottom panel's enabled flag and the warning's locked flag plus its track list.
        boolean isPro = intent.getBooleanExtra("is_premium_user", false);
        isPremiumUser = isPro;
        timelineManager.isPremiumUser = isPro;
        bottomController.enabled = isPro;
        PremiumWarning warning = premiumWarning;
        ArrayList<VEElementBase> warningTracks = timelineManager.tracks;
        warning.locked = isPro;
        warning.tracks = warningTracks;
        warning.locked = isPro;
        warning.tracks = warningTracks;
        // The worker thread only hands a runnable back with runOnUiThread. Because the caller is
        // not the UI thread, the load is queued and runs on the UI thread after onCreate and the
        // current message have finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = getIntent();
                        int type = intent.getIntExtra("mediaType", 0);
                        // For type 0 the project must be present, since its aspectRatio is read
                        // straight away. It is also the source of the name and old thumbnail in
                        // saveProject and onBackPressed.
                        projectFile = (Timeline) intent.getSerializableExtra("projectFile");
                        if(type == 0) {
                            // The aspect ratio and preview size are applied before any clip is
                            // loaded, so the first rendered frame already has the project's shape.
                            aspectRatio = projectFile.aspectRatio;
                            updatePreviewSize();
                            loadProject(timelineManager, projectFile);
                        } else {
                            ArrayList<String> uris = intent.getStringArrayListExtra("pathList");
                            if(uris != null) {
                                for (String path : uris) {
                                    if (type == 2) {
                                        timelineManager.addVideoClip(path, true, null, true);
                                        continue;
                                    }
                                    if (type == 3) {
                                        timelineManager.addImageClip(path, true, null, true);
                                    } else if (type == 4) {
                                        timelineManager.addAudioClip(path, true, null, true);
                                    }
                                }
                            }
                        }
                        // History is cleared after the initial clips are added, so undo cannot
                        // step back past the loaded state into an empty timeline.
                        UndoManager history = undoManager;
                        history.batches.clear();
                        history.pendingListeners.clear();
                        // The ticker is created only once. Its period of 33,333,333 ns gives about
                        // 30 runs a second, matching the 30 fps used throughout, and it starts
                        // with no delay. The one-element array is a mutable flag shared with
                        // PlayheadTicker.
                        if(scheduler == null) {
                            scheduler = Executors.newScheduledThreadPool(1);
                            boolean[] delayedStart = {false};
                            Runnable task = new PlayheadTicker(VEEditorActivity.this, delayedStart);
                            scheduler.scheduleAtFixedRate(task, TimeUnit.SECONDS.toNanos(0L), 33333333, TimeUnit.NANOSECONDS);
                        }
                    }
                });
            }
        }).start();
        // Any non-empty purchase list upgrades the session to premium in the same four places as
        // the Intent flag. An empty list never downgrades it.
        new ViewModelProvider(this).get(AccountViewModel.class).purchaseList.observe(this, new Observer() {
            @Override
            public void onChanged(Object list) {
                if(!((List) list).isEmpty()) {
                    isPremiumUser = true;
                    timelineManager.isPremiumUser = true;
                    bottomController.enabled = true;
                    PremiumWarning warning = premiumWarning;
                    ArrayList<VEElementBase> tracks = timelineManager.tracks;
                    warning.locked = true;
                    warning.tracks = tracks;
                }
            }
        });
        // Applies the split for the orientation in effect at creation; later rotations go through
        // onConfigurationChanged.
        updateLayout(EditorUtils.isLandscape(this));
    }

    /**
     * Rebuilds a saved Timeline into the manager and the native core. It shows a loading
     * indicator, applies zoom, sorts the saved tracks, creates each track and item, then copies
     * every piece's frame range, speed, audio, looks, transitions, transform and colour. Pieces of
     * items that could not be created on a locked track are collected and used to pull later clips
     * on locked tracks back by their length.
     */
    private void loadProject(TrackEditor manager, Timeline project) {
        Activity owner = manager.activity;
        // The LoadingManager singleton is created lazily with the manager's activity; onDestroy
        // sets it back to null so the next editor gets its own.
        if (LoadingManager.instance == null) {
            LoadingManager.instance = new LoadingManager(owner);
        }
        LoadingManager loadingManager = LoadingManager.instance;
        // Showing is posted through a main-looper Handler, so it happens on a later message rather
        // than inside this call.
        new Handler(Looper.getMainLooper()).post(new ShowLoadingTask(loadingManager));
        // The same horizontal zoom goes to the ruler and the wave view so their frame positions
        // line up.
        manager.timeLine.setScale(project.zoomFactor);
        manager.waveView.setScale(project.zoomFactor);
        float verticalZoom = project.zoomFactorVertical;
        // Applies the vertical zoom to tracks that already exist; tracks created below take the
        // wave view's Y scale instead.
        for (VEElementBase track : manager.tracks) {
            TrackController header = track.timeline;
            header.scale = verticalZoom;
            header.updateLayout();
        }
        manager.waveView.setScaledY(project.zoomFactorVertical);
        // Sorting with TrackOrderComparator(1) and then reversing creates the tracks in the
        // reverse of the comparator's order.
        Collections.sort(project.tracks, new TrackOrderComparator(1));
        Collections.reverse(project.tracks);
        // The counter sums track items, not pieces. For example, two tracks with 2 and 3 items
        // give 5.
        int pieceCount = 0;
        for (Timeline.Track savedTrack : project.tracks) {
            pieceCount += savedTrack.trackItems.size();
        }
        loadingManager.counter = pieceCount;
        // With no items at all, the dismiss task is posted straight away.
        if (pieceCount <= 0) {
            new Handler(Looper.getMainLooper()).post(new DismissLoadingTask(loadingManager));
        }
        ArrayList<Timeline.TrackItemPiece> deferredPieces = new ArrayList<>();
        for (Timeline.Track savedTrack : project.tracks) {
            int trackType = savedTrack.type;
            VEElementBase track;
            // Saved track type 2 becomes a video track and 1 an audio track. Any other type yields
            // no track, and its items are skipped.
            if (trackType == 2) {
                track = manager.addVideoTrack(savedTrack.isBaseVideoTrack, false);
            } else if (trackType == 1) {
                track = manager.addAudioTrack(savedTrack.isBaseAudioTrack, false);
            } else {
                track = null;
            }
            if (track != null) {
                TrackController header = track.timeline;
                header.scale = manager.waveView.getScaleFactorY();
                header.updateLayout();
                // Visibility, mute and volume are restored on the track; the volume is also pushed
                // into the native core under the track's editorId.
                track.visible = savedTrack.isVisible;
                track.setMuted(savedTrack.isMuted);
                int volume = track.volume = savedTrack.volume;
                VENativeHelper.setVolume(track.editorId, volume);
                for (Timeline.TrackItem savedItem : savedTrack.trackItems) {
                    // item types: 5 video, 6 image, 7 text, 8 audio
                    int itemType = savedItem.itemType;
                    Track item;
                    if (itemType == 5) {
                        item = manager.addVideoClip(savedItem.filePath, false, track, false);
                    } else if (itemType == 6) {
                        item = manager.addImageClip(savedItem.filePath, false, track, false);
                    } else if (itemType == 7) {
                        item = manager.addTextClip(savedItem.textAsset, false, track, false);
                    } else if (itemType == 8) {
                        item = manager.addAudioClip(savedItem.filePath, false, track, false);
                    } else {
                        item = null;
                    }
                    // A null item means its type was none of 5 to 8; such items fall through to
                    // the locked-track check below.
                    if (item != null) {
                        for (Timeline.TrackItemPiece pieceData : savedItem.trackItemPieces) {
                            // Each saved piece becomes a fresh piece on the new item. Text pieces
                            // then receive their text asset before any timing is applied.
                            Clip clip = item.createPiece();
                            if (savedItem.itemType == 7) {
                                ((TextTrack.TextPiece) clip).onEvent(pieceData.textAsset);
                            }
                            // A saved speed of 0 is read as 1, the same default saveProject
                            // writes, so no piece plays at zero speed.
                            if (pieceData.speed == 0.0F) {
                                pieceData.speed = 1.0F;
                            }
                            // Field mapping: frameStartPosition fills baseTime and playbackOffset,
                            // frameEndPosition goes through setPosition, and frameOffset fills
                            // inPoint and sourceStart. saveProject reads playbackOffset, outPoint
                            // and sourceStart back into these three fields.
                            clip.playbackOffset = clip.baseTime = pieceData.frameStartPosition;
                            clip.setPosition(pieceData.frameEndPosition);
                            clip.sourceStart = clip.inPoint = pieceData.frameOffset;
                            Log.d("helop", "loading start " + pieceData.frameStartPosition + " end " + pieceData.frameEndPosition + " offset " + pieceData.frameOffset);
                            // 150 / 30 = 5 px per frame. For example, baseTime 60 gives
                            // frameHeight 300, positionTime 120 gives pixelPosition 600, and
                            // inPoint 90 gives frameWidth 450.
                            float frameWidth = 150.0F / 30;
                            clip.frameHeight = (int) (clip.baseTime * frameWidth);
                            clip.pixelPosition = (int) (clip.positionTime * frameWidth);
                            clip.frameWidth = (int) (clip.inPoint * frameWidth);
                            // The native core receives the piece's range only after all the local
                            // frame fields are set, so it gets the loaded values.
                            VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, clip.sourceStart, clip.playbackOffset, clip.outPoint);
                            int savedType = savedItem.itemType;
                            // Speed is restored only for video (5) and audio (8) pieces; image and
                            // text pieces keep their default.
                            if (savedType == 5 || savedType == 8) {
                                clip.setSpeed(pieceData.speed, false);
                            }
                            // Volume and mute are stored on the piece and pushed to the native
                            // core, keyed by timelineId, pieceId and trackIndex.
                            int clipVolume = clip.volume = pieceData.volume;
                            VENativeHelper.setClipVolume(clip.timelineId, clip.pieceId, clip.trackIndex, clipVolume);
                            boolean muted = clip.muted = pieceData.isMuted;
                            VENativeHelper.setClipMute(clip.timelineId, clip.pieceId, clip.trackIndex, muted);
                            clip.setLabelBottom(pieceData.filter, false);
                            // Durations are assigned before the setters that take the names. The
                            // pairing matches saveProject: in and out animation, top and bottom
                            // labels, left and right transitions.
                            clip.transitionInLength = pieceData.inAnimationDuration;
                            clip.transitionOutLength = pieceData.outAnimationDuration;
                            clip.setTransition(0, pieceData.inAnimation, false);
                            clip.setTransition(1, pieceData.outAnimation, false);
                            clip.setLabelTop(pieceData.fxEffect, false);
                            clip.transitionOutDuration = pieceData.rightTransitionDuration;
                            clip.transitionInDuration = pieceData.leftTransitionDuration;
                            clip.swapWith(pieceData.leftTransition, true, false);
                            clip.swapWith(pieceData.rightTransition, false, false);

                            // clip.transitionIn is the ClipEffects holder. All nine transform
                            // values are copied first, then dispatchAll sends them on in one call.
                            ClipEffects effects = clip.transitionIn;
                            Timeline.TransformProperties transformProperties = pieceData.transformProperty;
                            effects.scale = transformProperties.scale;
                            effects.rotation = transformProperties.rotation;
                            effects.opacity = transformProperties.opacity;
                            effects.yPosition = transformProperties.yPosition;
                            effects.cropBottom = transformProperties.cropBottom;
                            effects.xPosition = transformProperties.xPosition;
                            effects.cropLeft = transformProperties.cropLeft;
                            effects.cropRight = transformProperties.cropRight;
                            effects.cropTop = transformProperties.cropTop;
                            effects.dispatchAll();

                            // clip.transitionOut is the ColorValues holder. Its seven values are
                            // filled and then sent on together by publishAll.
                            ColorValues colors = clip.transitionOut;
                            Timeline.ColorProperties colorProperties = pieceData.colorProperty;
                            colors.brightness = colorProperties.brightness;
                            colors.contrast = colorProperties.contrast;
                            colors.saturation = colorProperties.saturation;
                            colors.hue = colorProperties.hue;
                            colors.vignette = colorProperties.vignette;
                            colors.gamma = colorProperties.gamma;
                            colors.temperature = colorProperties.temperature;
                            colors.publishAll();
                        }
                        // The native core is told once per item, after all of that item's pieces
                        // have been configured.
                        VENativeHelper.onTrackItemReady(item.ownerId, item.index);
                    } else if (track.locked) {
                        deferredPieces.addAll(savedItem.trackItemPieces);
                    }
                }
            }
        }
        // Deferred pieces are handled in the reverse of PieceOrderComparator(2)'s order.
        Collections.sort(deferredPieces, new PieceOrderComparator(2));
        Collections.reverse(deferredPieces);
        // Every clip on a locked track whose start (baseTime + inPoint) lies after a deferred
        // piece's start (frameOffset + frameStartPosition) moves left by that piece's length.
        // Example: a piece with start 0, end 90 and offset 30 moves a clip at baseTime 0, inPoint
        // 200 to inPoint 110, frameWidth 550. Each deferred piece applies separately, so a clip
        // after two of them moves twice.
        for (Timeline.TrackItemPiece pieceData : deferredPieces) {
            for (VEElementBase track : manager.tracks) {
                if (track.locked) {
                    for (Track item : track.items) {
                        for (Clip clip : item.pieces) {
                            int frameOffset = pieceData.frameOffset;
                            int frameStart = pieceData.frameStartPosition;
                            long clipOffset = clip.inPoint;
                            if (frameOffset + frameStart < clip.baseTime + clipOffset) {
                                long shifted = clipOffset - (pieceData.frameEndPosition - frameStart);
                                clip.inPoint = shifted;
                                clip.sourceStart = shifted;
                                clip.frameWidth = (int) (150.0F / 30 * shifted);
                                VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, shifted, clip.playbackOffset, clip.outPoint);
                            }
                        }
                    }
                }
            }
        }
        // Once everything is loaded, the preview redraws with the refresh flag set, the premium
        // warning rebuilds its items, and refreshClips updates the total-duration label.
        VideoRenderView preview = manager.editorView;
        preview.renderer.refreshRequested = true;
        preview.requestRender();
        manager.editorCallback.getPremiumWarning().rebuildItems();
        manager.editorCallback.refreshClips();
    }

    @Override
    public final void onDestroy() {
        if (LoadingManager.instance == null) {
            LoadingManager.instance = new LoadingManager(this);
        }
        // The loading manager singleton is dropped, so the next loadProject creates one bound to
        // its own activity.
        LoadingManager.instance = null;
        // This session's undo listeners leave the shared history with it.
        if (undoManager != null) {
            undoManager.listeners.remove(undoListener);
            // The track editor's own history listener is removed as well, since it would otherwise
            // stay registered on the shared UndoManager.
            undoManager.listeners.remove(timelineManager.historyListener);
        }
        // The playhead ticker stops with its screen, not only on a back press.
        if (scheduler != null) scheduler.shutdown();
        super.onDestroy();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if(touchOrigin == null) return super.dispatchTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The handle's position is refreshed on each press because layout and orientation
                // may have changed since the last one.
                touchOrigin = new int[2];
                View anchor = EditorUtils.isLandscape(this) ? editingResizerLand : editingResizer;
                anchor.getLocationInWindow(touchOrigin);
                // The hit test includes the edges: the touch counts when x and y fall within the
                // handle's window rectangle, borders included.
                if (ev.getX() <= touchOrigin[0] + anchor.getWidth() && ev.getX() >= touchOrigin[0]
                        && ev.getY() <= touchOrigin[1] + anchor.getHeight() && ev.getY() >= touchOrigin[1]) {
                    // Portrait example: masterHolder top 0, preview height 800, touch at y 812
                    // gives dragOffset 12. A move to y 912 then yields newValue 900.
                    dragOffset = (int) (EditorUtils.isLandscape(this) ? (ev.getX() - (masterHolder.getLeft() + previewHolder.getWidth()))
                            : (ev.getY() - (masterHolder.getTop() + previewHolder.getHeight())));
                    isDragging = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDragging) {
                    if(EditorUtils.isLandscape(this)) {
                        // In landscape the narrowing panel can collide with the media controls, so
                        // their screen positions are measured on every move.
                        int[] totalLocation = new int[2];
                        totalText.getLocationOnScreen(totalLocation);
                        FrameLayout controlHolder = (FrameLayout) findViewById(R.id.media_control_holder);
                        int[] controlLocation = new int[2];
                        controlHolder.getLocationOnScreen(controlLocation);
                        ImageButton startButton = (ImageButton) findViewById(R.id.media_start_btn);
                        startButton.getLocationOnScreen(new int[2]);
                        ImageButton endButton = (ImageButton) findViewById(R.id.media_end_btn);
                        int[] endLocation = new int[2];
                        endButton.getLocationOnScreen(endLocation);
                        // hide the time labels and edge buttons when the narrowed panel overlaps them
                        if (totalLocation[0] <= endButton.getWidth() + endLocation[0]) {
                            elapsedText.setVisibility(View.INVISIBLE);
                            totalText.setVisibility(View.INVISIBLE);
                        } else {
                            elapsedText.setVisibility(View.VISIBLE);
                            totalText.setVisibility(View.VISIBLE);
                        }
                        // The start and end buttons hide when the controls holder's right edge
                        // falls left of the end button's right edge.
                        if (controlLocation[0] + controlHolder.getWidth() < endButton.getWidth() + endLocation[0]) {
                            startButton.setVisibility(View.INVISIBLE);
                            endButton.setVisibility(View.INVISIBLE);
                        } else {
                            startButton.setVisibility(View.VISIBLE);
                            endButton.setVisibility(View.VISIBLE);
                        }
                        final int widthAreaTotal = masterHolder.getWidth();
                        int newValue = (int) (ev.getX() - masterHolder.getLeft() - dragOffset);
                        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) previewHolder.getLayoutParams();
                        ConstraintLayout.LayoutParams timelineParams = (ConstraintLayout.LayoutParams) interactionHolder.getLayoutParams();
                        // Example: width 2000 and newValue 1200 give weights 0.6 and 0.4. Both
                        // must stay above 0.1, so newValue must fall strictly between 200 and 1800
                        // to take effect.
                        float previewWeight = (float) newValue/widthAreaTotal;
                        float timelineWeight = 1.f-previewWeight;
                        // stop panels intersection and position change
                        if(previewWeight > 0.1 && timelineWeight > 0.1) {
                            previewParams.horizontalWeight = previewWeight;
                            timelineParams.horizontalWeight = timelineWeight;
                            previewHolder.requestLayout();
                            interactionHolder.requestLayout();
                        }
                    } else {
                        final int heightAreaTotal = masterHolder.getHeight();
                        int newValue = (int) (ev.getY() - masterHolder.getTop() - dragOffset);
                        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) previewHolder.getLayoutParams();
                        ConstraintLayout.LayoutParams timelineParams = (ConstraintLayout.LayoutParams) interactionHolder.getLayoutParams();
                        float previewWeight = (float)newValue/heightAreaTotal;
                        float timelineWeight = (1.0f-previewWeight);
                        // Portrait limits: preview above 0.2 and timeline above 0.3, so the
                        // preview weight stays in the open range 0.2 to 0.7. At a height of 1500,
                        // newValue must be between 300 and 1050.
                        if(previewWeight > 0.2 && timelineWeight > 0.3) {
                            previewParams.verticalWeight = previewWeight;
                            timelineParams.verticalWeight = timelineWeight;
                            previewHolder.requestLayout();
                            interactionHolder.requestLayout();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    // When the drag ends, the timeline is refreshed after layout. In landscape the
                    // current frame is re-sought once the wave view has its new width, so the
                    // centring offset is recomputed; then the preview is refitted.
                    timeLine.post(new LayoutRefresher(this));
                    timelineSurface.post(new Runnable() {
                        @Override
                        public void run() {
                            if(EditorUtils.isLandscape(VEEditorActivity.this)) {
                                timelineCallbacks.onSeekRequested((int) EditorUtils.currentFrame);
                            }
                        }
                    });
                    updatePreviewSize();
                    isDragging = false;
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the playhead one frame after pausing. Moving backward stops at frame 1: a frame of 1
     * or less returns before anything changes.
     */
    public static void stepFrame(VEEditorActivity activity, boolean forward) {
        if(isPlaying) {
            activity.playButton.performClick();
        }
        long frame = EditorUtils.currentFrame;
        if (forward) {
            // Forward steps have no upper bound; the frame counter and the scroll both grow by one
            // frame (5 px).
            EditorUtils.currentFrame = frame + 1;
            int scrollPixels = activity.timelineSurface.getStartOffset();
            activity.timelineManager.scrollTo((int) (scrollPixels+activity.pixelsPerFrame));
            // Every seek in this class passes the same second argument, 2, to the native core.
            VENativeHelper.seekTo((int) EditorUtils.currentFrame, 2);
        } else {
            if(frame <= 1) return;
            EditorUtils.currentFrame = frame - 1;
            int scrollPixels = activity.timelineSurface.getStartOffset();
            activity.timelineManager.scrollTo((int) (scrollPixels-activity.pixelsPerFrame));
            VENativeHelper.seekTo((int) EditorUtils.currentFrame, 2);
        }
        // The label is updated in non-passive mode, so even a one-frame step is shown.
        activity.updateElapsedTime(false);
    }

    /**
     * Jumps to frame 1 or to the end after pausing. The end is 1 plus the largest inPoint +
     * positionTime among clips on tracks whose trackId is 2. Example: clips ending at 300 and 450
     * give frame 451.
     */
    public static void jumpToEdge(VEEditorActivity activity, boolean end) {
        if(isPlaying) {
            activity.playButton.performClick();
        }
        TrackEditor manager = activity.timelineManager;
        manager.checkClips();

        long frame = 1;
        if(end) {
            long lastFrame = 0;
            for (VEElementBase track : manager.tracks) {
                if (track.trackId == 2) {
                    for (Track item : track.items) {
                        for (Clip clip : item.pieces) {
                            long clipEnd = clip.inPoint + clip.positionTime;
                            if (clipEnd > lastFrame) {
                                lastFrame = clipEnd;
                            }
                        }
                    }
                }
            }
            frame = 1 + lastFrame;
        }
        EditorUtils.currentFrame = frame;
        // Centres the frame in the wave view. With frame 451 and a width of 1000: 451 * 5 - 500 =
        // 1755 px. The width is halved with integer division.
        int offset = (int) (EditorUtils.currentFrame * activity.pixelsPerFrame - activity.timelineManager.waveView.getWidth() / 2);
        activity.timelineManager.scrollTo(offset);
        VENativeHelper.seekTo((int) EditorUtils.currentFrame, 2);
        activity.updateElapsedTime(false);
    }

    public static void exitEditor(VEEditorActivity activity) {
        // Calls the superclass back handling directly, skipping this class's save-on-back path.
        activity.callSuperOnBackPressed();
    }

    /**
     * Converts the frame to milliseconds at 30 fps; for example, frame 45 gives 1500 ms. Frames at
     * or below 1 show 0. Passive calls (the ticker) rewrite the text only once the value has moved
     * at least 155 ms, about 4.65 frames, from the last shown value; other calls always write it.
     */
    public final void updateElapsedTime(boolean passive) {
        float frame = EditorUtils.currentFrame;
        long time = (long) (frame / 30 * 1000.0F);
        if (EditorUtils.currentFrame <= 1) {
            time = 0;
        }
        long delta = Math.abs(lastElapsedMs - time);
        if (!passive || delta >= 155) {
            elapsedText.setText(EditorUtils.formatDuration(time));
            lastElapsedMs = time;
        }
    }

    /**
     * Puts the playhead back on frame 1 with the same centring formula as onSeekRequested. With a
     * wide wave view the computed scroll offset is negative, e.g. 5 - 500 = -495.
     */
    public final void resetPlayhead() {
        EditorUtils.currentFrame = 1;
        int offset = (int) (EditorUtils.currentFrame * pixelsPerFrame - timelineManager.waveView.getWidth() / 2);
        timelineManager.scrollTo(offset);
        VENativeHelper.seekTo((int) EditorUtils.currentFrame, 2);
        updateElapsedTime(false);
     }

    /**
     * Builds a fresh Timeline from the live tracks and writes it as compressed UTF-8 JSON to
     * projects/<name>.ve. The name comes from the loaded projectFile, so that must be set. A null
     * thumbPath keeps the old thumbnail.
     */
    public final void saveProject(String thumbPath) {
        Timeline timeline = new Timeline();
        Timeline current = projectFile;
        timeline.name = current.name;
        timeline.thumbnailPath = thumbPath == null ? current.thumbnailPath : thumbPath;
        WaveView waveView = timelineManager.waveView;
        // Both zoom axes are stored, so loadProject can restore the ruler and wave view scale.
        timeline.zoomFactor = waveView.scaleFactor;
        timeline.zoomFactorVertical = waveView.scaleFactorY;
        timeline.aspectRatio = aspectRatio;
        timeline.tracks = new ArrayList<>();

        for (VEElementBase track : timelineManager.tracks) {
            Timeline.Track trackItem = new Timeline.Track();
            // The flags loadProject passes back to addVideoTrack and addAudioTrack come from the
            // track's locked and selected fields.
            trackItem.isBaseVideoTrack = track.locked;
            trackItem.isBaseAudioTrack = track.selected;
            trackItem.isVisible = track.visible;
            trackItem.isMuted = track.muted;
            trackItem.type = track.trackId;
            trackItem.volume = track.volume;
            // The track's row is stored as yIndex.
            trackItem.yIndex = track.row;
            trackItem.trackItems = new ArrayList<>();

            for (Track children : track.items) {
                // Items with no pieces are left out, so the saved file never holds an empty item.
                if(children.pieces.size() <= 0) continue;
                Timeline.TrackItem item = new Timeline.TrackItem();
                // The media path is taken from the item's bottomText.
                item.filePath = children.bottomText;
                item.itemType = children.type;
                item.trackItemPieces = new ArrayList<>();
                if(children.type == 7) {
                    item.textAsset = ((TextTrack) children).editorElement;
                }

                for (Clip clip : children.pieces) {
                    Timeline.TrackItemPiece pieceData = new Timeline.TrackItemPiece();
                    pieceData.inAnimation = clip.transitionInName;
                    pieceData.outAnimation = clip.transitionOutName;
                    pieceData.inAnimationDuration = clip.transitionInLength;
                    pieceData.outAnimationDuration = clip.transitionOutLength;
                    pieceData.fxEffect = clip.labelTop;
                    pieceData.leftTransition = clip.mediaPathIn;
                    pieceData.rightTransition = clip.mediaPathOut;
                    pieceData.leftTransitionDuration = clip.transitionInDuration;
                    pieceData.rightTransitionDuration = clip.transitionOutDuration;
                    // Long frame values are narrowed to int for the saved start, end and offset
                    // fields, the three that loadProject reads back.
                    pieceData.frameStartPosition = (int) clip.playbackOffset;
                    pieceData.frameEndPosition = (int) clip.outPoint;
                    pieceData.frameOffset = (int) clip.sourceStart;
                    Log.d("helop", "saving start " + pieceData.frameStartPosition + " end " + pieceData.frameEndPosition + " offset " + pieceData.frameOffset);
                    pieceData.volume = clip.volume;
                    pieceData.isMuted = clip.muted;
                    // A speed of 0 is written as 1, so a reload never gets a zero speed.
                    float speed = clip.speed;
                    if (speed == 0.0F) {
                        speed = 1.0F;
                    }
                    pieceData.speed = speed;
                    pieceData.filter = clip.labelBottom;

                    // Transfer effect data
                    Timeline.TransformProperties transformProperties = new Timeline.TransformProperties();
                    // Transform values come from transitionIn and colour values from
                    // transitionOut, the same holders loadProject fills.
                    ClipEffects effects = clip.transitionIn;
                    transformProperties.cropLeft = effects.cropLeft;
                    transformProperties.cropRight = effects.cropRight;
                    transformProperties.cropTop = effects.cropTop;
                    transformProperties.xPosition = effects.xPosition;
                    transformProperties.opacity = effects.opacity;
                    transformProperties.rotation = effects.rotation;
                    transformProperties.yPosition = effects.yPosition;
                    transformProperties.cropBottom = effects.cropBottom;
                    transformProperties.scale = effects.scale;

                    // Transfer color data
                    Timeline.ColorProperties colorProperties = new Timeline.ColorProperties();
                    ColorValues colors = clip.transitionOut;
                    colorProperties.brightness = colors.brightness;
                    colorProperties.contrast = colors.contrast;
                    colorProperties.saturation = colors.saturation;
                    colorProperties.vignette = colors.vignette;
                    colorProperties.hue = colors.hue;
                    colorProperties.gamma = colors.gamma;
                    colorProperties.temperature = colors.temperature;

                    pieceData.transformProperty = transformProperties;
                    pieceData.colorProperty = colorProperties;

                    // Text pieces also save their layers, which loadProject hands back through
                    // onEvent.
                    if(children.type == 7) {
                        pieceData.textAsset = ((TextTrack.TextPiece) clip).layers;
                    }
                    item.trackItemPieces.add(pieceData);
                }
                trackItem.trackItems.add(item);
            }
            timeline.tracks.add(trackItem);
        }

        // mkdirs creates any missing parent folders, and the file is created empty if absent. A
        // failure to create it is only printed; the write below then reports any problem.
        if (!projectsDir.exists())
            projectsDir.mkdirs();
        File projectFile = new File(projectsDir.getAbsolutePath() + File.separator + timeline.name + ".ve");
        if(!projectFile.exists()) {
            try { projectFile.createNewFile(); } catch (Exception e) { e.printStackTrace(); }
        }

        Gson parser = new Gson();
        // Serialised against Timeline.class, so the field layout follows the declared type.
        String json = parser.toJson(timeline, Timeline.class);

        byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);

        try {
            // The stream is closed in finally, even if the write fails. Any exception here,
            // including from compress, shows a toast instead of crashing.
            byte[] data = EditorUtils.compress(jsonBytes);
            OutputStream os = new FileOutputStream(projectFile);
            try {
                os.write(data);
                os.flush();
            } finally {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "The project could not be saved", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onBackPressed() {
        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
        // With an export fragment on the back stack, a running export asks before cancelling;
        // otherwise the sheet is simply closed.
        if(backstackCount > 0 && bottomSheet != null) {
            if(bottomSheet.exporting) {
                bottomSheet.showCancelDialog();
            } else {
                backPressHandler.onExportClosed();
            }
            return;
        }
        if(bottomPicker.container.getVisibility() == View.VISIBLE) {
            bottomPicker.hide();
            return;
        }
        ProgressDialogHolder progressDialog = new ProgressDialogHolder(this, "Saving...");
        progressDialog.show();

        // Playback state is cleared and the ticker stopped first, so the playhead cannot move
        // while the thumbnail frame renders.
        isPlaying = false;
        if (scheduler != null) scheduler.shutdown();

        // Each save writes a new randomly named .dat file under <filesDir>/.thumbnail. mkdir is
        // enough here because filesDir always exists.
        String fileName = UUID.randomUUID().toString()+".dat";
        String thumbnailPath = getFilesDir().getAbsolutePath() + File.separator + ".thumbnail" + File.separator + fileName;
        File file = new File(getFilesDir().getAbsolutePath() + File.separator + ".thumbnail");
        if (!file.exists())
            file.mkdir();

        // The playhead is reset to frame 1 so the thumbnail shows the start. Pending render
        // commands are dropped, so command 11 carrying the path runs next.
        resetPlayhead();
        VideoRenderView.RenderCommand renderCommand = new VideoRenderView.RenderCommand(11);
        renderCommand.stringArg = thumbnailPath;
        previewView.renderer.commands.clear();
        previewView.queueCommand(renderCommand);
        previewView.requestRender();

        EditorUtils.currentFrame = 1;
        // The undo history is emptied on leaving; the shared UndoManager outlives this screen.
        UndoManager history = undoManager;
        history.batches.clear();
        history.pendingListeners.clear();
        // The previous thumbnail file is deleted before the project is saved with the new path.
        if (projectFile.thumbnailPath != null && new File(projectFile.thumbnailPath).exists()) {
            new File(projectFile.thumbnailPath).delete();
        }

        saveProject(thumbnailPath);
        Intent resultData = new Intent();
        setResult(RESULT_OK, resultData);
        // Holds the "Saving..." dialog so the release step that runs after the thumbnail callback
        // can reach it.
        pendingResult = new PendingSave(progressDialog);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 35624) {
                Uri mainUri = data.getData();
                // The Uri is dropped if it cannot be resolved to a path or its media type is 0.
                if (UriPathResolver.resolve(this, mainUri) == null) return;

                int newType = DocumentPickerClickListener.mediaTypeOf(mainUri);
                if (newType == 0) return;
                ArrayList<String> mediaPaths = new ArrayList<>();

                // Persisting read access keeps the Uri readable after a restart, so the Uri string
                // saved in the project can be loaded again later.
                getContentResolver().takePersistableUriPermission(mainUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mediaPaths.add(mainUri.toString());
                addMediaItems(newType, mediaPaths);
            } else if (requestCode == 35621) {
                ArrayList<String> mediaPaths = data.getStringArrayListExtra("mediaResult");
                if (mediaPaths != null && mediaPaths.size() > 0) {
                    addMediaItems(2, mediaPaths);
                }
            } else if (requestCode == 35622) {
                ArrayList<String> mediaPaths = data.getStringArrayListExtra("mediaResult");
                if (mediaPaths != null && mediaPaths.size() > 0) {
                    addMediaItems(3, mediaPaths);
                }
            } else if (requestCode == 35623) {
                String mediaPath = data.getStringExtra("mediaResult");
                ArrayList<String> mediaPaths = new ArrayList<>();
                mediaPaths.add(mediaPath);
                addMediaItems(4, mediaPaths);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HashMap<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        if (grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alertDialogBuilder;
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Permission");
                    alertDialogBuilder.setMessage("Storage Access is Required for " + getString(R.string.app_name) + " to run.\n Click Ok to continue.\n Click cancel to exit");
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int state = ContextCompat.checkSelfPermission(VEEditorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            ArrayList<String> missing = new ArrayList<>();
                            if (state != PackageManager.PERMISSION_GRANTED) {
                                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            if (!missing.isEmpty()) {
                                ActivityCompat.requestPermissions(VEEditorActivity.this, missing.toArray(new String[missing.size()]), 8412);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Permission");
                    alertDialogBuilder.setMessage("Storage Access is Required for " + getString(R.string.app_name) + " to run.\n Go to (Setting > Application Setting >" + getString(R.string.app_name) + " > App Permissions) and Allow permissions");
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Adds media of one type to the timeline. When insertAtEnd is set, a target track is chosen
     * first: for video and images, the row-0 track if it is empty, otherwise a new video track, or
     * the first video track once 8 exist. For audio it is the last-row track if empty, otherwise a
     * new audio track, or the first audio track once 20 exist.
     */
    public final void addMediaItems(int type, ArrayList<String> mediaResults) {
        VEElementBase targetTrack = null;
        if(insertAtEnd) {
            TrackEditor manager = timelineManager;
            if (type != 4) {
                for(VEElementBase track : manager.tracks) {
                    // Only the first track with row 0 is looked at; the loop breaks after it
                    // whether or not it was empty.
                    if(track.row != 0) continue;
                    if (track.items.size() <= 0) {
                        targetTrack = track;
                    }
                    break;
                }
                if(targetTrack == null) {
                    if (timelineManager.getVideoTracks().size() >= 8) {
                        Iterator iterator = timelineManager.getVideoTracks().iterator();
                        if (iterator.hasNext()) {
                            VEElementBase first = (VEElementBase) iterator.next();
                            // With 8 or more video tracks, the first one is reused only if it sits
                            // at row 0; otherwise the target stays null.
                            if (first.row == 0) {
                                targetTrack = first;
                            }
                        }
                    } else {
                        targetTrack = timelineManager.addVideoTrack(false, true);
                    }
                }
            } else {
                for(VEElementBase track : manager.tracks) {
                    // The last row is tracks.size() - 1. With three tracks in rows 0 to 2, row 2
                    // is checked.
                    if(track.row != manager.tracks.size()-1) continue;
                    if (track.items.size() <= 0) {
                        targetTrack = track;
                    }
                    break;
                }
                if(targetTrack == null) {
                    if (timelineManager.getAudioTracks().size() >= 20) {
                        targetTrack = timelineManager.getAudioTracks().get(0);
                    } else {
                        targetTrack = timelineManager.addAudioTrack(false, true);
                    }
                }
            }
        }

        // Types other than 2, 3 and 4 add nothing.
        if (type == 2) {
            for (String result : mediaResults) {
                timelineManager.addVideoClip(result, true, targetTrack, true);
            }
        } else if (type == 3) {
            for (String result : mediaResults) {
                timelineManager.addImageClip(result, true, targetTrack, true);
            }
        } else if (type == 4) {
            for (String result : mediaResults) {
                timelineManager.addAudioClip(result, true, targetTrack, true);
            }
        }
    }

    /**
     * Dispatches the tool ids that setHasSelection puts in the toolbar. Ids 100 to 103 and 105
     * open bottom panels, 0 hides them, 2 splits, 3 deletes, 4 opens transform, 104 effects, 106
     * clip audio, 107 duplicates and 108 opens speed.
     */
    public final void handleToolbarAction(int itemId) {
        switch (itemId) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 105:
                bottomController.showPanel(itemId);
                break;
            case 0: {
                bottomController.hidePanels();
                break;
            }
            case 2: {
                if (isPlaying) {
                    playButton.performClick();
                }
                TrackEditor manager = timelineManager;
                long frameCount = EditorUtils.currentFrame;
                // Split uses the current frame and the selected clip. With no selection it runs
                // checkClips and stops, and a trackIndex of 0 or less stops as well.
                Clip previewClip = manager.getSelectedClip();
                if (previewClip == null) {
                    manager.checkClips();
                    break;
                }
                if (previewClip.trackIndex <= 0) {
                    break;
                }
                long previewOffset = previewClip.inPoint;
                // The frame must lie strictly inside the clip's span, from baseTime + inPoint to
                // inPoint + positionTime. Splitting exactly on an edge does nothing.
                if (frameCount > previewClip.baseTime + previewOffset && frameCount < previewOffset + previewClip.positionTime) {
                    for (VEElementBase track : manager.tracks) {
                        for (Track child : track.items) {
                            for (Clip clip : child.pieces) {
                                // The live clip is found by matching trackIndex, and the break
                                // after the first match leaves only the innermost loop.
                                if (clip.trackIndex != previewClip.trackIndex) {
                                    continue;
                                }
                                // The untouched clone is taken before any change, so the undo
                                // command can restore the original piece.
                                Clip bakeClip = clip.clone();
                                int id = EditorUtils.nextClipId();
                                int type = clip.track.type;
                                Clip newClip;

                                if (type == 7) {
                                    newClip = new TextTrack.TextPiece(child.timeline, child, child.owner, child.ownerId, child.index, id);
                                } else if (type == 6) {
                                    newClip = new ThumbnailClip.ThumbnailPiece(child.timeline, child, child.owner, child.ownerId, child.index, id);
                                } else if (type == 5) {
                                    newClip = new VideoTrackItem.VideoPiece(child.timeline, child, child.owner, child.ownerId, child.index, id);
                                } else if (type == 8) {
                                    newClip = new WaveformClip.WaveformPiece(child.timeline, child, child.owner, child.ownerId, child.index, id);
                                } else {
                                    newClip = null;
                                }

                                float clipOffset = clip.inPoint;
                                float clipStart = clip.baseTime;
                                float clipSpeed = clip.speed;
                                // Finds the source frame where the new half starts. At speed 1,
                                // start 0 and offset 100, frame 160 gives (160 - 100) * 1 = 60, so
                                // the new half gets baseTime 60 and inPoint 100 and begins exactly
                                // at frame 160. At speed 2 the same numbers give 120 and inPoint
                                // 40.
                                long splitStart = (long) ((frameCount - (long) (clipStart - clipStart / clipSpeed + clipOffset)) * clipSpeed);
                                newClip.baseTime = splitStart;
                                newClip.playbackOffset = splitStart;
                                newClip.sourceStart = newClip.inPoint = frameCount - splitStart;
                                // The new half keeps the original's end (positionTime), outPoint
                                // and sourceEnd, so it covers everything after the cut.
                                newClip.setPosition(clip.positionTime);
                                newClip.speed = clip.speed;
                                newClip.outPoint = clip.outPoint;
                                float frameWidth = 150.0F / 30;
                                newClip.frameWidth = (int) (newClip.inPoint * frameWidth);
                                long newStart = newClip.baseTime;
                                newClip.frameHeight = (int) (newStart * frameWidth);
                                newClip.pixelPosition = (int) (newClip.positionTime * frameWidth);
                                newClip.sourceEnd = clip.sourceEnd;

                                long oldStart = clip.baseTime;
                                // The original now ends at the cut. At speed 1, setPosition((60 -
                                // 0) / 1 + 0) = 60, and inPoint 100 + 60 = 160; at speed 2, 120 /
                                // 2 = 60 lands on the same frame. Its outPoint becomes the new
                                // half's baseTime.
                                clip.setPosition((long) ((newStart - oldStart) / clip.speed + oldStart));
                                clip.outPoint = newClip.baseTime;
                                clip.pixelPosition = (int) (clip.positionTime * frameWidth);

                                // The new piece joins the item's list before the native core
                                // learns of it. Text halves get a clone of the layers rather than
                                // the same object, and the owner is told last.
                                child.pieces.add(newClip);
                                VENativeHelper.addPiece(newClip.timelineId, newClip.pieceId, newClip.trackIndex);
                                VENativeHelper.updateFrameRange(newClip.timelineId, newClip.pieceId, newClip.trackIndex, newClip.sourceStart,
                                        newClip.playbackOffset, newClip.outPoint);
                                if(clip.track.type == 7) {
                                    newClip.onEvent(((TextTrack.TextPiece) clip).layers.clone());
                                }
                                child.owner.onPieceAdded(newClip.timelineId, newClip.pieceId, newClip.trackIndex);

                                // Transform and colour holders are cloned and rebound to the new
                                // half, so editing one half later does not change the other.
                                ClipEffects effects = clip.transitionIn.clone();
                                newClip.transitionIn = effects;
                                effects.clip = newClip;
                                effects.dispatchAll();

                                ColorValues colors = clip.transitionOut.clone();
                                newClip.transitionOut = colors;
                                colors.state = newClip;
                                colors.publishAll();

                                // Both animations of the new half are set to the same id string
                                // that the code elsewhere compares transitions against.
                                newClip.setTransition(0, "cec7ab1a-68dc-4d99-b990-8b8b85b34185", false);
                                newClip.setTransition(1, "cec7ab1a-68dc-4d99-b990-8b8b85b34185", false);
                                newClip.setLabelBottom(clip.labelBottom, false);
                                newClip.setLabelTop(clip.labelTop, false);
                                newClip.setSpeed(clip.speed, false);

                                VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, clip.sourceStart,
                                        clip.playbackOffset, clip.outPoint);
                                // On a locked track, an outgoing transition moves from the
                                // original to the new half, and the original's outgoing transition
                                // is set to that same id string.
                                if(clip.owner.locked && !clip.mediaPathOut.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                                    newClip.swapWith(clip.mediaPathOut, false, false);
                                    clip.swapWith("cec7ab1a-68dc-4d99-b990-8b8b85b34185", false, false);
                                }
                                UndoManager undoManager = UndoManager.getInstance();
                                // Two commands make up the split: code 10 with the original's
                                // before and after states, and code 6 adding the new piece.
                                // currentBatch is then cleared, the way every edit here ends its
                                // commands.
                                undoManager.addCommand(11, 10, bakeClip, clip.clone());
                                undoManager.addCommand(11, 6, null, newClip.clone());
                                undoManager.currentBatch = null;

                                manager.activity.runOnUiThread(manager.invalidateTask);
                                break;
                            }
                        }
                    }
                }
                // Whether or not a split happened, the selection is cleared and the toolbar goes
                // back to its default tools.
                manager.editorCallback.getPremiumWarning().rebuildItems();
                manager.clearSelection();
                bottomController.hidePanels();
                editingPanel.buttonAdapter.loadTools();
                break;
            }
            case 3: {
                if (isPlaying) {
                    playButton.performClick();
                }
                TrackEditor manager = timelineManager;
                Clip clip = manager.getSelectedClip();
                if (clip != null) {
                    for (VEElementBase track : manager.tracks) {
                        for (Track item : track.items) {
                            for (Clip child : item.pieces) {
                                if (clip.trackIndex == child.trackIndex) {
                                    // The clone is recorded before removePiece, so the undo entry
                                    // holds the piece as it was. The break ends only the innermost
                                    // loop, so the other items are still scanned.
                                    manager.historyManager.addCommand(7, 7, clip.clone(), null);
                                    item.removePiece(child, true, true);
                                    manager.editorCallback.getPremiumWarning().rebuildItems();
                                    manager.historyManager.currentBatch = null;
                                    manager.waveView.invalidate();
                                    break;
                                }
                            }
                        }
                    }

                    // The total-duration label is refreshed after the delete, since the timeline
                    // may have become shorter.
                    manager.editorCallback.refreshClips();
                    bottomController.hidePanels();
                    editingPanel.buttonAdapter.loadTools();
                }
                break;
            }
            case 4: {
                bottomController.showPanel(4);
                break;
            }
            case 104: {
                Clip selectedClip = timelineManager.getSelectedClip();
                // Effects, volume and speed need a selected clip and simply return without one.
                if (selectedClip == null) return;

                AnimatedEffectPanel effectPicker = new AnimatedEffectPanel(bottomPicker, selectedClip, new EffectPickerCallback(selectedClip));
                View view = ((LayoutInflater) effectPicker.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.fx_picker_lay, null);
                RecyclerView recycler = (RecyclerView) view.findViewById(R.id.fx_picker_recycler);
                LinearLayoutManager layoutManager = new LinearLayoutManager(effectPicker.context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recycler.setLayoutManager(layoutManager);
                recycler.setAdapter(effectPicker.adapter);
                AnimatedEffectPanel.AnimatedAdapter adapter = effectPicker.adapter;
                adapter.recycler = recycler;
                String currentEffect = effectPicker.clip.labelTop;
                // scroll the list to the effect already applied to the clip
                for (AnimatedEffectPanel.AnimatedItem item : adapter.items) {
                    if (!item.effectId.equals(currentEffect)) {
                        continue;
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) adapter.recycler.getLayoutManager();
                    manager.scrollToPositionWithOffset(adapter.items.indexOf(item), 20);
                    break;
                }
                effectPicker.host.showView(view);
                return;
            }
            case 106: {
                Clip clip = timelineManager.getSelectedClip();
                if(clip == null) return;
                VolumeContext volumeManager = new VolumeContext(bottomPicker, clip);
                View view = ((LayoutInflater) volumeManager.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.audio_clip_options, null);
                CompoundButton muteButton = (CheckBox) view.findViewById(R.id.audio_clip_options_mute);
                TextView volumeText = (TextView) view.findViewById(R.id.audio_clip_options_volume_txt);
                muteButton.setChecked(volumeManager.clip.muted);
                volumeText.setText(String.valueOf(volumeManager.clip.volume));
                muteButton.setOnCheckedChangeListener(new ClipMuteListener(volumeManager));
                view.findViewById(R.id.audio_clip_options_volume).setOnClickListener(new VisibilityToggleListener(volumeManager));
                // A one-element array gives VolumeListener a mutable int shared with this method.
                int[] volumeHolder = {0};
                BottomPicker picker = volumeManager.panel;
                picker.listener = new VolumeListener(volumeManager, volumeHolder, volumeText);
                picker.showView(view);
                return;
            }
            case 107: {
                if (isPlaying) {
                    playButton.performClick();
                }
                Clip selectedClip = timelineManager.getSelectedClip();
                if (selectedClip == null) return;

                TrackEditor manager = timelineManager;
                VEElementBase parentTrack = selectedClip.owner;
                Clip newClip;
                UndoManager history;
                Clip addedClip;
                // Duplicating on a locked track shifts every later clip to the right by the
                // selected clip's length, positionTime - baseTime, and records each shift. The
                // copy then goes right after the original. Example: selected baseTime 0,
                // positionTime 90, inPoint 100; a later clip at inPoint 250 moves to 340 and the
                // copy starts at inPoint 190.
                if (parentTrack.locked) {
                    for (Track child : parentTrack.items) {
                        for (Clip clip : child.pieces) {
                            // The selected clip itself is skipped, and only clips starting after
                            // it (inPoint + baseTime) are moved.
                            if (clip.trackIndex != selectedClip.trackIndex && clip.inPoint + clip.baseTime > selectedClip.inPoint + selectedClip.baseTime) {
                                Clip bakeMoveClip = clip.clone();
                                long shifted = selectedClip.positionTime - selectedClip.baseTime + clip.inPoint;
                                clip.inPoint = shifted;
                                clip.sourceStart = shifted;
                                clip.frameWidth = (int) (150.0F / 30 * shifted);
                                VENativeHelper.updateFrameRange(clip.timelineId, clip.pieceId, clip.trackIndex, shifted,
                                        clip.playbackOffset, clip.outPoint);
                                manager.historyManager.addCommand(12, 10, bakeMoveClip.clone(), clip.clone());
                            }
                        }
                    }
                    newClip = selectedClip.clone();
                    // The copy gets a fresh id from EditorUtils.nextClipId before it is added to
                    // the item, so it does not share the original's trackIndex.
                    newClip.trackIndex = EditorUtils.nextClipId();
                    newClip.track.pieces.add(newClip);
                    newClip.insertClone(selectedClip);

                    long timeOffset = newClip.inPoint + (selectedClip.positionTime - selectedClip.baseTime);
                    newClip.inPoint = timeOffset;
                    newClip.sourceStart = timeOffset;
                    newClip.frameWidth = (int) (150.0F / 30 * timeOffset);
                    VENativeHelper.updateFrameRange(newClip.timelineId, newClip.pieceId, newClip.trackIndex, timeOffset, newClip.playbackOffset, newClip.outPoint);

                    // When the original has an outgoing transition, it is cleared, along with the
                    // incoming side of the clip found by prevIndex. Each clear is recorded as a
                    // command (13 or 14) holding the old and new titles, so undo can restore them.
                    if (!selectedClip.mediaPathOut.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
                        Clip linkedClip = manager.findClipById(selectedClip.prevIndex);
                        if(linkedClip != null) {
                            int parentId;
                            int pieceId;
                            UndoManager.ExportSettings beforeRemove = new UndoManager.ExportSettings(parentId = linkedClip.timelineId, pieceId = linkedClip.trackIndex);
                            beforeRemove.title = linkedClip.mediaPathIn;
                            UndoManager.ExportSettings afterRemove = new UndoManager.ExportSettings(parentId, pieceId);
                            afterRemove.title = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
                            manager.historyManager.addCommand(12, 13, beforeRemove, afterRemove);
                            linkedClip.swapWith("cec7ab1a-68dc-4d99-b990-8b8b85b34185", true, false);
                        }

                        int parentId;
                        int pieceId;
                        UndoManager.ExportSettings beforeClip = new UndoManager.ExportSettings(parentId = selectedClip.timelineId, pieceId = selectedClip.trackIndex);
                        beforeClip.title = selectedClip.mediaPathOut;
                        UndoManager.ExportSettings afterClip = new UndoManager.ExportSettings(parentId, pieceId);
                        afterClip.title = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
                        manager.historyManager.addCommand(12, 14, beforeClip, afterClip);
                        selectedClip.swapWith("cec7ab1a-68dc-4d99-b990-8b8b85b34185", false, false);
                    }
                    history = manager.historyManager;
                    addedClip = newClip.clone();
                } else {
                    // Duplicating on an unlocked track looks for room after the original among all
                    // pieces of its track, sorted with ClipComparator(0).
                    List<Clip> pieces = new ArrayList<>();
                    for (Track child : selectedClip.owner.items) {
                        pieces.addAll(child.pieces);
                    }

                    Collections.sort(pieces, new ClipComparator(0));
                    // find the first free gap after the selected clip that fits its length
                    long startTime = selectedClip.inPoint + selectedClip.positionTime;
                    // The window starts at the original's end (inPoint + positionTime) and is as
                    // long as the original. Example: inPoint 0, baseTime 0, positionTime 100 gives
                    // the window 100 to 200.
                    long endTime = selectedClip.positionTime - selectedClip.baseTime + startTime;
                    for (Clip item : pieces) {
                        if (item.trackIndex == selectedClip.trackIndex) continue;

                        long itemOffset = item.inPoint;
                        long itemStart = item.baseTime + itemOffset;
                        // A clip overlaps the window when its start or its end falls inside it, or
                        // when it fully contains the window. Non-overlapping clips are skipped.
                        if (startTime > itemStart || endTime < itemStart) {
                            long itemEnd = item.positionTime + itemOffset;
                            if ((startTime > itemEnd || endTime < itemEnd) && (startTime < itemStart || endTime > itemEnd)) {
                                continue;
                            }
                        }
                        // An overlapping clip pushes the window to start at its end. In the
                        // example, a clip at 150 to 250 moves the window to 250 to 350. There is
                        // only one pass, so the result depends on the sort order.
                        startTime = item.positionTime + itemOffset;
                        endTime = selectedClip.positionTime - selectedClip.baseTime + startTime;
                    }

                    newClip = selectedClip.clone();
                    newClip.owner = selectedClip.owner;
                    newClip.track = selectedClip.track;
                    newClip.trackIndex = EditorUtils.nextClipId();
                    newClip.track.pieces.add(newClip);
                    newClip.insertClone(selectedClip);

                    // inPoint is set so that baseTime + inPoint equals the chosen start, and the
                    // difference is narrowed to int.
                    long deltaTime = (int) (startTime - newClip.baseTime);
                    newClip.inPoint = deltaTime;
                    newClip.sourceStart = deltaTime;
                    newClip.frameWidth = (int) (150.0F / 30 * deltaTime);
                    VENativeHelper.updateFrameRange(newClip.timelineId, newClip.pieceId, newClip.trackIndex, deltaTime, newClip.playbackOffset, newClip.outPoint);
                    history = manager.historyManager;
                    addedClip = newClip.clone();
                }

                // The added copy is recorded as command 6, the batch is cleared, and the view then
                // scrolls to the new copy.
                history.addCommand(12, 6, null, addedClip);
                manager.historyManager.currentBatch = null;
                manager.clearSelection();
                bottomController.hidePanels();
                editingPanel.buttonAdapter.loadTools();
                manager.editorCallback.refreshClips();
                manager.editorCallback.getPremiumWarning().rebuildItems();
                manager.seekToClip(newClip);
                return;
            }
            case 108: {
                Clip selectedClip = timelineManager.getSelectedClip();
                if (selectedClip == null) return;

                final SeekValueMapper speedPicker = new SeekValueMapper(bottomPicker, selectedClip);
                View view = ((LayoutInflater) speedPicker.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.speed_picker_lay, null);
                SeekBar speedBar = (SeekBar) view.findViewById(R.id.speed_picker_seekbar);
                TextView tooltip = (TextView) view.findViewById(R.id.speed_picker_tooltip);
                speedBar.setOnSeekBarChangeListener(new SeekBarLabelListener(speedPicker, tooltip));
                // The tooltip is placed after layout, once the seek bar has a width to position it
                // against.
                speedBar.post(new SpeedLabelSync(speedPicker, speedBar, tooltip));
                speedPicker.host.showView(view);
                return;
            }
            default:
                return;
        }
    }

    /**
     * An empty listener; the overlay's callbacks keep their default behaviour.
     */
    public OverlayView.Listener overlayListener = new OverlayView.Listener() {
    };

    /**
     * Batches that ReplayCase maps to 18 are aspect-ratio changes. Redo takes arg1 and undo arg2,
     * the preview is refitted after each command, so the last command wins, and the overlay is
     * hidden afterwards.
     */
    public UndoManager.BatchCompletionListener undoListener = new UndoManager.BatchCompletionListener() {
        @Override
        public void onBatchComplete(boolean isRedo, CommandBatch batch) {
            // run code for aspect ratio undo redo
            if (ReplayCase.of(batch.batchId) == 18) {
                for (CommandBatch.BatchCommand command : (LinkedList<CommandBatch.BatchCommand>) batch.commands) {
                    aspectRatio = (Float) (isRedo ? command.arg1 : command.arg2);
                    updatePreviewSize();
                }
                overlayView.setVisible(false, null);
            }
        }
    };

    public TimeLineListener timelineListener = new TimeLineListener();

    /**
     * Landscape puts preview and timeline side by side at 0.6 and 0.4 width; portrait stacks them
     * at 0.4 and 0.6 height. A size of 0 means match constraints in ConstraintLayout, which lets
     * the weights share the space.
     */
    public final void updateLayout(boolean landscape) {
        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) previewHolder.getLayoutParams();
        ConstraintLayout.LayoutParams timelineParams = (ConstraintLayout.LayoutParams) interactionHolder.getLayoutParams();
        LinearLayout holderSeperator = (LinearLayout) findViewById(R.id.preview_holder_seperator);
        if (landscape) {
            editingResizer.setVisibility(View.GONE);
            editingResizerLand.setVisibility(View.VISIBLE);
            holderSeperator.setVisibility(View.VISIBLE);
            previewParams.width = 0;
            timelineParams.width = 0;
            previewParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            timelineParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            previewParams.horizontalWeight = 0.6f;
            timelineParams.horizontalWeight = 0.4f;
            timelineParams.leftToRight = previewHolder.getId();
        } else {
            editingResizer.setVisibility(View.VISIBLE);
            editingResizerLand.setVisibility(View.GONE);
            holderSeperator.setVisibility(View.GONE);
            previewParams.height = 0;
            timelineParams.height = 0;
            previewParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            timelineParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            previewParams.verticalWeight = 0.4f;
            timelineParams.verticalWeight = 0.6f;
            timelineParams.topToBottom = previewHolder.getId();
        }

        interactionHolder.setLayoutParams(timelineParams);
        previewHolder.setLayoutParams(previewParams);
        previewHolder.requestLayout();
        interactionHolder.requestLayout();
        // After a one-second delay, so the new layout has settled, the preview is refitted, the
        // timeline refreshed, playback paused, and the playhead sent to frame 0.
        previewHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePreviewSize();
                timeLine.post(new LayoutRefresher(VEEditorActivity.this));
                timelineCallbacks.onPlaybackPaused();
                timelineCallbacks.onSeekRequested(0);
            }
        }, 1000L);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if(isPlaying) {
            playButton.performClick();
        }
    }

    public EditorActivityBridge premiumListener = new EditorActivityBridge();

    // The editor as the premium warning sees it.
    public final class EditorActivityBridge implements PremiumWarning.EditorCallbacks {
        public final VEEditorActivity activity = VEEditorActivity.this;
    }

    /**
     * The export sheet while it is shown; onBackPressed checks it before anything else.
     */
    public ExportFragment bottomSheet = null;
    public ExportCloseListener backPressHandler = new ExportCloseListener(this);

    public EditorListener timelineCallbacks = new EditorListener();

    /**
     * The TrackEditor's hook back into the screen, covering overlay, selection, seeking, duration
     * and pausing.
     */
    public final class EditorListener implements TrackEditor.EditorCallback {
        public final VEEditorActivity activity = VEEditorActivity.this;
        public boolean seekPending = false;

        @Override
        public void onOverlayChanged() {
            overlayView.setVisible(false, null);
        }

        @Override
        public void setHasSelection(boolean userTapped) {
            bottomController.hidePanels();
            ToolbarController toolbar = editingPanel;
            toolbar.selectedTool = 0;
            toolbar.buttonAdapter.setSelectedTool(0);
            Clip selectedClip = timelineManager.getSelectedClip();
            ToolbarController.ToolbarAdapter adapter = toolbar.buttonAdapter;
            adapter.items.clear();
            if (selectedClip != null) {
                adapter.items.add(new ToolbarController.ToolItem("Split", 2, R.drawable.cut));
                adapter.items.add(new ToolbarController.ToolItem("Delete", 3, R.drawable.delete));
                int type = selectedClip.track.type;
                if (type == 5) {
                    adapter.items.add(new ToolbarController.ToolItem("Color", 101, R.drawable.color));
                    adapter.items.add(new ToolbarController.ToolItem("Animation", 103, R.drawable.transition));
                    adapter.items.add(new ToolbarController.ToolItem("Effects", 104, R.drawable.fx));
                    adapter.items.add(new ToolbarController.ToolItem("Transform", 4, R.drawable.transform));
                    adapter.items.add(new ToolbarController.ToolItem("Filter", 105, R.drawable.filter));
                    adapter.items.add(new ToolbarController.ToolItem("Speed", 108, R.drawable.speedmeter));
                    adapter.items.add(new ToolbarController.ToolItem("Audio", 106, R.drawable.audio_wave));
                } else if (type == 6) {
                    adapter.items.add(new ToolbarController.ToolItem("Color", 101, R.drawable.color));
                    adapter.items.add(new ToolbarController.ToolItem("Animation", 103, R.drawable.transition));
                    adapter.items.add(new ToolbarController.ToolItem("Effects", 104, R.drawable.fx));
                    adapter.items.add(new ToolbarController.ToolItem("Transform", 4, R.drawable.transform));
                    adapter.items.add(new ToolbarController.ToolItem("Filter", 105, R.drawable.filter));
                } else if (type == 7) {
                    adapter.items.add(new ToolbarController.ToolItem("Titles", 100, R.drawable.text_inner));
                    adapter.items.add(new ToolbarController.ToolItem("Animation", 103, R.drawable.transition));
                    adapter.items.add(new ToolbarController.ToolItem("Transform", 4, R.drawable.transform));
                } else if (type == 8) {
                    adapter.items.add(new ToolbarController.ToolItem("Audio", 106, R.drawable.audio_wave));
                }
                adapter.items.add(new ToolbarController.ToolItem("Duplicate", 107, R.drawable.duplicate));
            } else {
                toolbar.editor.handleToolbarAction(0);
                adapter.setSelectedTool(0);
                adapter.loadTools();
            }
            adapter.notifyDataSetChanged();

            TopContainerPanel panel = bottomController;
            panel.refresh();
            // After a user tap, the open panel whose mode matches selectedId is rebound to the new
            // clip. Otherwise the open panel is rebound to null and the disable overlay is shown
            // over the controls.
            if (userTapped) {
                for (BasePanel item : panel.panels) {
                    if (item.mode != panel.selectedId) {
                        continue;
                    }
                    Clip clip = panel.editor.timelineManager.getSelectedClip();
                    panel.disableOverlay.setVisibility(clip == null ? View.VISIBLE : View.GONE);
                    item.bindProject(clip);
                    item.setup(panel.enabled);
                    break;
                }
                panel.disableOverlay.setVisibility(View.GONE);
            } else {
                if (panel.visible) {
                    for (BasePanel item : panel.panels) {
                        if (item.mode == panel.selectedId) {
                            item.bindProject(null);
                            item.setup(panel.enabled);
                            break;
                        }
                    }
                }
                panel.disableOverlay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSeekRequested(int frame) {
            EditorUtils.currentFrame = frame;
            float frameValue = EditorUtils.currentFrame;
            int offset = (int) (frameValue * pixelsPerFrame - timelineManager.waveView.getWidth() / 2);
            timelineManager.scrollTo(offset);

            VENativeHelper.seekTo((int) EditorUtils.currentFrame, 2);
            updateElapsedTime(false);
        }

        @Override
        public PremiumWarning getPremiumWarning() {
            return premiumWarning;
        }

        @Override
        public void refreshClips() {
            long completeTime = timelineManager.getTotalDuration(true);
            totalText.setText(EditorUtils.formatDuration(completeTime));
        }

        @Override
        public void onPlaybackPaused() {
            if(isPlaying) {
                playButton.performClick();
            }
        }
    }

    /**
     * Fits the preview inside its holder at aspectRatio and centres it. Example: holder 1200x600
     * at 16:9 gives 1066x600; holder 1080x900 at 16:9 gives 1080x607, and at 9:16 gives 506x900.
     * If the width still exceeds the holder, as with 1000x900 at 16:9 (1600 wide), it becomes
     * 1000x562.
     */
    public final void updatePreviewSize() {
        int layWidth = renderViewHolder.getWidth();
        int layHeight = renderViewHolder.getHeight();
        int targetWidth;
        if (layWidth > layHeight) {
            targetWidth = (int) (layHeight * aspectRatio);
        } else {
            int fitHeight = (int) ((1f / aspectRatio) * layWidth);
            if (fitHeight <= layHeight) {
                layHeight = fitHeight;
                targetWidth = layWidth;
            } else {
                targetWidth = (int) (layHeight * aspectRatio);
            }
        }
        int targetHeight = layHeight;
        if (targetWidth > layWidth) {
            targetHeight = (int) ((1f / aspectRatio) * layWidth);
            targetWidth = layWidth;
        }
        FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();
        previewParams.width = targetWidth;
        previewParams.height = targetHeight;
        previewParams.gravity = Gravity.CENTER;
        previewView.setLayoutParams(previewParams);

        // The overlay gets the same size and centring, so its coordinates match the rendered
        // frame.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        layoutParams.gravity = Gravity.CENTER;
        overlayView.setLayoutParams(layoutParams);
        overlayView.refreshLayout();
        overlayView.invalidate();
    }

    public VideoRenderView.RenderListener renderListener = new CoreReleaseListener();

    /**
     * Hears the preview: once the thumbnail of a back press is written, the core is released and
     * the screen left (DestroyCoreTask does nothing without a pending save).
     */
    public final class CoreReleaseListener implements VideoRenderView.RenderListener {
        public final VEEditorActivity activity = VEEditorActivity.this;

        @Override
        public void onThumbnailSaved(String path) {
            // The release step is handed to runOnUiThread, so it always runs on the UI thread.
            runOnUiThread(new DestroyCoreTask(this));
        }
    }

    // The back press's save in progress, with its "Saving..." dialog.
    public final class PendingSave {
        public final VEEditorActivity activity = VEEditorActivity.this;
        public final ProgressDialogHolder dialogHolder;

        public PendingSave(ProgressDialogHolder dialogHolder) {
            this.dialogHolder = dialogHolder;
        }
    }

    /**
     * Lets the static exitEditor reach the superclass's back handling without going through this
     * class's saving override.
     */
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }
}
