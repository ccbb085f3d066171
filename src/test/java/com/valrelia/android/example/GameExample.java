/*
 * Drives one registration the way a game would. It starts a local account server and initializes
 * the SDK from a bare Activity, then calls the blocking waitForRegister on a separate thread while
 * the test thread acts as the player. Name and password come from the user and pass system
 * properties. At the end it prints the register result, login status and user info, then stops the
 * server.
 */
package com.valrelia.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.valrelia.android.activity.Login_RegActivity;
import com.valrelia.android.helper.SdkActivityHelper;
import com.valrelia.android.utils.SdkResourceIds;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AccountServer;

/** The game's part: mvn -q test -Dtest=GameExample -Duser=NAME -Dpass=SECRET */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        AccountServer server = new AccountServer(18765, "10001:demoAppKey", "Welcome", "1",
                "http://127.0.0.1/reset", "1", "http://127.0.0.1/policy");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkActivityHelper sdk = new SdkActivityHelper(game);
        sdk.initSdkAsync();
        sdk.loadRemoteConfig();
        // waitForRegister blocks until its screen finishes, so it runs on its own thread while the
        // test thread drives the screen.
        FutureTask<String> register = new FutureTask<String>(sdk::waitForRegister);
        Thread gameThread = new Thread(register);
        gameThread.start();
        // Polls until the game thread parks, taken as the sign that the register screen has been
        // requested and can be built.
        while (gameThread.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        // the player types into the register screen and presses its button
        Activity screen = Robolectric.buildActivity(Login_RegActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        ((EditText) screen.findViewById(SdkResourceIds.id.username)).setText(System.getProperty("user"));
        ((EditText) screen.findViewById(SdkResourceIds.id.password)).setText(System.getProperty("pass"));
        screen.findViewById(SdkResourceIds.id.submit).performClick();
        // Idling the main looper lets the task's onPostExecute run, which finishes the screen and
        // so releases the game thread.
        while (!register.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("waitForRegister: " + register.get());
        System.out.println("checkLoginStatus: " + sdk.checkLoginStatus());
        System.out.println("getUserInfo: " + sdk.getUserInfo());
        server.stop();
    }
}
