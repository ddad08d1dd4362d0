package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 忘记密码
 */
public final class ForgetPwdApi implements b_2 {

    @Override
    public String a() {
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
