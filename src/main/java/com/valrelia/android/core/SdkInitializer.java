/*
 * Fills GameConfig from manifest meta-data and makes three requests to the account server, each
 * with an empty token: registering the app, fetching the notice and fetching remote switches. init
 * has to run first, because SdkApiClient.post sends GameConfig.g_appId with every request.
 */
package com.valrelia.android.core;

import android.app.Activity;

import com.valrelia.android.api.SdkApiClient;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.model.GameConfig;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONObject;

public class SdkInitializer {
    /** Reads the game's SDK settings from the manifest into GameConfig and registers the app. */
    public static void init(Activity activity) throws ValreLiaExceptionCode, HttpException, IOException {
        GameConfig.g_appId = SdkApiClient.getMetaData(activity, "appId");
        GameConfig.g_channel = SdkApiClient.getMetaData(activity, "channel");
        GameConfig.g_serverId = SdkApiClient.getMetaData(activity, "serverId");
        GameConfig.g_merchantId = SdkApiClient.getMetaData(activity, "merchantId");
        GameConfig.g_key = SdkApiClient.getMetaData(activity, "key");
        GameConfig.g_appkey = SdkApiClient.getMetaData(activity, "appKey");
        // A refused app throws here, e.g. a wrong app key gives code 1002. The settings above are
        // already stored in GameConfig by then.
        new SdkApiClient(activity, "").post("init", "appKey", GameConfig.g_appkey, "channel", GameConfig.g_channel,
                "serverId", GameConfig.g_serverId);
    }

    public static void preload(Activity activity) throws ValreLiaExceptionCode, HttpException, IOException {
        // A missing notice field is read as an empty string.
        GameConfig.notice = new SdkApiClient(activity, "").post("notice").optString("notice");
    }

    /** Returns {state, reset URL, policy id, policy URL}; every failure is a ValreLiaExceptionCode. */
    public static String[] fetchRemoteConfig(Activity activity) throws ValreLiaExceptionCode {
        try {
            JSONObject data = new SdkApiClient(activity, "").post("config");
            // Missing fields come back as empty strings, so an absent policy id reaches callers as
            // "".
            return new String[] {data.optString("state"), data.optString("url"), data.optString("policyId"),
                    data.optString("policyUrl")};
        } catch (HttpException e) {
            throw new ValreLiaExceptionCode(1000);
        } catch (IOException e) {
            throw new ValreLiaExceptionCode(1000);
        }
    }
}
