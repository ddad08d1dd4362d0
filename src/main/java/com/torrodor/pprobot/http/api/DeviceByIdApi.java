/*
 * Builds the getDeviceById request; setDeviceId takes a boxed Long, so unlike the course requests
 * a null id can be stored and chained.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 根据主机ID获取主机信息
 */
public final class DeviceByIdApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getDeviceById";
    }

    /** 设备ID */
    private Long deviceId;

    public DeviceByIdApi setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
        return this;
    }

}
