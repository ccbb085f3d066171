/*
 * Saves the logged-in account's answer as raw JSON text under the user key of the shared
 * preferences, and rebuilds it on load.
 */
package com.valrelia.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStorage {
    private SharedPreferences sp;

    public UserStorage(Context context) {
        sp = context.getSharedPreferences("valrelia_sdk", Context.MODE_PRIVATE);
    }

    public UserParcelable load() {
        String json = sp.getString("user", null);
        try {
            // A missing record and unreadable text both give null.
            return json == null ? null : new UserParcelable(new JSONObject(json));
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    public void save(JSONObject user) {
        // The whole answer is stored, so every field UserParcelable reads later survives a
        // restart.
        sp.edit().putString("user", user.toString()).apply();
    }

    public void clear() {
        sp.edit().remove("user").apply();
    }
}
