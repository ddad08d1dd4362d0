package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 保存课程信息
 */
public final class CourseItemSaveAllApi implements b_2 {

    @Override
    public String a() {
        return "saveAllCourseItem";
    }

    private String courseItemsStr;

    public CourseItemSaveAllApi setCourseItemsStr(String courseItemsStr) {
        this.courseItemsStr = courseItemsStr;
        return this;
    }

}
