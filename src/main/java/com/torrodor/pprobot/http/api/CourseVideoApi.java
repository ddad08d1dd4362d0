/*
 * Builds the getCourseVideo request for one course; courseId is null until setCourseId boxes its
 * primitive argument into the field.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 获取课程视频
 */
public final class CourseVideoApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getCourseVideo";
    }

    private Long courseId;

    public CourseVideoApi setCourseId(long courseId) {
        this.courseId = courseId;
        return this;
    }

}
