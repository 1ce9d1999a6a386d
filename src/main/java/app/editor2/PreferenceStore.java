/*
 * Wraps the app-private SharedPreferences file "preference", storing and reading ints with 0 as
 * default and reading a stored access id.
 */
package app.editor2;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    public static PreferenceStore instance;

    public SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the caller waits until the value is on disk.
     */
    public final void saveInt(String key, int value) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public final int getInt(String key) {
        if (preferences == null) {
            return 0;
        }
        return preferences.getInt(key, 0);
    }

    public final String getPublicAccessId() {
        if (preferences == null) {
            return null;
        }
        // Yields null only when preferences are missing and an empty string when the key was never
        // saved, so callers must handle both.
        return preferences.getString("public_access_id_store", "");
    }
}
