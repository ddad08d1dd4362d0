/*
 * Plain bean tying a user, a course (by id and name) and a device together with three integer
 * settings named qiuInterval, times and trainTime. Every setter stores its argument unchanged and
 * every getter returns it, with no validation.
 */
package com.torrodor.pprobot.http.model;

/**
 * Unlike Course and Device it does not implement Serializable, so Java serialization of it fails.
 */
public class DeviceParam {

    private Long id;
    private Long userId;
    private Long courseId;
    private String courseName;
    private Long deviceId;
    /**
     * Boxed Integer fields can be null; unboxing an unset value such as qiuInterval into an int
     * throws a NullPointerException.
     */
    private Integer qiuInterval;
    private Integer times;
    private Integer trainTime;


    public Long getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getId() {
        return id;
    }

    public Integer getQiuInterval() {
        return qiuInterval;
    }

    public Integer getTimes() {
        return times;
    }

    public Integer getTrainTime() {
        return trainTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setQiuInterval(Integer qiuInterval) {
        this.qiuInterval = qiuInterval;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public void setTrainTime(Integer trainTime) {
        this.trainTime = trainTime;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
