package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 注销接口
 */
public final class LogoffApi implements b_2 {

    @Override
    public String a() {
        return "logoff";
    }

    /** 注销的手机号 */
    private String phone;

    public String getPhone() {
        return phone;
    }

    public LogoffApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
