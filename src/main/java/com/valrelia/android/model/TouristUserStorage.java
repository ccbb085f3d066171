/*
 * Saves the tourist answer as raw JSON text under the tourist key and rebuilds a
 * TouristUserParceable from that text on load.
 */
package com.valrelia.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristUserStorage {
    private SharedPreferences sp;

    public TouristUserStorage(Context context) {
        sp = context.getSharedPreferences("valrelia_sdk", Context.MODE_PRIVATE);
    }

    public TouristUserParceable load() {
        String json = sp.getString("tourist", null);
        try {
            // A missing record and unreadable text both give null, so callers need only the null
            // check.
            return json == null ? null : new TouristUserParceable(new JSONObject(json));
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    public void save(JSONObject tourist) {
        // Saving replaces any earlier tourist. apply writes to disk in the background, while later
        // loads in the same process already see the new value.
        sp.edit().putString("tourist", tourist.toString()).apply();
    }

    public void clear() {
        sp.edit().remove("tourist").apply();
    }
}
