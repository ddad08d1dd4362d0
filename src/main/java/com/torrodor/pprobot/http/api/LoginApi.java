/*
 * Request to the login endpoint carrying phone, code and password. Each setter returns this so the
 * fields can be chained in one expression, and fields never set stay null.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 登录
 */
public final class LoginApi implements IRequestApi {

    @Override
    public String getApi() {
        return "login";
    }

    /** 手机号 */
    private String phone;
    /** 验证码 */
    private String code;
    /** 密码 */
    private String password;

    public LoginApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public LoginApi setCode(String code) {
        this.code = code;
        return this;
    }

    public LoginApi setPassword(String password) {
        this.password = password;
        return this;
    }

}
