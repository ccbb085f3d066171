/*
 * Logs in as a guest on a background thread, posting to the tourist path with the stored tourist's
 * token, or an empty token when none is stored. On success the answer replaces the stored tourist
 * and its token becomes the session token. A welcome line is then shown before the screen closes
 * two seconds later. On failure the message stays on screen and the screen stays open.
 */
package com.valrelia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.valrelia.android.model.GameConfig;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.TouristUserStorage;
import com.valrelia.android.utils.SdkResourceIds;

import org.json.JSONObject;

/** Guest login, as the stored tourist when there is one. */
public class TouristActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        setContentView(text);
        final Context context = this;
        new AsyncTask<String, Integer, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                TouristUserParceable tup = new TouristUserStorage(context).load();
                return Login_RegActivity.request(context, tup == null ? "" : tup.access_token, "tourist");
            }

            @Override
            protected void onPostExecute(Object answer) {
                if (answer instanceof JSONObject) {
                    new TouristUserStorage(context).save((JSONObject) answer);
                    TouristUserParceable tup = new TouristUserParceable((JSONObject) answer);
                    GameConfig.userToken = tup.access_token;
                    text.setText(getString(SdkResourceIds.string.welcomeMsg, tup.nickname));
                    // This is a plain Activity, not a ResultActivity, so closing it stores no
                    // answer and wakes no waiting caller.
                    WelcomeActivity.finishLater(TouristActivity.this);
                } else {
                    text.setText(answer.toString());
                }
            }
        }.execute("");
    }
}
