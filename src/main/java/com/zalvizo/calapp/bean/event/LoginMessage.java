/*
 * Carries one login flag, false until setLogin is called.
 */
package com.zalvizo.calapp.bean.event;

public class LoginMessage {
    private boolean isLogin;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}
