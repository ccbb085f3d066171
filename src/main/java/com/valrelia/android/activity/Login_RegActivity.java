/*
 * Collects a name and password and posts them on a background thread to the server path named by
 * the intent extra, sending the stored tourist's token only when binding. A success answer is
 * saved as the user and the stored tourist is cleared. Its uid, username and token then become the
 * result that ResultActivity.finish hands to the waiting caller. A failure answer only shows its
 * message as a toast and leaves the form open. A plain login with a saved user skips the form
 * entirely.
 */
package com.valrelia.android.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valrelia.android.api.SdkApiClient;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.core.LoginManager;
import com.valrelia.android.model.GameConfig;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.TouristUserStorage;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.model.UserStorage;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.SdkResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

/** Account login, register or tourist binding, as the "intent" extra says (login, register, tourist_bind). */
public class Login_RegActivity extends ResultActivity {
    /**
     * Read from the "intent" extra and used unchanged as the server path in submit, so it must
     * name a path the server knows.
     */
    private String intentType;
    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        intentType = extras.getString("intent");
        UserParcelable stored = new UserStorage(this).load();
        // Only a plain login reuses the saved session. With isSwitchUser set, or for register and
        // tourist_bind, the form is shown even when a user is stored.
        if ("login".equals(intentType) && !extras.getBoolean("isSwitchUser") && stored != null) {
            finishWithUser(stored);
            return;
        }
        setContentView(SdkResourceIds.layout.sdk_login);
        username = findViewById(SdkResourceIds.id.username);
        password = findViewById(SdkResourceIds.id.password);
        // Prefilled credentials come from the extras. An absent extra gives null, which setText
        // shows as an empty field.
        username.setText(extras.getString("username"));
        password.setText(extras.getString("password"));
        findViewById(SdkResourceIds.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String name = username.getText().toString();
        final String pw = password.getText().toString();
        // Either field empty stops here with a toast, sends no request, and keeps the screen open.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pw)) {
            Toast.makeText(this, SdkResourceIds.string.emptyFieldMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        final Context context = this;
        // The request runs off the main thread, and onPostExecute returns to it to write storage
        // and touch views.
        new AsyncTask<String, Integer, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                // binding turns the stored tourist, named by its token, into the account
                TouristUserParceable tup = new TouristUserStorage(context).load();
                // For login and register this token is the empty string.
                String token = "tourist_bind".equals(intentType) && tup != null ? tup.access_token : "";
                // Names and values alternate in pairs, e.g. username=ann and password=pw1, which
                // post appends after appId and token.
                return request(context, token, intentType, "username", name, "password", pw);
            }

            @Override
            protected void onPostExecute(Object answer) {
                // request returns either the answer's data as a JSONObject or a String message, so
                // the type alone decides success.
                if (answer instanceof JSONObject) {
                    new UserStorage(context).save((JSONObject) answer);
                    // A successful account login or bind drops the stored tourist, so LoginManager
                    // stops reporting a tourist session.
                    LoginManager.loginoutTourist(context);
                    finishWithUser(new UserParcelable((JSONObject) answer));
                } else {
                    Toast.makeText(context, answer.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }

    /** The server's answer to path, or the message of its failure. */
    static Object request(Context context, String token, String path, String... params) {
        try {
            return new SdkApiClient(context, token).post(path, params);
        } catch (ValreLiaExceptionCode e) {
            return ValreLiaExceptionCode.getErrorMessage(e.mCode);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return ValreLiaExceptionCode.getErrorMessage(1000);
        }
    }

    private void finishWithUser(UserParcelable up) {
        // Sets the session token that the rest of the SDK reads from GameConfig. If building the
        // JSON fails, result stays null and finish removes any stored answer instead of storing
        // one.
        GameConfig.userToken = up.access_token;
        try {
            result = new JSONObject().put("result", 1).put("uid", up.uid).put("username", up.username)
                    .put("access_token", up.access_token).toString();
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }
}
