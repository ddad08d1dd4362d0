package com.torrodor.pprobot.http.model;

import app.course.db.BuildInfo;
import d.f.c.i.i;
import d.f.c.m.a_2;

/**
 * 默认请求服务器链接
 *
 */
public class RequestServer implements i{

    @Override
    public String a() {
        return "api/";
    }

    @Override
    public String c() {
        // The base URL is read from BuildInfo on every call, not cached here.
        return BuildInfo.getServerUrl();
    }

    @Override
    public a_2 e() {
        return a_2.FORM;
    }
}
