package com.hjq.http.model;

/**
 * Stand-in for the EasyHttp library (not served here): how a request body is encoded.
 */
public enum BodyType {

    /** application/x-www-form-urlencoded (multipart when a parameter is a File). */
    FORM,

    /** application/json */
    JSON
}
