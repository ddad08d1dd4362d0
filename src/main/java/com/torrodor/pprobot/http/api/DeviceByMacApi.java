/*
 * Builds the getDeviceByMac request from a device MAC string; setDeviceMac chains, and
 * getDeviceMac reads back the stored value, which is null until set.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 根据MAC获取主机信息
 */
public final class DeviceByMacApi implements IRequestApi {

    @Override
    public String getApi() {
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
