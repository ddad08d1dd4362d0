/*
 * Builds the getCourseById request from one course id; the primitive setId argument means the
 * stored Long is never null after the call.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 课程详情
 */
public final class CourseDetailApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getCourseById";
    }

    private Long id;

    public CourseDetailApi setId(long id) {
        this.id = id;
        return this;
    }

}
