package com.hjq.http.config;

import com.hjq.http.model.BodyType;

/**
 * Stand-in for the EasyHttp library (not served here): where requests go and how their body is
 * encoded. URL = getHost() + getPath() + api.getApi().
 */
public interface IRequestServer {

    String getHost();

    String getPath();

    BodyType getType();
}
