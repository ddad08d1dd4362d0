package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 退出登录接口
 */
public final class LogoutApi implements b_2 {

    @Override
    public String a() {
        return "logout";
    }

}
