package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 根据主机ID获取主机信息 控制
 */
public final class DeviceForSetApi implements b_2 {

    @Override
    public String a() {
        return "getDeviceForSet";
    }

    /** 设备ID */
    private Long deviceId;

    public DeviceForSetApi setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
        return this;
    }

}
