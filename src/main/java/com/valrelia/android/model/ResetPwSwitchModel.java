/*
 * Pairs the reset-password switch state with its page address, which ResetPwSwitchStorage saves
 * and H5ResetPasswordActivity opens.
 */
package com.valrelia.android.model;

public class ResetPwSwitchModel {
    public String state;
    public String url;

    public ResetPwSwitchModel() {
    }

    public ResetPwSwitchModel(String state, String url) {
        this.state = state;
        this.url = url;
    }
}
