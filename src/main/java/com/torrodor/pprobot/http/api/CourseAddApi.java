/*
 * Builds the addDiyCourse request; setCourseName fills its one parameter and returns the same
 * object so calls can be chained.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 新增课程
 */
public final class CourseAddApi implements IRequestApi {

    @Override
    public String getApi() {
        return "addDiyCourse";
    }

    private String courseName;

    public CourseAddApi setCourseName(String courseName) {
        this.courseName = courseName;
        return this;
    }

}
