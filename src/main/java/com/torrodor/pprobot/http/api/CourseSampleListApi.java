/*
 * Requests getJiugonggeCourse with no parameters; its reply is a Bean whose only field is a list
 * of CourseSample, null when the reply does not fill it.
 */
package com.torrodor.pprobot.http.api;

import com.torrodor.pprobot.http.model.CourseSample;

import com.hjq.http.config.IRequestApi;

import java.util.List;

public final class CourseSampleListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getJiugonggeCourse";
    }

    public static final class Bean{

        private List<CourseSample> jiugonggeList;

        public List<CourseSample> getJiugonggeList() {
            return jiugonggeList;
        }

        public void setJiugonggeList(List<CourseSample> jiugonggeList) {
            this.jiugonggeList = jiugonggeList;
        }
    }
}
