/*
 * Builds the forgetPwd request from phone, code and new pwd; the three chaining setters can be
 * called in any order, and any field left unset stays null.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 忘记密码
 */
public final class ForgetPwdApi implements IRequestApi {

    @Override
    public String getApi() {
        return "forgetPwd";
    }

    private String pwd;
    private String phone;
    private String code;

    public ForgetPwdApi setCode(String code) {
        this.code = code;
        return this;
    }

    public ForgetPwdApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public ForgetPwdApi setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

}
