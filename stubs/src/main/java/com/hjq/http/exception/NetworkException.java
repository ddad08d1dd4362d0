package com.hjq.http.exception;

/**
 * Stand-in for the EasyHttp library (not served here): the server could not be reached.
 */
public final class NetworkException extends HttpException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
