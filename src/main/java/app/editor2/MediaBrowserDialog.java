/*
 * Builds a transparent-background chooser dialog with four clickable options, each wired to its
 * own listener that gets this object. launchMediaImport dismisses the chooser and starts
 * VEMediaImportActivity with the chosen media type. The result comes back to hostActivity under
 * the caller's request code. The constructor must run before show or launchMediaImport, because it
 * alone creates the dialog.
 */
package app.editor2;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velnorel.videoelements.R;
import com.velnorel.videoelements.VEMediaImportActivity;

public final class MediaBrowserDialog {
	public AlertDialog dialog;
	public Activity activity;
	public Activity hostActivity;

	/**
	 * Static helper that takes the chooser explicitly; the request code is what the host's
	 * onActivityResult receives, so separate codes let it tell the import kinds apart.
	 */
	public static void launchMediaImport(MediaBrowserDialog browserDialog, int mediaType, int requestCode) {
		// Dismissed first so the chooser is not left open over the host once the import screen
		// returns.
		browserDialog.dialog.dismiss();
		Intent intent = new Intent(browserDialog.activity, VEMediaImportActivity.class);
		intent.putExtra("mediaType", mediaType);
		// Started from hostActivity so the result is delivered there; with this constructor it is
		// the same object as activity.
		browserDialog.hostActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows the chooser built by the constructor.
	 */
	public final void show() {
		dialog.show();
	}

	/**
	 * The same AppCompatActivity serves as both the context and the activity that receives the result.
	 */
	public MediaBrowserDialog(AppCompatActivity activity) {
		this.activity = activity;
		this.hostActivity = activity;

		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the AlertDialog supplies the container through setView.
		View view = inflater.inflate(R.layout.media_browse_selection, null);

		LinearLayout videoBrowser = (LinearLayout) view.findViewById(R.id.media_browser_video);
		LinearLayout imageBrowser = (LinearLayout) view.findViewById(R.id.media_browser_image);
		LinearLayout audioBrowser = (LinearLayout) view.findViewById(R.id.media_browser_audio);
		LinearLayout assetBrowser = (LinearLayout) view.findViewById(R.id.media_browser_browser);

		// Each listener keeps this object, giving it access to the dialog and both activities.
		videoBrowser.setOnClickListener(new VideoImportClickListener(this));
		imageBrowser.setOnClickListener(new ImageImportClickListener(this));
		audioBrowser.setOnClickListener(new AudioImportClickListener(this));
		assetBrowser.setOnClickListener(new DocumentPickerClickListener(this));

		builder.setView(view);
		dialog = builder.create();
		// The window exists once create has run; a transparent background lets the layout's own
		// background replace the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
