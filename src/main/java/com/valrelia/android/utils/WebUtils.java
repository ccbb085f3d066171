/*
 * Decides whether a privacy policy page needs showing and, when it does, shows it in a dialog
 * built on the UI thread. Acceptance is remembered in the shared valrelia_sdk preferences under
 * "policy" plus the id, e.g. policy2.
 */
package com.valrelia.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.webkit.WebView;

public class WebUtils {
    /**
     * Returns false, showing nothing, when url is not an http(s) address. Otherwise shows the
     * policy page until its agree button records policyId, unless that id was accepted before.
     */
    public static boolean handlePrivacyPolicy(final Activity activity, final int policyId, final String url) {
        // matches must cover the whole string, so "policy.html", or an address containing a space,
        // is refused.
        if (url == null || !url.matches("https?://\\S+")) {
            return false;
        }
        final SharedPreferences sp = activity.getSharedPreferences("valrelia_sdk", Context.MODE_PRIVATE);
        if (sp.getBoolean("policy" + policyId, false)) {
            return true;
        }
        // Building the dialog on the UI thread lets callers run this from any thread. The method
        // returns true before the dialog has been shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                webView.loadUrl(url);
                // Not cancelable, so back cannot dismiss it and only the agree button closes it.
                new AlertDialog.Builder(activity).setView(webView).setCancelable(false)
                        .setPositiveButton(SdkResourceIds.string.agree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sp.edit().putBoolean("policy" + policyId, true).apply();
                            }
                        }).show();
            }
        });
        return true;
    }
}
