/*
 * Builds the logoff request for one phone number; the setter chains and the getter returns the
 * stored number, null until setPhone runs.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 注销接口
 */
public final class LogoffApi implements IRequestApi {

    @Override
    public String getApi() {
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
