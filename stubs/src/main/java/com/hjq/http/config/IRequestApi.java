package com.hjq.http.config;

/**
 * Stand-in for the EasyHttp library (not served here): one API; its non-null fields are the
 * request parameters.
 */
public interface IRequestApi {

    /** The path after the server's host + path. */
    String getApi();
}
