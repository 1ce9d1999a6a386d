/*
 * Holds a clip's seven color adjustments, with neutral defaults and Gson field names for
 * serialization. setValue turns a 0..100 slider position into the adjustment's own range and
 * stores it truncated to int. It then reports the stored value with the adjustment id to the
 * listener, cast to EditListener. publishAll reports all seven current values the same way. Both
 * calls need a listener that is an EditListener, or the cast fails.
 */
package app.editor;

import com.google.gson.annotations.SerializedName;
import app.editor.text.Clip;
import util.EditorUtils;

import com.velnorel.videoelements.TrackEditor.EditListener;
import com.velnorel.videoelements.VEElementBase.ElementHost;

import java.io.Serializable;

public final class ColorValues
		implements Cloneable, Serializable
{
	@SerializedName("brightness")
	public int brightness = 0;
	@SerializedName("contrast")
	public int contrast = 100;
	@SerializedName("saturation")
	public int saturation = 100;
	@SerializedName("hue")
	public int hue = 0;
	@SerializedName("gamma")
	public int gamma = 100;
	@SerializedName("temperature")
	public int temperature = 0;
	@SerializedName("vignette")
	public int vignette = 0;
	/**
	 * Clip handed back in every callback so the listener knows which clip changed.
	 */
	public Clip state;
	public ElementHost listener;
	
	public ColorValues() {}
	public ColorValues(final Clip state,
	                   final ElementHost listener)
	{
		this.state = state;
		this.listener = listener;
	}
	
	@Override
	public final ColorValues clone()
	{
		ColorValues clone = null;
		try
		{
			// Object.clone gives a shallow copy, so the clone shares state and listener; if
			// cloning fails, null is returned.
			clone = (ColorValues) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return clone;
	}
	
	public final void resetAll()
	{
		// A slider at 50 is the middle of 0..100, so each adjustment lands at the middle of its
		// range: brightness 0, contrast 100, saturation 100, hue 0, gamma 100, temperature 0 and
		// vignette 0, the same as the field defaults.
		setValue(162, 50);
		setValue(163, 50);
		setValue(164, 50);
		setValue(165, 50);
		setValue(166, 50);
		setValue(167, 50);
		setValue(168, 50);
	}
	
	// Maps a 0..100 slider value to the range of the given adjustment and publishes it.
	public final void setValue(int id, int value)
	{
		switch (id)
		{
			case 162:
			{
				float map = EditorUtils.mapRange(
						value, 0F, 100F, -60F, 60F);
				brightness = (int) map;
				// The listener receives the stored, rescaled value rather than the slider
				// position; an id outside 162..168 stores nothing and passes the raw value on.
				value = brightness;
				break;
			}
			case 165:
			{
				float map = EditorUtils.mapRange(
						value, 0F, 100F, -180F, 180F);
				hue = (int) map;
				value = hue;
				break;
			}
			case 163:
			{
				float map = EditorUtils.mapRange(
						value, 0F, 100F, 30F, 170F);
				contrast = (int) map;
				value = contrast;
				break;
			}
			case 164:
			{
				float map = EditorUtils.mapRange(
						value, 0F, 100F, 0F, 200F);
				saturation = (int) map;
				value = saturation;
				break;
			}
			case 166:
			{
				float map = EditorUtils.mapRange(
						value, 0F, 100F, 0F, 200F);
				gamma = (int) map;
				value = gamma;
				break;
			}
			case 167:
			{
				float map = EditorUtils.mapRange(
						value, 0F, 100F, -100F, 100F);
				temperature = (int) map;
				value = temperature;
				break;
			}
			case 168:
			{
				float map = EditorUtils.mapRange(
						value, 0F, 100F, -100F, 100F);
				vignette = (int) map;
				value = vignette;
				break;
			}
		}
		ElementHost elementHost = listener;
		Clip clip = state;
		((EditListener) elementHost).
				onValueChanged(clip, id, value);
	}
	
	/**
	 * Re-sends all seven current values without changing them, in id order 162 to 168.
	 */
	public final void publishAll()
	{
		ElementHost elementHost = listener;
		Clip clip = state;
		final int brightnessUsed = brightness;
		((EditListener) elementHost).
				onValueChanged(clip, 162, brightnessUsed);
		final int contrastUsed = contrast;
		((EditListener) elementHost).
				onValueChanged(clip, 163, contrastUsed);
		final int saturationUsed = saturation;
		((EditListener) elementHost).
				onValueChanged(clip, 164, saturationUsed);
		final int hueUsed = hue;
		((EditListener) elementHost).
				onValueChanged(clip, 165, hueUsed);
		final int gammaUsed = gamma;
		((EditListener) elementHost).
				onValueChanged(clip, 166, gammaUsed);
		final int temperatureUsed = temperature;
		((EditListener) elementHost).
				onValueChanged(clip, 167, temperatureUsed);
		final int vignetteUsed = vignette;
		((EditListener) elementHost).
				onValueChanged(clip, 168, vignetteUsed);
	}
}
