/*
 * Request to the getOfflineCourseList endpoint, filtered by a device level passed as a String
 * through a chainable setter.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 离线课程列表（按设备等级）
 */
public final class CourseOfflineListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getOfflineCourseList";
    }

    /** 设备等级 */
    private String type;

    public CourseOfflineListApi setType(String type) {
        this.type = type;
        return this;
    }

}
