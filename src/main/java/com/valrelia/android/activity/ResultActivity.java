package com.valrelia.android.activity;

import android.app.Activity;

import com.valrelia.android.helper.SdkActivityHelper;

/**
 * A screen that a blocking SdkActivityHelper call waits on. Closing it stores result in resultMap
 * under CallingPid (removes any, when result is null) and wakes the caller's lock.
 */
public class ResultActivity extends Activity {
    protected String result = null;

    @Override
    public void finish() {
        Integer pid = getIntent().getIntExtra("CallingPid", 0);
        if (result == null) {
            SdkActivityHelper.resultMap.remove(pid);
        } else {
            SdkActivityHelper.resultMap.put(pid, result);
        }
        Integer lock = SdkActivityHelper.pendingResults.get(pid);
        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        super.finish();
    }
}
