package com.valrelia.android.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valrelia.android.model.GameConfig;
import com.valrelia.android.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/** Talks to the account server named by the manifest's serverUrl meta-data. */
public class SdkApiClient {
    private String serverUrl;
    private String token;

    public SdkApiClient(Context context, String token) {
        this.serverUrl = getMetaData(context, "serverUrl");
        this.token = token;
    }

    /** A meta-data value of the application; digit-only values are not Strings in the Bundle. */
    public static String getMetaData(Context context, String name) {
        try {
            Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(name);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    /**
     * Form-posts params (name, value, ...) with the app id and token to path, and returns the
     * answer's data. A non-zero code in the answer throws ValreLiaExceptionCode with that code.
     */
    public JSONObject post(String path, String... params) throws ValreLiaExceptionCode, HttpException, IOException {
        StringBuilder body = new StringBuilder("appId=" + URLEncoder.encode(String.valueOf(GameConfig.g_appId), "UTF-8")
                + "&token=" + URLEncoder.encode(token, "UTF-8"));
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        conn.setDoOutput(true);
        try {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                throw new HttpException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            if (json.getInt("code") != 0) {
                throw new ValreLiaExceptionCode(json.getInt("code"));
            }
            return json.optJSONObject("data");
        } catch (JSONException e) {
            throw new IOException("bad answer", e);
        }
    }

    /** Sends an error report; never throws, as it is called from catch blocks. */
    public void reportError(int type, int stage, int code, String msg) {
        try {
            post("error", "type", "" + type, "stage", "" + stage, "code", "" + code, "msg", String.valueOf(msg));
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
