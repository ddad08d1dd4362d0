package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 获取课程视频
 */
public final class CourseVideoApi implements b_2 {

    @Override
    public String a() {
        return "getCourseVideo";
    }

    private Long courseId;

    public CourseVideoApi setCourseId(long courseId) {
        this.courseId = courseId;
        return this;
    }

}
