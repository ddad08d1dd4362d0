/*
 * Builds the setCourseName request that renames the course with the given id; both setters chain,
 * and setId's primitive argument makes id non-null once called.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 设置课程名称
 */
public final class CourseSetNameApi implements IRequestApi {

    @Override
    public String getApi() {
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
