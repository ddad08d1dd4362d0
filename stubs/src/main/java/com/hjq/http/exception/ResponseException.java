package com.hjq.http.exception;

/**
 * Stand-in for the EasyHttp library (not served here): the server answered with a non-2xx
 * HTTP status.
 */
public final class ResponseException extends HttpException {

    public ResponseException(String message) {
        super(message);
    }
}
