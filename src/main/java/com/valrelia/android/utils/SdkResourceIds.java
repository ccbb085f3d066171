/*
 * Re-exports the library's generated resource ids through nested classes named after the resource
 * types. SDK code reaches its strings, layouts and view ids through this one place.
 */
package com.valrelia.android.utils;

import com.valrelia.android.R;

public class SdkResourceIds {
    public static class string {
        public static final int logoutTips = R.string.logoutTips;
        public static final int logoutFailedMsg = R.string.logoutFailedMsg;
        public static final int notLoggedInMsg = R.string.notLoggedInMsg;
        public static final int emptyFieldMsg = R.string.emptyFieldMsg;
        public static final int welcomeMsg = R.string.welcomeMsg;
        public static final int exitTips = R.string.exitTips;
        public static final int agree = R.string.agree;
    }

    public static class layout {
        public static final int sdk_login = R.layout.sdk_login;
        public static final int sdk_notice = R.layout.sdk_notice;
        public static final int sdk_exit = R.layout.sdk_exit;
    }

    /**
     * These are view ids the layouts must define. The login layout needs username, password and
     * submit, the notice layout needs notice and close, and the exit layout needs confirm and
     * cancel.
     */
    public static class id {
        public static final int username = R.id.username;
        public static final int password = R.id.password;
        public static final int submit = R.id.submit;
        public static final int notice = R.id.notice;
        public static final int close = R.id.close;
        public static final int confirm = R.id.confirm;
        public static final int cancel = R.id.cancel;
    }
}
