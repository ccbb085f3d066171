/*
 * Shows a full-screen WebView that loads the reset-password address last saved through
 * ResetPwSwitchStorage.
 */
package com.valrelia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.valrelia.android.model.ResetPwSwitchModel;
import com.valrelia.android.model.ResetPwSwitchStorage;

public class H5ResetPasswordActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        ResetPwSwitchModel model = new ResetPwSwitchStorage(this).load();
        // With no saved switch, nothing is loaded and the screen stays an empty WebView.
        if (model != null) {
            webView.loadUrl(model.url);
        }
        setContentView(webView);
    }
}
