package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 获取验证码
 */
public final class GetCodeApi implements b_2 {

    @Override
    public String a() {
        return "sendSmsCode";
    }

    private String phone;

    public GetCodeApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

}
