package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 修改设备名称
 */
public final class UpdateDeviceNameApi implements b_2 {

    @Override
    public String a() {
        return "updateDeviceName";
    }

    /** 设备ID */
    private Long deviceId;
    /** 设备名称 */
    private String deviceName;

    public UpdateDeviceNameApi setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public UpdateDeviceNameApi setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
