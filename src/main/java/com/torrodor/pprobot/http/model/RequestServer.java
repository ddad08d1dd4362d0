/*
 * Supplies the HTTP library's server settings: the host from BuildInfo.getServerUrl, the fixed
 * path "api/" and form-encoded request bodies.
 */
package com.torrodor.pprobot.http.model;

import app.course.db.BuildInfo;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.BodyType;

/**
 * 默认请求服务器链接
 *
 */
public class RequestServer implements IRequestServer {

    @Override
    public String getPath() {
        return "api/";
    }

    @Override
    public String getHost() {
        return BuildInfo.getServerUrl();
    }

    @Override
    public BodyType getType() {
        return BodyType.FORM;
    }
}
