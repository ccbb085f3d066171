/*
 * Picks a greeting from local storage only, with no network call. A tourist with a token wins over
 * a stored account, and with neither the not-logged-in text is shown. The screen then closes on
 * its own.
 */
package com.valrelia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.valrelia.android.core.LoginManager;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.TouristUserStorage;
import com.valrelia.android.model.UserStorage;
import com.valrelia.android.utils.SdkResourceIds;

/** Greets the logged-in player, then closes by itself. */
public class WelcomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        TouristUserParceable tup = new TouristUserStorage(this).load();
        if (LoginManager.checkIsTouristLogined(tup)) {
            text.setText(getString(SdkResourceIds.string.welcomeMsg, tup.nickname));
        } else if (LoginManager.checkIsLogined(this)) {
            text.setText(getString(SdkResourceIds.string.welcomeMsg, new UserStorage(this).load().username));
        } else {
            text.setText(SdkResourceIds.string.notLoggedInMsg);
        }
        setContentView(text);
        finishLater(this);
    }

    /**
     * Posts finish to a Handler on the calling thread's Looper, to run 2000 ms later. Both callers
     * run on the main thread, which has a Looper.
     */
    static void finishLater(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 2000);
    }
}
