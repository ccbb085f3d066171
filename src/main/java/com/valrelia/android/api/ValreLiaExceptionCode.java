/*
 * Carries a numeric error code, from the server or the client. It also maps codes to the
 * player-facing text used as the exception message and by callers that need only that text.
 */
package com.valrelia.android.api;

public class ValreLiaExceptionCode extends Exception {
    public int mCode;

    public ValreLiaExceptionCode(int code) {
        super(getErrorMessage(code));
        mCode = code;
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case 1000:
                return "Network error, please try again";
            case 1001:
                return "Unknown app";
            case 1002:
                return "Wrong app key";
            case 2001:
                return "Wrong name or password";
            case 2002:
                return "That name is taken";
            case 2003:
                return "No guest account to bind";
            // Codes without a case still get a message, e.g. 3002 gives "Error 3002".
            default:
                return "Error " + code;
        }
    }
}
