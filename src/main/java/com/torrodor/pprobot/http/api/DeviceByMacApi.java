package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 根据MAC获取主机信息
 */
public final class DeviceByMacApi implements b_2 {

    @Override
    public String a() {
        return "getDeviceByMac";
    }

    /** 设备MAC */
    private String deviceMac;

    public String getDeviceMac() {
        return deviceMac;
    }

    public DeviceByMacApi setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }

}
