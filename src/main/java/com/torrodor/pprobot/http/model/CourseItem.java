/*
 * Holds one item's settings as a mutable bean with Lombok-generated getters and setters. Three
 * setters are hand-written, so stored values can differ from the input: the two text setters trim
 * it, and the jump count setter turns zero into one.
 */
package com.torrodor.pprobot.http.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CourseItem {
    private Long id;
    private Long courseId;
    private Integer qiuCode;
    private Integer angle;
    private Integer xuanType;
    private Integer xuanVal;
    private Integer qiusu;
    private Integer hudu;
    private Integer qiupin;
    private Integer cexuan;
    private Integer sendNum;
    private String extra;
    private String extraStr;
    private Integer extraNum;
    private Long extraId;
    private boolean selected;
    private Integer position;
    private Integer posCode;
    /**
     * Starts at 1, so an item whose setJumpNum was never called reads the same as one set to 0.
     */
    private Integer jumpNum = 1;
    private Float offsetDistance;
    private Float offsetAngle;

    public void setExtra(String extra) {
        // Removes leading and trailing whitespace, so " a " is stored as "a"; null stays null
        // instead of throwing.
        this.extra = extra == null ? null : extra.trim();
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr == null ? null : extraStr.trim();
    }

    /**
     * Unlike the text setters, this unboxes its argument, so a null jumpNum throws
     * NullPointerException; negative values are stored unchanged.
     */
    public void setJumpNum(Integer jumpNum) {
        // 0 is stored as a single jump
        this.jumpNum = jumpNum.intValue() == 0 ? Integer.valueOf(1) : jumpNum;
    }

    @Override
    public String toString() {
        // Wraps the two text fields in single quotes; offsetDistance and offsetAngle do not appear
        // in the output.
        return "CourseItem{" +
                "id=" + id +
                ", courseId=" + courseId +
                ", qiuCode=" + qiuCode +
                ", angle=" + angle +
                ", xuanType=" + xuanType +
                ", xuanVal=" + xuanVal +
                ", qiusu=" + qiusu +
                ", hudu=" + hudu +
                ", qiupin=" + qiupin +
                ", cexuan=" + cexuan +
                ", sendNum=" + sendNum +
                ", extra='" + extra + '\'' +
                ", extraStr='" + extraStr + '\'' +
                ", extraNum=" + extraNum +
                ", extraId=" + extraId +
                ", selected=" + selected +
                ", position=" + position +
                ", posCode=" + posCode +
                ", jumpNum=" + jumpNum +
                '}';
    }
}
