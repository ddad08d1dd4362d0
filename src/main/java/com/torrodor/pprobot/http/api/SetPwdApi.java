/*
 * Builds the changePwd request from the old and new password; both setters chain and neither
 * checks its value, so null or empty strings are stored as given.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 修改密码
 */
public final class SetPwdApi implements IRequestApi {

    @Override
    public String getApi() {
        return "changePwd";
    }

    private String oldPwd;
    private String newPwd;

    public SetPwdApi setNewPwd(String newPwd) {
        this.newPwd = newPwd;
        return this;
    }

    public SetPwdApi setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
        return this;
    }

}
