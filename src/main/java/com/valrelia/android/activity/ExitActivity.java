/*
 * Sets up the exit prompt under the exit title and gives its confirm and cancel buttons one shared
 * listener.
 */
package com.valrelia.android.activity;

import android.os.Bundle;
import android.view.View;

import com.valrelia.android.utils.SdkResourceIds;

/** Asks whether to leave the game: confirm hands back result 1, cancel result 0. */
public class ExitActivity extends ResultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(SdkResourceIds.string.exitTips);
        setContentView(SdkResourceIds.layout.sdk_exit);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener tells the buttons apart by view id, so any clicked view other than
                // confirm counts as a refusal. result must be set before finish, because
                // ResultActivity.finish reads it to store the answer and wake the waiting caller.
                result = v.getId() == SdkResourceIds.id.confirm ? "{\"result\":1}" : "{\"result\":0}";
                finish();
            }
        };
        findViewById(SdkResourceIds.id.confirm).setOnClickListener(listener);
        findViewById(SdkResourceIds.id.cancel).setOnClickListener(listener);
    }
}
