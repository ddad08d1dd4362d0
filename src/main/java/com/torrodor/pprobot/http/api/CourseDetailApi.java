package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 课程详情
 */
public final class CourseDetailApi implements b_2 {

    @Override
    public String a() {
        return "getCourseById";
    }

    private Long id;

    public CourseDetailApi setId(long id) {
        this.id = id;
        return this;
    }

}
