package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 删除课程
 */
public final class CourseDeleteApi implements b_2 {

    @Override
    public String a() {
        return "deleteDiyCourseById";
    }

    private Long id;

    public CourseDeleteApi setId(long id) {
        this.id = id;
        return this;
    }

}
