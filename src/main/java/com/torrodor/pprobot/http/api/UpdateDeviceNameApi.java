/*
 * Builds the updateDeviceName request: setDeviceId picks the device and setDeviceName gives the
 * new name, and both return this for chaining and store null if null is passed.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 修改设备名称
 */
public final class UpdateDeviceNameApi implements IRequestApi {

    @Override
    public String getApi() {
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
