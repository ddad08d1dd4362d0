package com.torrodor.pprobot.http.api;

import com.torrodor.pprobot.http.model.CourseSample;

import d.f.c.i.b_2;

import java.util.List;

public final class CourseSampleListApi implements b_2 {

    @Override
    public String a() {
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
