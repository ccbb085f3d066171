/*
 * Exercises each SDK feature through SdkActivityHelper from a bare game Activity, against an
 * AccountServer on port 18765. Each test configures the server with an id:key pair, a notice and
 * remote config values. Blocking helper calls run on a second thread via blocking, while the test
 * thread plays the user: screen builds each started activity, then the test clicks and idles the
 * main looper. AsyncTask work runs inline on the calling thread, so a request's answer is ready
 * once the main looper has been idled.
 */
package com.valrelia.android.helper;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelia.android.activity.ExitActivity;
import com.valrelia.android.activity.H5ResetPasswordActivity;
import com.valrelia.android.activity.Login_RegActivity;
import com.valrelia.android.activity.NoticeActivity;
import com.valrelia.android.activity.TouristActivity;
import com.valrelia.android.activity.WelcomeActivity;
import com.valrelia.android.model.GameConfig;
import com.valrelia.android.model.ResetPwSwitchStorage;
import com.valrelia.android.model.TouristUserStorage;
import com.valrelia.android.model.UserStorage;
import com.valrelia.android.utils.SdkResourceIds;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.AccountServer;

/** Each SDK feature through SdkActivityHelper, from a game's Activity, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class SdkActivityHelperTest {
    /**
     * The notice the server is started with, which the notice screen is expected to show
     * unchanged.
     */
    private static final String NOTICE = "Maintenance at 5";
    /**
     * The logged-out status answer. Its logined value is the string "false", not a boolean.
     */
    private static final String OUT = "{\"result\":1,\"logined\":\"false\"}";
    private AccountServer server;
    private Activity game;
    private SdkActivityHelper helper;

    @Before
    public void setUp() throws Exception {
        // Running AsyncTask background work on the calling thread makes requests synchronous, so a
        // test only has to idle the main looper for onPostExecute to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Config values follow fetchRemoteConfig's order: state "0", reset url, policy id "2",
        // policy url.
        startServer("10001:demoAppKey", "0", "http://127.0.0.1/new", "2", "http://127.0.0.1/policy");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new SdkActivityHelper(game);
        // init runs before every test so that GameConfig holds the app id each request sends.
        helper.initSdkAsync();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initReadsTheSettingsAndReportsARefusedApp() throws Exception {
        assertEquals("10001", GameConfig.g_appId);
        assertEquals("[]", server.errors.toString());
        // A server that knows the app under another key refuses init with 1002. The failure is
        // reported to the server's error path as type 1, stage 0, code and message.
        startServer("10001:otherKey");
        helper.initSdkAsync();
        assertEquals("[1 0 1002 Wrong app key]", server.errors.toString());
    }

    @Test
    public void remoteConfigSeedsTheResetPageThenUpdatesIt() throws Exception {
        // state "0" keeps the seeded default
        helper.loadRemoteConfig();
        // The policy dialog appearing is used as the sign that loadRemoteConfig has run its
        // course.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        helper.openResetPasswordActivity(1, "ann", "pw1");
        WebView page = (WebView) content(screen(H5ResetPasswordActivity.class));
        assertEquals("https://www.sdk-vendor.example/sdk/retrieve/", shadowOf(page).getLastLoadedUrl());
        // a policy id that is no number skips the policy, not the reset page
        startServer("10001:demoAppKey", "1", "http://127.0.0.1/new", "", "http://127.0.0.1/policy");
        helper.loadRemoteConfig();
        // Storage is updated from async work, so the test polls it instead of reading it once.
        until(() -> new ResetPwSwitchStorage(game).load().url.equals("http://127.0.0.1/new"));
    }

    @Test
    public void privacyPolicyIsShownUntilAcceptedAndBadUrlFallsBack() throws Exception {
        // The first call shows policy 2. Agreeing records it, so the second call shows no dialog
        // and showPolicy returns null.
        assertEquals("http://127.0.0.1/policy", showPolicy("2", "http://127.0.0.1/policy"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(showPolicy("2", "http://127.0.0.1/policy"));
        // A policy url that is not http(s) makes the helper show a built-in policy page instead,
        // for an id not yet accepted.
        assertEquals("https://www.sdk-vendor.example/sdk/privacypolicy/", showPolicy("3", "policy.html"));
    }

    @Test
    public void sessionsDecideStatusUserInfoAndLogout() throws Exception {
        assertEquals(OUT, helper.checkLoginStatus());
        // With no stored records, the user info answer carries error code 3002.
        assertEquals(3002, new JSONObject(helper.getUserInfo()).getInt("error_code"));
        new UserStorage(game).save(new JSONObject("{uid:7,username:ann,access_token:t1}"));
        assertEquals("{\"result\":1,\"logined\":\"true\"}", helper.checkLoginStatus());
        assertEquals("ann", new JSONObject(helper.getUserInfo()).getString("username"));
        // A stored tourist takes precedence over the stored account in getUserInfo, and its
        // nickname is reported as username.
        new TouristUserStorage(game).save(new JSONObject("{uid:8,nickname:Guest8,access_token:t2}"));
        assertEquals("Guest8", new JSONObject(helper.getUserInfo()).getString("username"));
        // After logout the status is again the logged-out answer.
        assertEquals("You have logged out", new JSONObject(helper.logout()).getString("tips"));
        assertEquals(OUT, helper.checkLoginStatus());
    }

    @Test
    public void registerAnswersTheWaitingCallerThenLoginInEachForm() throws Exception {
        // The register call blocks until its screen finishes. submit fills and sends the form, and
        // the result JSON then reaches the waiting thread.
        FutureTask<String> call = blocking(() -> helper.waitForRegister());
        assertTrue(submit("ann", "pw1").isFinishing());
        JSONObject result = new JSONObject(call.get(5, SECONDS));
        assertEquals("ann", result.getString("username"));
        // A successful register also sets the session token in GameConfig.
        assertEquals(result.getString("access_token"), GameConfig.userToken);
        helper.logout();
        // An empty password keeps the screen open and shows the empty-field toast.
        helper.openLoginWithCredentials(1, "ann", "", false);
        assertFalse(submit(null, null).isFinishing());
        assertEquals("Please enter a name and a password", ShadowToast.getTextOfLatestToast());
        // A server refusal, code 2001, also keeps the screen open and toasts its message.
        helper.openLoginWithCredentials(1, "ann", "bad", false);
        assertFalse(submit(null, null).isFinishing());
        assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());
        helper.openLoginWithCredentials(1, "ann", "pw1", false);
        assertTrue(submit(null, null).isFinishing());
        assertEquals("ann", new JSONObject(helper.getUserInfo()).getString("username"));
        // With a user now stored, a plain openLogin finishes at once, while a switch-user login
        // shows the form.
        helper.openLogin(1);
        assertTrue(screen(Login_RegActivity.class).isFinishing());
        helper.openSwitchUserLogin(1, true);
        assertFalse(screen(Login_RegActivity.class).isFinishing());
        // the plain login and register keep no switch flag or credentials from earlier calls
        helper.openLogin(1);
        assertTrue(screen(Login_RegActivity.class).isFinishing());
        helper.logout();
        helper.openLogin(1);
        // After logout the form is shown, and its empty name field proves the earlier credentials
        // were not carried into this call.
        assertEquals("", ((EditText) screen(Login_RegActivity.class).findViewById(SdkResourceIds.id.username)).getText().toString());
        helper.openLoginWithCredentials(1, "ann", "pw1", false);
        assertTrue(submit(null, null).isFinishing());
        call = blocking(() -> helper.waitForRegister());
        Activity register = screen(Login_RegActivity.class);
        assertEquals("", ((EditText) register.findViewById(SdkResourceIds.id.username)).getText().toString());
        // closed without a result
        register.finish();
        // Finishing without setting result leaves the waiting caller an empty string.
        assertEquals("", call.get(5, SECONDS));
    }

    @Test
    public void touristLogsInThenBindsAnAccount() throws Exception {
        helper.openWelcomeActivity(1);
        // Nothing is stored yet, so the welcome screen reports not logged in.
        assertEquals("Not logged in", text(screen(WelcomeActivity.class)));
        helper.openTouristActivity(1);
        assertEquals("Welcome, Guest1", text(screen(TouristActivity.class)));
        // A second guest login sends the stored token and gets the same guest back.
        helper.openTouristActivity(1);
        assertEquals("Welcome, Guest1", text(screen(TouristActivity.class)));
        // Binding sends the guest's token with the new name, so the account keeps the guest's uid
        // 1.
        helper.openBindAccountActivity(1, "bob", "pw2");
        assertTrue(submit(null, null).isFinishing());
        JSONObject user = new JSONObject(helper.getUserInfo());
        assertEquals("bob", user.getString("username"));
        assertEquals("1", user.getString("uid"));
        // The bind cleared the tourist record, so the welcome screen now greets the account by its
        // username.
        helper.openWelcomeActivity(1);
        Activity welcome = screen(WelcomeActivity.class);
        assertEquals("Welcome, bob", text(welcome));
        // Advancing the main looper by two seconds runs the delayed finish from finishLater.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void noticeAndExitHandBackTheirAnswer() throws Exception {
        // Preloading fetches the notice into GameConfig before the notice screen reads it.
        helper.preloadSdkAsync();
        FutureTask<String> call = blocking(() -> helper.waitForNotice());
        Activity notice = screen(NoticeActivity.class);
        assertEquals(NOTICE, ((TextView) notice.findViewById(SdkResourceIds.id.notice)).getText().toString());
        notice.findViewById(SdkResourceIds.id.close).performClick();
        assertEquals("{\"result\":1}", call.get(5, SECONDS));
        // Confirm and cancel on the exit screen hand back result 1 and result 0.
        assertEquals("{\"result\":1}", exit(SdkResourceIds.id.confirm));
        assertEquals("{\"result\":0}", exit(SdkResourceIds.id.cancel));
    }

    /**
     * Stops any running server first, since every start binds the same port 18765.
     */
    private void startServer(String app, String... config) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new AccountServer(18765, app, NOTICE, config);
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between tries, which gives
     * a condition roughly five seconds before the test fails.
     */
    private void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs a blocking helper call on its own thread and returns once that thread is WAITING, so
     * the screen it requested can be built next.
     */
    private FutureTask<String> blocking(Callable<String> call) throws Exception {
        FutureTask<String> result = new FutureTask<String>(call);
        Thread thread = new Thread(result);
        thread.start();
        until(() -> thread.getState() == Thread.State.WAITING);
        return result;
    }

    /**
     * Builds and starts the activity from the next intent the game activity launched, consuming
     * it. Calls therefore pair in order with the helper calls that started them.
     */
    private <T extends Activity> T screen(Class<T> cls) {
        return Robolectric.buildActivity(cls, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Types name and password (unless null) into the new login screen and presses its button. */
    private Activity submit(String name, String pw) {
        Activity screen = screen(Login_RegActivity.class);
        if (name != null) {
            ((EditText) screen.findViewById(SdkResourceIds.id.username)).setText(name);
            ((EditText) screen.findViewById(SdkResourceIds.id.password)).setText(pw);
        }
        screen.findViewById(SdkResourceIds.id.submit).performClick();
        // Idling runs onPostExecute, so the returned screen already shows whether it finished.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Runs exitGame on a waiting thread, clicks the given exit button, and returns the answer,
     * waiting at most five seconds.
     */
    private String exit(int button) throws Exception {
        FutureTask<String> call = blocking(() -> helper.exitGame());
        screen(ExitActivity.class).findViewById(button).performClick();
        return call.get(5, SECONDS);
    }

    /**
     * Returns the url the policy dialog loaded, or null when no dialog appeared. Idling first and
     * resetting the dialog shadow keeps an earlier dialog from being mistaken for this call's.
     */
    private String showPolicy(String id, String url) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        helper.checkPrivacyPolicy(id, url);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl();
    }

    /**
     * Returns the first child of the activity's content frame, the view given to setContentView,
     * after letting pending main-thread work run.
     */
    private Object content(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Reads the text of screens whose content view is a single TextView, such as the welcome and
     * tourist screens.
     */
    private String text(Activity screen) {
        return ((TextView) content(screen)).getText().toString();
    }
}
