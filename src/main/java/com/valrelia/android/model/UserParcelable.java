/*
 * Copies an account's fields out of a server answer or a saved record, reading missing fields as
 * empty strings. It matches the tourist form except that it carries username instead of nickname.
 */
package com.valrelia.android.model;

import org.json.JSONObject;

public class UserParcelable {
    public String uid, username, access_token, avatar, s_avatar, expire_in, refresh_token, last_login_time;

    public UserParcelable(JSONObject json) {
        uid = json.optString("uid");
        username = json.optString("username");
        access_token = json.optString("access_token");
        avatar = json.optString("avatar");
        s_avatar = json.optString("s_avatar");
        expire_in = json.optString("expire_in");
        refresh_token = json.optString("refresh_token");
        last_login_time = json.optString("last_login_time");
    }
}
