/*
 * Builds the bindDevice request: chained setters fill deviceId and status, which serve as its
 * parameters, and a field never set stays null.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 绑定设备
 */
public final class BindDeviceApi implements IRequestApi {

    @Override
    public String getApi() {
        return "bindDevice";
    }

    /** 设备ID */
    private Long deviceId;
    /** 状态 */
    private Integer status;
    public BindDeviceApi setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public BindDeviceApi setStatus(Integer status) {
        this.status = status;
        return this;
    }

}
