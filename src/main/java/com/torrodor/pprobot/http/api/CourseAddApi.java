package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 新增课程
 */
public final class CourseAddApi implements b_2 {

    @Override
    public String a() {
        return "addDiyCourse";
    }

    private String courseName;

    public CourseAddApi setCourseName(String courseName) {
        this.courseName = courseName;
        return this;
    }

}
