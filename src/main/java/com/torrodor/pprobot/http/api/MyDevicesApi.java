/*
 * Request to the myDevices endpoint for the device list. It declares no fields, so it sends no
 * parameters.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 我的设备列表
 */
public final class MyDevicesApi implements IRequestApi {

    @Override
    public String getApi() {
        return "myDevices";
    }

}
