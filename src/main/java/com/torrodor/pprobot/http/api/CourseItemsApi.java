/*
 * Request to the getCourseItems endpoint with one field, the course ID, which is set through a
 * chainable setter.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 课程明细
 */
public final class CourseItemsApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getCourseItems";
    }

    /** 课程ID */
    private Long courseId;

    public CourseItemsApi setCourseId(Long courseId) {
        this.courseId = courseId;
        return this;
    }

}
