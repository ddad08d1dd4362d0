/*
 * Declares a request whose path is empty and whose Bean reply type has no fields.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

public final class CopyApi implements IRequestApi {

    @Override
    public String getApi() {
        return "";
    }

    public static final class Bean{

    }
}
