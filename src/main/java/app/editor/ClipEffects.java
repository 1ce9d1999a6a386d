/*
 * Holds nine integer effect values for a clip under the ids 152 to 160 and reports each change to
 * a listener. setParam writes one value and then calls onEffectChanged; for the two position ids
 * it first turns seek-bar units into a signed offset. resetDefaults goes through setParam for
 * every id, and dispatchAll resends all stored values. Every notification casts the listener to
 * EditListener.
 */
package app.editor;

import app.editor.text.Clip;
import util.EditorUtils;
import com.velnorel.videoelements.TrackEditor.EditListener;
import com.velnorel.videoelements.VEElementBase.ElementHost;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ClipEffects implements Cloneable, Serializable
{
	@SerializedName("scale")
	public int scale = 100;
	@SerializedName("rotation")
	public int rotation = 0;
	@SerializedName("opacity")
	public int opacity = 100;
	@SerializedName("xPosition")
	public int xPosition = 0;
	@SerializedName("yPosition")
	public int yPosition = 0;
	@SerializedName("cropTop")
	public int cropTop = 0;
	@SerializedName("cropBottom")
	public int cropBottom = 0;
	@SerializedName("cropLeft")
	public int cropLeft = 0;
	@SerializedName("cropRight")
	public int cropRight = 0;
	public Clip clip;
	/**
	 * Each notification casts this to EditListener, so a null or other host makes setParam,
	 * resetDefaults and dispatchAll throw.
	 */
	public ElementHost listener;

	/**
	 * Leaves clip and listener null, so an instance made here can hold and show values, but any
	 * setParam call fails on the null listener.
	 */
	public ClipEffects()
	{
	}

	public ClipEffects(Clip clip, ElementHost listener)
	{
		this.clip = clip;
		this.listener = listener;
	}

	/**
	 * Object.clone makes a shallow copy: the nine ints are copied, while the copy shares clip and
	 * listener with the original.
	 */
	@Override
	public ClipEffects clone()
	{
		ClipEffects effects = null;

		try
		{
			effects = (ClipEffects) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return effects;
	}

	public void resetDefaults()
	{
		// Ids 154 and 155 take seek-bar units, so 100, the middle of 0..200, is passed to store a
		// zero offset. Each setParam call notifies the listener, which makes nine callbacks in
		// all.
		setParam(152, 100);
		setParam(153, 0);
		setParam(156, 100);
		setParam(154, 100);
		setParam(155, 100);
		setParam(157, 0);
		setParam(158, 0);
		setParam(159, 0);
		setParam(160, 0);
	}

	/**
	 * An unknown id changes no field, but the listener still gets the value as given. For 154 and
	 * 155 the listener gets the mapped offset, for example 150 becomes 50.
	 */
	public void setParam(int type, int value)
	{
		switch (type)
		{
			case 152:
				scale = value;
				break;
			case 153:
				rotation = value;
				break;
			case 156:
				opacity = value;
				break;
			case 154:
				// seek bar range 0..200 maps to offset -100..100
				value = (int) EditorUtils.mapRange(value, 0.0F, 200.0F, -100.0F, 100.0F);
				xPosition = value;
				break;
			case 155:
				value = (int) EditorUtils.mapRange(value, 0.0F, 200.0F, -100.0F, 100.0F);
				yPosition = value;
				break;
			case 157:
				cropTop = value;
				break;
			case 158:
				cropBottom = value;
				break;
			case 159:
				cropLeft = value;
				break;
			case 160:
				cropRight = value;
				break;
		}

		((EditListener) listener).onEffectChanged(clip, type, value);
	}

	/**
	 * Sends the stored values in the same id order as resetDefaults. The positions are sent as
	 * -100..100 offsets, not as seek-bar units.
	 */
	public void dispatchAll()
	{
		((EditListener) listener).onEffectChanged(clip, 152, scale);
		((EditListener) listener).onEffectChanged(clip, 153, rotation);
		((EditListener) listener).onEffectChanged(clip, 156, opacity);
		((EditListener) listener).onEffectChanged(clip, 154, xPosition);
		((EditListener) listener).onEffectChanged(clip, 155, yPosition);
		((EditListener) listener).onEffectChanged(clip, 157, cropTop);
		((EditListener) listener).onEffectChanged(clip, 158, cropBottom);
		((EditListener) listener).onEffectChanged(clip, 159, cropLeft);
		((EditListener) listener).onEffectChanged(clip, 160, cropRight);
	}
}
