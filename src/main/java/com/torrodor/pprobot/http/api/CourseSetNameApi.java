package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 设置课程名称
 */
public final class CourseSetNameApi implements b_2 {

    @Override
    public String a() {
        return "setCourseName";
    }

    private String courseName;
    private Long id;


    public CourseSetNameApi setCourseName(String courseName) {
        this.courseName = courseName;
        return this;
    }

    public CourseSetNameApi setId(long id) {
        this.id = id;
        return this;
    }
}
