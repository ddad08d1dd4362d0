/*
 * Holds one sample's fields as a mutable bean with Lombok-generated accessors; only the two text
 * setters are hand-written.
 */
package com.torrodor.pprobot.http.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CourseSample {
    private Long id;
    private String extra;
    private String extraStr;
    private Integer extraNum;
    private Long extraId;
    private Integer status;
    private Integer orderNum;
    private Integer nandu;
    private Integer angle;
    private Integer xuanType;
    private Integer xuanVal;
    private Integer qiusu;
    private Integer hudu;
    private Integer position;

    /**
     * Trims the value, so " x " is stored as "x"; null passes through as null.
     */
    public void setExtra(String extra) {
        this.extra = extra == null ? null : extra.trim();
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr == null ? null : extraStr.trim();
    }
}
