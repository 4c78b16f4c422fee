/*
 * Keeps the app's tokens, chosen year, web URL and user id as strings in the private preferences
 * file bss, through one shared instance. init must run before getInstance, which returns null
 * until then. The instance holds only the application context, so it keeps no activity alive.
 */
package com.client.bss.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceServices {

    private static PreferenceServices instance;
    private final SharedPreferences preferences;

    private PreferenceServices(Context context) {
        preferences = context.getSharedPreferences("bss", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PreferenceServices(context.getApplicationContext());
    }

    public static PreferenceServices getInstance() {
        return instance;
    }

    private void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getFirebaseToken() {
        // Gives an empty string, not null, while no token has been saved.
        return preferences.getString("firebase_token", "");
    }

    public void setFirebaseToken(String token) {
        put("firebase_token", token);
    }

    public void setApiToken(String token) {
        put("api_token", token);
    }

    public void setyearId(String yearId) {
        put("year_id", yearId);
    }

    public void setWeburl(String weburl) {
        put("weburl", weburl);
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }
}
