/*
 * Displays GameConfig.notice, which is empty until preload has fetched it, and returns a fixed
 * result through ResultActivity when the close button is pressed.
 */
package com.valrelia.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrelia.android.model.GameConfig;
import com.valrelia.android.utils.SdkResourceIds;

/** Shows the notice fetched by preload; its close button hands back result 1. */
public class NoticeActivity extends ResultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkResourceIds.layout.sdk_notice);
        ((TextView) findViewById(SdkResourceIds.id.notice)).setText(GameConfig.notice);
        findViewById(SdkResourceIds.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result must be set before finish, which stores it for the blocked caller.
                result = "{\"result\":1}";
                finish();
            }
        });
    }
}
