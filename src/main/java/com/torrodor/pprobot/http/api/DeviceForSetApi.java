/*
 * Builds the getDeviceForSet request; it carries only a device id, set through a chaining setter
 * that also accepts null.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 根据主机ID获取主机信息 控制
 */
public final class DeviceForSetApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getDeviceForSet";
    }

    /** 设备ID */
    private Long deviceId;

    public DeviceForSetApi setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
        return this;
    }

}
