/*
 * Request to the getAppVersion endpoint, carrying the app name as its field. Bean is the reply,
 * filled from the response with a version number and a download address and exposing getters only.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 检查应用版本
 */
public final class AppVersionApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getAppVersion";
    }

    /** 应用名称 */
    private String appName;

    public AppVersionApi setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public static final class Bean {
        /** 版本号 */
        private Integer version;
        /** 下载地址 */
        private String download;

        public Integer getVersion() {
            return version;
        }

        public String getDownload() {
            return download;
        }
    }

}
