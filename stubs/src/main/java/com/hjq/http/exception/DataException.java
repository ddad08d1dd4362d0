package com.hjq.http.exception;

/**
 * Stand-in for the EasyHttp library (not served here): the response body could not be parsed
 * into the wanted type.
 */
public final class DataException extends HttpException {

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
