/*
 * Bridges game calls to the SDK's screens and login state. The open methods fill one shared Bundle
 * with GameConfig values, the calling pid and an "intent" tag, start an activity and return at
 * once. waitForRegister, waitForNotice and exitGame start an activity and then block the calling
 * thread on a per-pid lock in pendingResults until a result is put in resultMap and that lock is
 * notified. logout, checkLoginStatus and getUserInfo answer at once with JSON strings built from
 * LoginManager and the stored user records. These six methods share a running flag, while
 * initSdkAsync, preloadSdkAsync and loadRemoteConfig move their work onto background threads.
 */
package com.valrelia.android.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrelia.android.activity.ExitActivity;
import com.valrelia.android.activity.H5ResetPasswordActivity;
import com.valrelia.android.activity.Login_RegActivity;
import com.valrelia.android.activity.NoticeActivity;
import com.valrelia.android.activity.TouristActivity;
import com.valrelia.android.activity.WelcomeActivity;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.api.SdkApiClient;
import com.valrelia.android.core.LoginManager;
import com.valrelia.android.core.SdkInitializer;
import com.valrelia.android.model.GameConfig;
import com.valrelia.android.model.ResetPwSwitchModel;
import com.valrelia.android.model.ResetPwSwitchStorage;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.TouristUserStorage;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.model.UserStorage;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.SdkResourceIds;
import com.valrelia.android.utils.WebUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * The two static maps are keyed by an Integer pid, which is why the sparse-array lint hint is
 * suppressed. Because the maps are static, every instance of this helper in the process shares
 * them.
 */
@SuppressLint("UseSparseArrays")
public class SdkActivityHelper {
    // calling pid -> lock object waited on until the started activity delivers its result
    public final static HashMap<Integer, Integer> pendingResults = new HashMap<Integer, Integer>();
    // calling pid -> result delivered by the started activity
    public final static HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
    /**
     * Activity used as the Context for every launch, resource lookup and storage object created
     * here.
     */
    private Activity activity = null;
    /**
     * Used only by the two async tasks to report init and preload failures.
     */
    private SdkApiClient apiClient = null;
    /**
     * Set by the blocking and JSON methods for the span of one call. While it is true, each of
     * them returns "is runing" at once and does no work. The open methods never read it, so they
     * can launch while a blocking call waits.
     */
    private boolean running = false;
    /**
     * One Bundle is shared by every open and wait method. Keys written by an earlier call stay in it
     * for later launches unless they are overwritten; openLogin and waitForRegister drop username,
     * password and isSwitchUser.
     */
    private Bundle extras = null;

    /**
     * The empty second argument to SdkApiClient is passed as it stands.
     */
    public SdkActivityHelper(Activity activity) {
        this.activity = activity;
        apiClient = new SdkApiClient(this.activity, "");
    }

    /**
     * Writes CallingPid into the given Bundle itself rather than a copy, so a Bundle passed in
     * keeps the key afterwards. A null Bundle is replaced by a fresh one that carries only the
     * pid.
     */
    public static void startActivityWithPid(Context context, Class<?> cls, int pid, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle == null)
            bundle = new Bundle();
        bundle.putInt("CallingPid", pid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Runs SdkInitializer.init off the calling thread and returns before it finishes. Each failure
     * is logged and sent to reportError with 1 and 0 as the first two arguments. A
     * ValreLiaExceptionCode sends its own code and looked-up message, and an HttpException or
     * IOException sends 1000 with the exception message. Nothing is retried and no result reaches
     * the caller.
     */
    public void initSdkAsync() {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    SdkInitializer.init(activity);
                } catch (ValreLiaExceptionCode komoEx) {
                    String errMsg = ValreLiaExceptionCode.getErrorMessage(komoEx.mCode);
                    apiClient.reportError(1, 0, komoEx.mCode, errMsg);
                    LogUtils.printExceptionStackTrace(komoEx);
                } catch (HttpException httpEx) {
                    apiClient.reportError(1, 0, 1000, httpEx.getMessage());
                    LogUtils.printExceptionStackTrace(httpEx);
                } catch (IOException ioEx) {
                    apiClient.reportError(1, 0, 1000, ioEx.getMessage());
                    LogUtils.printExceptionStackTrace(ioEx);
                }
                return null;
            }
        };
        task.execute("");
    }

    /**
     * Starts TouristActivity with the "tourist" tag. The channel is stored with putSerializable
     * here, while every other method stores it as a String.
     */
    public void openTouristActivity(int pid) {
        if (extras == null)
            extras = new Bundle();
        try {
            extras.putString("appId", GameConfig.g_appId);
            extras.putSerializable("channel", GameConfig.g_channel);
            extras.putString("serverId", GameConfig.g_serverId);
            extras.putString("merchantId", GameConfig.g_merchantId);
            extras.putString("key", GameConfig.g_key);
            extras.putString("appKey", GameConfig.g_appkey);
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "tourist");
        } catch (Exception e1) {
            LogUtils.printExceptionStackTrace(e1);
        }
        Intent intent = new Intent(activity, TouristActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Starts Login_RegActivity with the "tourist_bind" tag and the given credentials. It leaves
     * isSwitchUser untouched, so a value set by an earlier login call is still sent.
     */
    public void openBindAccountActivity(int pid, String name, String pw) {
        if (extras == null)
            extras = new Bundle();
        try {
            extras.putString("appId", GameConfig.g_appId);
            extras.putString("channel", GameConfig.g_channel);
            extras.putString("serverId", GameConfig.g_serverId);
            extras.putString("merchantId", GameConfig.g_merchantId);
            extras.putString("key", GameConfig.g_key);
            extras.putString("appKey", GameConfig.g_appkey);
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "tourist_bind");
            extras.putString("username", name);
            extras.putString("password", pw);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        Intent intent = new Intent(activity, Login_RegActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Starts Login_RegActivity with the "login" tag plus the credentials and the switch-user flag.
     * The username and password stay in the Bundle for later launches until openLogin or
     * waitForRegister removes them.
     */
    public void openLoginWithCredentials(int pid, String name, String pw, boolean isSwitchUser) {
        if (extras == null) {
            extras = new Bundle();
        }
        try {
            extras.putString("appId", GameConfig.g_appId);
            extras.putString("channel", GameConfig.g_channel);
            extras.putString("serverId", GameConfig.g_serverId);
            extras.putString("merchantId", GameConfig.g_merchantId);
            extras.putString("key", GameConfig.g_key);
            extras.putString("appKey", GameConfig.g_appkey);
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "login");
            extras.putBoolean("isSwitchUser", isSwitchUser);
            extras.putString("username", name);
            extras.putString("password", pw);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        Intent intent = new Intent(activity, Login_RegActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Same launch as openLoginWithCredentials but without credentials. It does not remove them
     * either, so after openLoginWithCredentials(pid, "a", "b", false) this call still sends
     * username "a" and password "b".
     */
    public void openSwitchUserLogin(int pid, boolean isSwitchUser) {
        if (extras == null) {
            extras = new Bundle();
        }
        try {
            extras.putString("appId", GameConfig.g_appId);
            extras.putString("channel", GameConfig.g_channel);
            extras.putString("serverId", GameConfig.g_serverId);
            extras.putString("merchantId", GameConfig.g_merchantId);
            extras.putString("key", GameConfig.g_key);
            extras.putString("appKey", GameConfig.g_appkey);
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "login");
            extras.putBoolean("isSwitchUser", isSwitchUser);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        Intent intent = new Intent(activity, Login_RegActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Integer.valueOf throws NumberFormatException for a policy id that is not a number, before
     * any handler runs; loadRemoteConfig catches that. When handlePrivacyPolicy returns false, it
     * is called a second time with id 1 and a fixed fallback URL, and the result of that second
     * call is ignored.
     */
    public void checkPrivacyPolicy(String policyId, String codeStr) {
        int policyIdInt = Integer.valueOf(policyId);
        boolean isAccept = WebUtils.handlePrivacyPolicy(activity, policyIdInt, codeStr);
        if (!isAccept){
            WebUtils.handlePrivacyPolicy(activity, 1, "https://www.sdk-vendor.example/sdk/privacypolicy/");
        }
    }

    /**
     * Seeds storage with a default reset-password switch (state "1" plus a fixed URL) only when
     * none is saved yet. That default is written on the calling thread before the fetch starts, so
     * a read made right after this call finds a value.
     */
    public void loadRemoteConfig() {
        ResetPwSwitchStorage resetPwSwitchStorage = new ResetPwSwitchStorage(activity);
        ResetPwSwitchModel defaultModel = resetPwSwitchStorage.load();
        if (defaultModel == null) {
            resetPwSwitchStorage.save(new ResetPwSwitchModel("1", "https://www.sdk-vendor.example/sdk/retrieve/"));
        }
        // The fetch runs on a plain thread. A policy id that is not a number skips the policy check only.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] config = SdkInitializer.fetchRemoteConfig(activity);
                    // The reply must have at least four entries: state, URL, privacy policy id and
                    // policy string. A null or shorter reply changes nothing.
                    if (config != null && config.length >= 4) {
                        ResetPwSwitchModel resetPwSwitchModel = new ResetPwSwitchModel();
                        resetPwSwitchModel.state = config[0];
                        resetPwSwitchModel.url = config[1];
                        try {
                            checkPrivacyPolicy(config[2], config[3]);
                        } catch (NumberFormatException e) {
                            LogUtils.printExceptionStackTrace(e);
                        }
                        ResetPwSwitchStorage resetPwSwitchStorage = new ResetPwSwitchStorage(activity);
                        // State "0" keeps the stored switch as it is. State "1" with a non-empty
                        // URL overwrites it. Any other state, or "1" with an empty URL, is ignored
                        // too.
                        if (resetPwSwitchModel.state.equals("0")) {
                        } else if (resetPwSwitchModel.state.equals("1")) {
                            if (!TextUtils.isEmpty(resetPwSwitchModel.url)) {
                                resetPwSwitchStorage.save(resetPwSwitchModel);
                            }
                        }

                    }
                } catch (ValreLiaExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }).start();

    }

    /**
     * Plain login launch. Removing isSwitchUser, username and password keeps values from earlier
     * credential or switch-user calls out of this launch.
     */
    public void openLogin(int pid) {
        if (extras == null) {
            extras = new Bundle();
        }
        try {
            extras.putString("appId", GameConfig.g_appId);
            extras.putString("channel", GameConfig.g_channel);
            extras.putString("serverId", GameConfig.g_serverId);
            extras.putString("merchantId", GameConfig.g_merchantId);
            extras.putString("key", GameConfig.g_key);
            extras.putString("appKey", GameConfig.g_appkey);
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "login");
            extras.remove("isSwitchUser");
            extras.remove("username");
            extras.remove("password");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        Intent intent = new Intent(activity, Login_RegActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Sets only the pid, credentials and "resetPwd" tag. Keys such as appId or channel reach
     * H5ResetPasswordActivity only if an earlier call on this helper left them in the Bundle.
     */
    public void openResetPasswordActivity(int pid, String name, String pw) {
        if (extras == null) {
            extras = new Bundle();
        }
        try {
            extras.putInt("CallingPid", pid);
            extras.putString("username", name);
            extras.putString("password", pw);
            extras.putString("intent", "resetPwd");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        Intent intent = new Intent(activity, H5ResetPasswordActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Blocks the calling thread until the register screen delivers a result. The screen must store
     * it in resultMap under the calling pid and notify the object held in pendingResults for that
     * pid. The return value is the result's toString, "" when none was stored, or
     * "localInterruptedException" when the wait is interrupted.
     */
    public String waitForRegister() {
        if (running) {
            return "is runing";
        }
        running = true;
        // For a call made within the same process this is the process's own pid, so the lock, the
        // CallingPid extra and the resultMap key all share one number.
        int pid = Binder.getCallingPid();
        // The same Integer object is stored as key and value. Its value is the lock later waited
        // on, and a lock left from an earlier call for this pid is reused.
        if (!pendingResults.containsKey(Integer.valueOf(pid))) {
            Integer lock = Integer.valueOf(pid);
            pendingResults.put(lock, lock);
        }
        if (extras == null) {
            extras = new Bundle();
        }
        try {
            extras.putString("appId", GameConfig.g_appId);
            extras.putString("merchantId", GameConfig.g_merchantId);
            extras.putString("serverId", GameConfig.g_serverId);
            extras.putString("key", GameConfig.g_key);
            extras.putString("channel", GameConfig.g_channel);
            extras.putString("appKey", GameConfig.g_appkey);
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "register");
            // Credentials are dropped so the register screen never opens with a username or
            // password left from a login call.
            extras.remove("username");
            extras.remove("password");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // The Bundle already holds CallingPid, so this call writes the same value again.
        startActivityWithPid(activity, Login_RegActivity.class, pid, extras);
        try {
            // blocks until the started activity stores its result and notifies
            synchronized (pendingResults.get(Integer.valueOf(pid))) {
                pendingResults.get(Integer.valueOf(pid)).wait();
                // The lock entry is removed once woken, and the next blocking call creates it
                // again. The resultMap entry is read below but not removed.
                pendingResults.remove(Integer.valueOf(pid));
            }
            Object result = resultMap.get(Integer.valueOf(pid));
            if (result != null) {
                running = false;
                return result.toString();
            } else {
                running = false;
            }
            return "";

        } catch (InterruptedException e) {
            LogUtils.printExceptionStackTrace(e);
            running = false;
            return "localInterruptedException";
        }

    }

    /**
     * Starts WelcomeActivity with the "welcome" tag and returns without waiting for any result.
     */
    public void openWelcomeActivity(int pid) {
        if (extras == null) {
            extras = new Bundle();
        }
        try {
            extras.putString("appId", GameConfig.g_appId);
            extras.putString("channel", GameConfig.g_channel);
            extras.putString("serverId", GameConfig.g_serverId);
            extras.putString("merchantId", GameConfig.g_merchantId);
            extras.putString("key", GameConfig.g_key);
            extras.putString("appKey", GameConfig.g_appkey);
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "welcome");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Same blocking pattern as waitForRegister, but it opens NoticeActivity with the "notice" tag.
     * It does not remove username or password, so credentials left in the Bundle travel with this
     * launch.
     */
    public String waitForNotice() {
        if (running) {
            return "is runing";
        }
        running = true;
        int pid = Binder.getCallingPid();
        if (!pendingResults.containsKey(Integer.valueOf(pid))) {
            Integer lock = Integer.valueOf(pid);
            pendingResults.put(lock, lock);
        }

        if (extras == null) {
            extras = new Bundle();
        }
        try {
            extras.putString("appId", GameConfig.g_appId);
            extras.putString("merchantId", GameConfig.g_merchantId);
            extras.putString("serverId", GameConfig.g_serverId);
            extras.putString("key", GameConfig.g_key);
            extras.putString("channel", GameConfig.g_channel);
            extras.putString("appKey", GameConfig.g_appkey);
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "notice");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // The activity is started before this thread takes the lock and waits below, so the result
        // is handed back through the pendingResults entry for this pid.
        startActivityWithPid(activity, NoticeActivity.class, pid, extras);
        try {
            synchronized (pendingResults.get(Integer.valueOf(pid))) {
                pendingResults.get(Integer.valueOf(pid)).wait();
                pendingResults.remove(Integer.valueOf(pid));
            }
            Object result = resultMap.get(Integer.valueOf(pid));
            if (result != null) {
                running = false;
                return result.toString();
            } else {
                running = false;
            }
            return "";

        } catch (InterruptedException e) {
            LogUtils.printExceptionStackTrace(e);
            running = false;
            return "localInterruptedException";
        }

    }

    /**
     * Clears both the account and the tourist login and empties GameConfig.userToken. On success,
     * result is the string "1" plus a tips text. If any step throws, result is the number -1 with
     * error_code 3003, so callers see different JSON types for the two outcomes. If even the error
     * JSON cannot be built, the exception message is returned in place of JSON.
     */
    public String logout() {
        if (running) {
            return "is runing";
        }
        running = true;
        String json;
        JSONObject jsonObject = null;
        try {
            LoginManager.loginoutUser(activity);
            LoginManager.loginoutTourist(activity);
            jsonObject = new JSONObject();
            jsonObject.put("result", "1");
            jsonObject.put("tips", activity.getResources().getString(SdkResourceIds.string.logoutTips));
            // Runs only after both logout calls have returned, so the token is left in place
            // whenever either of them throws.
            GameConfig.userToken = "";
            LogUtils.e("tag", "logout=" + GameConfig.userToken);
            json = jsonObject.toString();
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            try {
                jsonObject = new JSONObject();
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", activity.getResources().getString(SdkResourceIds.string.logoutFailedMsg));
                jsonObject.put("error_code", 3003);
            } catch (Exception e1) {
                running = false;
                return e1.getMessage();
            }
            json = jsonObject.toString();
        }
        running = false;
        return json;
    }

    /**
     * Result is always 1; only "logined" changes. For example, with no account login and a tourist
     * login, "logined" is String.valueOf(true), that is "true". An exception in the checks also
     * gives "logined" "false" rather than an error code.
     */
    public String checkLoginStatus() {
        if (running) {
            return "is runing";
        }
        running = true;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            boolean resUser = LoginManager.checkIsLogined(activity);
            boolean resTourist = LoginManager.checkIsTouristLogined(activity);
            LogUtils.d("resTourist", "" + resTourist);
            // An account login is checked first, but both true branches write the same two values,
            // so the order does not change the output.
            if (resUser) {
                jsonObject.put("result", 1);
                jsonObject.put("logined", String.valueOf(resUser));
            } else if (resTourist) {
                jsonObject.put("result", 1);
                jsonObject.put("logined", String.valueOf(resTourist));
            } else {
                jsonObject.put("result", 1);
                jsonObject.put("logined", "false");
            }
        } catch (Exception e) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("result", 1);
                jsonObject.put("logined", "false");
            } catch (Exception e1) {
                running = false;
                return e1.getMessage();
            }
        }
        running = false;
        return jsonObject.toString();
    }

    /**
     * Builds the profile JSON from the tourist record when a tourist is logged in, otherwise from
     * the stored account. It fails with result -1 and error_code 3002 both when neither is logged
     * in and when any step throws.
     */
    public String getUserInfo() {
        if (running) {
            return "is runing";
        }
        running = true;
        JSONObject jsonObject = null;
        TouristUserStorage touristUserStorage = new TouristUserStorage(activity);
        try {
            TouristUserParceable tup = touristUserStorage.load();
            // Checked before the account, so a tourist login wins when both are active. The check
            // is given the record just loaded rather than the Context.
            boolean resTourist = LoginManager.checkIsTouristLogined(tup);
            boolean resUser = LoginManager.checkIsLogined(activity);
            if (resTourist) {
                jsonObject = new JSONObject();
                jsonObject.put("result", "1");
                jsonObject.put("uid", tup.uid);
                // For a tourist the nickname fills "username", and in both branches expire_in is
                // sent as "expire_times", so callers see one key set for both kinds of login.
                jsonObject.put("username", tup.nickname);
                jsonObject.put("access_token", tup.access_token);
                jsonObject.put("avatar", tup.avatar);
                jsonObject.put("s_avatar", tup.s_avatar);
                jsonObject.put("expire_times", tup.expire_in);
                jsonObject.put("refresh_token", tup.refresh_token);
                jsonObject.put("last_login_time", tup.last_login_time);

            } else if (resUser) {
                UserParcelable up = new UserStorage(activity).load();
                jsonObject = new JSONObject();
                jsonObject.put("result", "1");
                jsonObject.put("uid", up.uid);
                jsonObject.put("username", up.username);
                jsonObject.put("access_token", up.access_token);
                jsonObject.put("avatar", up.avatar);
                jsonObject.put("s_avatar", up.s_avatar);
                jsonObject.put("expire_times", up.expire_in);
                jsonObject.put("refresh_token", up.refresh_token);
                jsonObject.put("last_login_time", up.last_login_time);

            } else {
                jsonObject = new JSONObject();
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", activity.getResources().getString(SdkResourceIds.string.notLoggedInMsg));
                jsonObject.put("error_code", 3002);
            }

        } catch (Exception e) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", activity.getResources().getString(SdkResourceIds.string.notLoggedInMsg));
                jsonObject.put("error_code", 3002);
            } catch (Exception e1) {
                running = false;
                return e1.getMessage();
            }
        }
        running = false;
        return jsonObject.toString();
    }


    /**
     * Same blocking pattern as waitForRegister, opening ExitActivity with the "gameout" tag. Only
     * the pid and tag are set here, so any GameConfig keys and credentials the Bundle holds come
     * from earlier calls on this helper.
     */
    public String exitGame() {
        if (running) {
            return "is runing";
        }
        running = true;
        int pid = Binder.getCallingPid();
        if (!pendingResults.containsKey(Integer.valueOf(pid))) {
            Integer lock = Integer.valueOf(pid);
            pendingResults.put(lock, lock);
        }
        if (extras == null) {
            extras = new Bundle();
        }
        try {
            extras.putInt("CallingPid", pid);
            extras.putString("intent", "gameout");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        startActivityWithPid(activity, ExitActivity.class, pid, extras);
        try {
            synchronized (pendingResults.get(Integer.valueOf(pid))) {
                pendingResults.get(Integer.valueOf(pid)).wait();
                pendingResults.remove(Integer.valueOf(pid));
            }
            Object result = resultMap.get(Integer.valueOf(pid));
            if (result != null) {
                running = false;
                return result.toString();
            } else {
                running = false;
            }
            return "";
        } catch (InterruptedException e) {
            LogUtils.printExceptionStackTrace(e);
            running = false;
            return "localInterruptedException";
        }

    }

    /**
     * Like initSdkAsync but runs SdkInitializer.preload. Failures are logged and reported the same
     * way except that the second reportError argument is 1 rather than 0. Here the log happens
     * before the report, so the stack trace is written even if reportError throws.
     */
    public void preloadSdkAsync() {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    SdkInitializer.preload(activity);
                } catch (ValreLiaExceptionCode komoEx) {
                    LogUtils.printExceptionStackTrace(komoEx);
                    String errMsg = ValreLiaExceptionCode.getErrorMessage(komoEx.mCode);
                    apiClient.reportError(1, 1, komoEx.mCode, errMsg);
                } catch (HttpException httpEx) {
                    LogUtils.printExceptionStackTrace(httpEx);
                    apiClient.reportError(1, 1, 1000, httpEx.getMessage());
                } catch (IOException ioEx) {
                    LogUtils.printExceptionStackTrace(ioEx);
                    apiClient.reportError(1, 1, 1000, ioEx.getMessage());
                }
                return null;
            }
        };
        task.execute("");
    }
}
