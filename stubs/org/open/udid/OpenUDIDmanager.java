// Stand-in for the OpenUDID library's OpenUDIDmanager: a random per-install id created once and
// kept in SharedPreferences.
package org.open.udid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDIDmanager {
    static final String PREFS_NAME = "openudid_prefs";
    static final String PREF_KEY = "openudid";
    private static String openUDID;

    /**
     * Done before returning, from this app alone; OpenUDID finishes later after querying other
     * apps.
     */
    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = String.format("%016x", new SecureRandom().nextLong());
            prefs.edit().putString(PREF_KEY, id).commit();
        }
        openUDID = id;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
