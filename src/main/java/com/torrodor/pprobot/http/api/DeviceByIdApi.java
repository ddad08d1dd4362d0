package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 根据主机ID获取主机信息
 */
public final class DeviceByIdApi implements b_2 {

    @Override
    public String a() {
        return "getDeviceById";
    }

    /** 设备ID */
    private Long deviceId;

    public DeviceByIdApi setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
        return this;
    }

}
