/*
 * Builds the saveAllCourseItem request, whose course items reach it already packed into one string
 * through the chaining setCourseItemsStr.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 保存课程信息
 */
public final class CourseItemSaveAllApi implements IRequestApi {

    @Override
    public String getApi() {
        return "saveAllCourseItem";
    }

    private String courseItemsStr;

    public CourseItemSaveAllApi setCourseItemsStr(String courseItemsStr) {
        this.courseItemsStr = courseItemsStr;
        return this;
    }

}
