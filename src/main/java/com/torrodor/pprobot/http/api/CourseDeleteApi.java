/*
 * Builds the deleteDiyCourseById request; setId takes a primitive long, so once called the boxed
 * id can never be null.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 删除课程
 */
public final class CourseDeleteApi implements IRequestApi {

    @Override
    public String getApi() {
        return "deleteDiyCourseById";
    }

    private Long id;

    public CourseDeleteApi setId(long id) {
        this.id = id;
        return this;
    }

}
