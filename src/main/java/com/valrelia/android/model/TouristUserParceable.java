/*
 * Copies a tourist's fields out of a server answer or a saved record. optString turns a missing
 * field into an empty string, so a record without access_token has an empty token, which
 * LoginManager treats as not logged in.
 */
package com.valrelia.android.model;

import org.json.JSONObject;

public class TouristUserParceable {
    public String uid, nickname, access_token, avatar, s_avatar, expire_in, refresh_token, last_login_time;

    public TouristUserParceable(JSONObject json) {
        uid = json.optString("uid");
        nickname = json.optString("nickname");
        access_token = json.optString("access_token");
        avatar = json.optString("avatar");
        s_avatar = json.optString("s_avatar");
        expire_in = json.optString("expire_in");
        refresh_token = json.optString("refresh_token");
        last_login_time = json.optString("last_login_time");
    }
}
