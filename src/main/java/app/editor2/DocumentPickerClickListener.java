/*
 * Closes the media chooser and opens the system document picker for one openable video, image or
 * audio file, started from the chooser's host activity with requestCode 35624. mediaTypeOf sorts a
 * returned address by the first of "image", "video" or "audio" that it contains.
 */
package app.editor2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The "Files" row (media_browser_browser) of the media chooser: closes the chooser and opens the
 * system document picker from the host activity. The host gets the picked file back under
 * requestCode 35624, takes a persistable read permission on it and adds it as image, video or
 * audio by its address.
 */
public final class DocumentPickerClickListener implements View.OnClickListener {

    public final MediaBrowserDialog owner;

    public DocumentPickerClickListener(MediaBrowserDialog v) {
        owner = v;
    }

    /** The media type the picked file's address names: 3 image, 2 video, 4 audio, 0 none of them. */
    public static int mediaTypeOf(Uri uri) {
        String address = uri.toString();
        // The whole address text is searched, in the order image, video, audio, so an address
        // containing both "image" and "video" counts as 3.
        return address.contains("image") ? 3 : address.contains("video") ? 2 : address.contains("audio") ? 4 : 0;
    }

    @Override
    public final void onClick(View view) {
        // The chooser is dismissed before the picker starts, so it is no longer on screen when the
        // result comes back.
        owner.dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*", "audio/*"});
        // Asking for persistable read permission here lets the host keep access to the returned
        // address after it takes that permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        owner.hostActivity.startActivityForResult(intent, 35624);
    }
}
