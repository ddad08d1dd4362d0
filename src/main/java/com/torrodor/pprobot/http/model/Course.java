/*
 * Serializable record of one course: identifiers, names, numeric settings, several extra fields
 * and a list of CourseItem objects, reached only through getters and setters. Every String setter
 * trims its argument and passes null through, so stored text never has leading or trailing
 * whitespace. Numeric and list setters store values as given. All fields are boxed types or
 * references, so any getter may return null until its setter has run.
 */
package com.torrodor.pprobot.http.model;

import java.util.List;

public class Course implements java.io.Serializable {

    private Long id;

    private Long userId;

    private String courseName;

    private Integer courseType;

    private Integer orderNum;

    private Integer trainTime;

    private String courseDesr;

    private String deviceType;

    private Integer courseStatus;

    private String courseComment;

    private Integer xunhuanCi;

    private Integer xunhuanJian;

    private Integer robotPos;

    private Long extraId;

    private Integer extraNum;

    private String extraStr;

    private String extra;

    /**
     * Held by reference: the setter keeps the caller's list and the getter returns that same list,
     * so later changes to it show up in this course. Its elements must also be Serializable for
     * the whole course to serialize.
     */
    private List<CourseItem> courseItemList;

    public String getCourseComment() {
        return courseComment;
    }

    public String getCourseDesr() {
        return courseDesr;
    }

    public List<CourseItem> getCourseItemList() {
        return courseItemList;
    }

    public String getCourseName() {
        return courseName;
    }

    public Integer getCourseStatus() {
        return courseStatus;
    }

    public Integer getCourseType() {
        return courseType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getExtra() {
        return extra;
    }

    public Long getExtraId() {
        return extraId;
    }

    public Integer getExtraNum() {
        return extraNum;
    }

    public String getExtraStr() {
        return extraStr;
    }

    public Long getId() {
        return id;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public Integer getRobotPos() {
        return robotPos;
    }

    public Integer getTrainTime() {
        return trainTime;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Returns the stored Integer, possibly null; unboxing it into an int throws a
     * NullPointerException while it is unset.
     */
    public Integer getXunhuanCi() {
        return xunhuanCi;
    }

    public Integer getXunhuanJian() {
        return xunhuanJian;
    }

    public void setCourseComment(String courseComment) {
        // The null check avoids a NullPointerException from trim. A value such as "  Warmup " is
        // stored as "Warmup", and a blank "   " becomes an empty string, not null.
        this.courseComment = courseComment == null ? null : courseComment.trim();;
    }

    public void setCourseDesr(String courseDesr) {
        this.courseDesr = courseDesr == null ? null : courseDesr.trim();;
    }

    public void setCourseItemList(List<CourseItem> courseItemList) {
        this.courseItemList = courseItemList;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName == null ? null : courseName.trim();;
    }

    public void setCourseStatus(Integer courseStatus) {
        this.courseStatus = courseStatus;
    }

    public void setCourseType(Integer courseType) {
        this.courseType = courseType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType == null ? null : deviceType.trim();;
    }

    public void setExtra(String extra) {
        this.extra = extra == null ? null : extra.trim();;
    }

    public void setExtraId(Long extraId) {
        this.extraId = extraId;
    }

    public void setExtraNum(Integer extraNum) {
        this.extraNum = extraNum;
    }

    public void setExtraStr(String extraStr) {
        // Same trim rule as the other String setters, so extraStr and extra read back without
        // surrounding whitespace even if the caller's text had it.
        this.extraStr = extraStr == null ? null : extraStr.trim();;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public void setRobotPos(Integer robotPos) {
        this.robotPos = robotPos;
    }

    public void setTrainTime(Integer trainTime) {
        this.trainTime = trainTime;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setXunhuanCi(Integer xunhuanCi) {
        this.xunhuanCi = xunhuanCi;
    }

    public void setXunhuanJian(Integer xunhuanJian) {
        this.xunhuanJian = xunhuanJian;
    }
}
