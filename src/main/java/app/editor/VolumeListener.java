/*
 * Handles BottomPicker events for a clip's volume. Touch start saves the current volume. Each
 * progress change writes the new value to the label, the clip and the native helper. Touch stop
 * records an undo command that pairs the saved volume with the final one.
 */
package app.editor;

import android.widget.TextView;

import app.billing.BottomPicker;
import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.VENativeHelper;

/**
 * Handles a volume drag. The end of the drag records an undo step.
 */
public final class VolumeListener implements BottomPicker.ProgressListener
{
	public final VolumeContext owner;
	/**
	 * Its index 0 holds the volume at touch start. The array comes from the creator, so that
	 * caller can see the saved value.
	 */
	public final int[] savedVolume;
	public final TextView valueText;

	public VolumeListener(VolumeContext owner, int[] savedVolume, TextView valueText)
	{
		this.owner = owner;
		this.savedVolume = savedVolume;
		this.valueText = valueText;
	}

	@Override
	public void onProgress(int state, int value)
	{
		if (state == BottomPicker.TRACKING_TOUCH_START)
		{
			// If the start event never arrives, the undo step takes whatever value this slot
			// already holds.
			savedVolume[0] = owner.clip.volume;
		}
		else if (state == BottomPicker.PROGRESS_CHANGED)
		{
			valueText.setText(String.valueOf(value));
			owner.clip.volume = value;
			VENativeHelper.setClipVolume(owner.clip.timelineId, owner.clip.pieceId, owner.clip.trackIndex, value);
		}
		else if (state == BottomPicker.TRACKING_TOUCH_STOP)
		{
			// Both volumes travel in the bitRate field of ExportSettings under command 27,
			// addressed by timeline and track index.
			UndoManager.ExportSettings oldValue = new UndoManager.ExportSettings(owner.clip.timelineId, owner.clip.trackIndex);
			oldValue.bitRate = savedVolume[0];

			UndoManager.ExportSettings newValue = new UndoManager.ExportSettings(owner.clip.timelineId, owner.clip.trackIndex);
			newValue.bitRate = owner.clip.volume;

			UndoManager commandBatcher = UndoManager.getInstance();
			commandBatcher.addCommand(27,27, oldValue, newValue);
			commandBatcher.currentBatch = null;
		}
	}
}
