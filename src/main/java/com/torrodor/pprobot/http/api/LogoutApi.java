/*
 * Declares the logout request, which carries nothing beyond its path.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 退出登录接口
 */
public final class LogoutApi implements IRequestApi {

    @Override
    public String getApi() {
        return "logout";
    }

}
