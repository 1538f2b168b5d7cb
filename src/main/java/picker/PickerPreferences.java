/*
 * Wraps a private SharedPreferences file for the picker, holding a folder name and a debug flag.
 * getFolderName returns null until setFolderName has run. isDebug returns false unless key_debug
 * is written somewhere else, because this class has no setter for it.
 */
package picker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences used by the picker: the folder name
 * and the debug flag.
 */
public class PickerPreferences {
    public SharedPreferences prefs;

    private static final String KEY_FOLDER = "folder_name";
    private static final String KEY_DEBUG = "key_debug";

    public PickerPreferences(Context context) {
        prefs = context.getSharedPreferences("com.kbeanie.multipicker.preferences",
                Context.MODE_PRIVATE);
    }

    public void setFolderName(String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_FOLDER, name);
        editor.apply();
    }

    public String getFolderName() {
        return prefs.getString(KEY_FOLDER, null);
    }

    public boolean isDebug() {
        return prefs.getBoolean(KEY_DEBUG, false);
    }
}
