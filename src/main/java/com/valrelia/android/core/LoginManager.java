/*
 * Answers and clears login state using only the saved user and tourist records. A session counts
 * as logged in only when its record loads and carries a non-empty access token.
 */
package com.valrelia.android.core;

import android.content.Context;
import android.text.TextUtils;

import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.TouristUserStorage;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.model.UserStorage;

public class LoginManager {
    /**
     * Removes only the saved record; GameConfig.userToken keeps its value.
     */
    public static void loginoutUser(Context context) {
        new UserStorage(context).clear();
    }

    public static void loginoutTourist(Context context) {
        new TouristUserStorage(context).clear();
    }

    public static boolean checkIsLogined(Context context) {
        UserParcelable up = new UserStorage(context).load();
        return up != null && !TextUtils.isEmpty(up.access_token);
    }

    public static boolean checkIsTouristLogined(Context context) {
        return checkIsTouristLogined(new TouristUserStorage(context).load());
    }

    /**
     * Lets callers that have already loaded the tourist, such as WelcomeActivity, test it without
     * a second load.
     */
    public static boolean checkIsTouristLogined(TouristUserParceable tup) {
        return tup != null && !TextUtils.isEmpty(tup.access_token);
    }
}
