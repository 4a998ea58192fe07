package com.zallerix.kostina.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings kept between launches, all in the SharedPreferences file "ZALLERIX_DefaultSettings".
 * SharedPreferences is thread-safe, so these may be called from any thread.
 */
public class ZALLERIX_DefaultSettings {

    private static final String TAG = "ZALLERIX_DefaultSettings";
    public static final String PREFS_NAME = "ZALLERIX_DefaultSettings";

    private static final String g_lastDeviceTypeKey = "g_lastDeviceTypeKey";
    private static final String g_autoSyncTimeKey = "g_autoSyncTimeKey";
    /**
     * Firmware info is stored as JSON text under this prefix plus the module name; a null module
     * uses the bare prefix.
     */
    private static final String g_firmwareInfoKeyPrefix = "g_firmwareInfoKey_";

    private static SharedPreferences getPreferences(Context context) {
        // With MODE_PRIVATE, only this app can read the file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 unknown (also when nothing is saved), 1 NVT, 2 Mstar, 3 YiZhi, 4 GuoKe-Mstar.
     */
    public static int getLastDeviceType(Context context) {
        return getPreferences(context).getInt(g_lastDeviceTypeKey, 0);
    }

    public static void setLastDeviceType(Context context, int type) {
        // apply() writes to disk in the background, but the in-memory copy changes at once, so a
        // read right after sees the new type.
        getPreferences(context).edit().putInt(g_lastDeviceTypeKey, type).apply();
    }

    /**
     * Note the order: the value comes before the key.
     */
    public static void setStringForKey(Context context, String value, String key) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored, never null.
     */
    public static String getStringForKey(Context context, String key) {
        // putString with a null value removes the key, so the default covers that case too.
        return getPreferences(context).getString(key, "");
    }

    /**
     * Whether the phone clock is pushed to the camera on every connect. Nothing in the app turns it
     * off, so it is on unless the stored value says otherwise.
     */
    public static boolean enableAutoSyncTime(Context context) {
        return getPreferences(context).getBoolean(g_autoSyncTimeKey, true);
    }

    /**
     * The JSON saved by updateFirmwareInfo for module, or null when nothing was saved.
     */
    public static JSONObject loadFirmwareInfo(Context context, String module) throws JSONException {
        String text = getPreferences(context).getString(firmwareInfoKey(module), null);
        if (text == null || text.length() == 0) {
            return null;
        }
        // Stored text that is not valid JSON throws JSONException to the caller.
        return new JSONObject(text);
    }

    public static void updateFirmwareInfo(Context context, String module, JSONObject info) {
        ZALLERIX_LogUtil.d(TAG, "updateFirmwareInfo " + module + ": " + info);
        // Replaces any earlier info for the same module. A null info throws here, before anything
        // is written.
        getPreferences(context).edit().putString(firmwareInfoKey(module), info.toString()).apply();
    }

    private static String firmwareInfoKey(String module) {
        // A null module and an empty module name map to the same key, so they share one entry.
        return g_firmwareInfoKeyPrefix + (module == null ? "" : module);
    }
}
