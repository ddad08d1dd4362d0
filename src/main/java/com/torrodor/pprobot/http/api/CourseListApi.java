/*
 * Request to the getCourseList endpoint with the course type. setType takes an int that is boxed
 * into the Integer field, which stays null until it is set.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 课程列表
 */
public final class CourseListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getCourseList";
    }

    /** 课程类型 */
    private Integer type;

    public CourseListApi setType(int type) {
        this.type = type;
        return this;
    }

}
