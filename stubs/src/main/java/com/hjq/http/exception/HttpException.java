package com.hjq.http.exception;

/**
 * Stand-in for the EasyHttp library (not served here): a request failure whose message can be
 * shown to the user.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
