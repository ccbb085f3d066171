/*
 * Keeps the reset-password switch in the shared valrelia_sdk preferences, the same file that holds
 * the user and tourist records.
 */
package com.valrelia.android.model;

import android.content.Context;
import android.content.SharedPreferences;

public class ResetPwSwitchStorage {
    private SharedPreferences sp;

    public ResetPwSwitchStorage(Context context) {
        sp = context.getSharedPreferences("valrelia_sdk", Context.MODE_PRIVATE);
    }

    public ResetPwSwitchModel load() {
        String state = sp.getString("resetPwState", null);
        // The state key alone decides presence. Without it, load returns null even if a url is
        // stored; with it, the url may still be null.
        return state == null ? null : new ResetPwSwitchModel(state, sp.getString("resetPwUrl", null));
    }

    public void save(ResetPwSwitchModel model) {
        sp.edit().putString("resetPwState", model.state).putString("resetPwUrl", model.url).apply();
    }
}
