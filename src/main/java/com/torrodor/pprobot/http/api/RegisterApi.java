/*
 * Registration request to the register endpoint, with phone, code and password set through
 * chainable setters. Bean has no fields, so this code reads nothing from the reply body.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 用户注册
 */
public final class RegisterApi implements IRequestApi {

    @Override
    public String getApi() {
        return "register";
    }

    /** 手机号 */
    private String phone;
    /** 验证码 */
    private String code;
    /** 密码 */
    private String password;

    public RegisterApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public RegisterApi setCode(String code) {
        this.code = code;
        return this;
    }

    public RegisterApi setPassword(String password) {
        this.password = password;
        return this;
    }

    public static final class Bean {

    }

}
