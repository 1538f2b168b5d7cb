/*
 * Reads and writes the on/off flag for sync in a private SharedPreferences file. Both methods name
 * the same file and the key from R.string.sync_key, so a change to either must be made in both.
 */
package es.fenvedor.intratimeroute.app;

import android.content.Context;
import android.content.SharedPreferences;

import es.fenvedor.intratimeroute.R;

/**
 * Permite leer/escribir las preferencias de sincronización
 */
public class SyncPreferences {

    public static void setSyncEnabled(Context context, boolean syncEnabled) {
        SharedPreferences prefs =
                context.getSharedPreferences("INTRATIMEROUTEPREDS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(context.getString(R.string.sync_key), syncEnabled);
        // apply writes to disk in the background. A read on the same preferences right afterwards
        // already sees the new value in memory.
        editor.apply();
    }

    public static boolean isSyncEnabled(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("INTRATIMEROUTEPREDS", Context.MODE_PRIVATE);

        // The default is true, so sync counts as enabled until it is first switched off.
        return prefs.getBoolean(context.getString(R.string.sync_key), true);
    }

}
