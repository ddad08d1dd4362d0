/*
 * Requests the position list for one device type: setDeviceType fills the only parameter and
 * getApi gives the path. Each row of the reply is a Bean holding the settings of one position plus
 * four extension fields, exposed through plain getters and setters.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

public final class CoursePosListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getCoursePosByDevType";
    }

    private String deviceType;

    /**
     * Returns this so the request can be built in one chained expression; a deviceType never set
     * stays null.
     */
    public CoursePosListApi setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public static final class Bean{
        /**
         * id starts at 0L while every other field starts null, so getId returns 0 rather than null
         * for a Bean whose id was never set.
         */
        private Long id = 0L;
        private String deviceType; // 设备类型
        private Integer ballJump;//弹跳次数
        private Integer posCode;//姿势编号
        private Integer angle;//角度
        private Integer xuanType;//旋转方式
        private Integer xuanVal;//旋转值
        private Integer qiusu;//球速
        private Integer hudu;//弧度
        private Integer qiupin;//球频
        private Integer cexuan;//侧旋
        private Integer locateId;//定位点代码
        private String extra; // 扩展字段4
        private String extraStr;// 扩展字段3
        private Integer extraNum;// 扩展字段2
        private Long extraId;// 扩展字段1

        /**
         * The Bean setters return void, unlike the request setter above, so they cannot be
         * chained.
         */
        public void setLocateId(Integer locateId) {
            this.locateId = locateId;
        }

        public void setPosCode(Integer posCode) {
            this.posCode = posCode;
        }

        public void setQiupin(Integer qiupin) {
            this.qiupin = qiupin;
        }

        public void setQiusu(Integer qiusu) {
            this.qiusu = qiusu;
        }

        public void setXuanType(Integer xuanType) {
            this.xuanType = xuanType;
        }

        public void setXuanVal(Integer xuanVal) {
            this.xuanVal = xuanVal;
        }

        /**
         * All numeric getters return boxed values that are null for fields never filled; unboxing
         * such a value into an int throws a NullPointerException.
         */
        public Integer getAngle() {
            return angle;
        }

        public Integer getBallJump() {
            return ballJump;
        }

        public Integer getCexuan() {
            return cexuan;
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

        public Integer getHudu() {
            return hudu;
        }

        public Long getId() {
            return id;
        }

        public Integer getLocateId() {
            return locateId;
        }

        public Integer getPosCode() {
            return posCode;
        }

        public Integer getQiupin() {
            return qiupin;
        }

        public Integer getQiusu() {
            return qiusu;
        }

        public Integer getXuanType() {
            return xuanType;
        }

        public Integer getXuanVal() {
            return xuanVal;
        }

        public void setAngle(Integer angle) {
            this.angle = angle;
        }

        public void setBallJump(Integer ballJump) {
            this.ballJump = ballJump;
        }

        public void setCexuan(Integer cexuan) {
            this.cexuan = cexuan;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        /**
         * String fields are wrapped in single quotes and nulls print as null. Example: a new Bean
         * with only deviceType "A" set prints Bean{id=0, deviceType='A', ballJump=null, … ,
         * extraId=null}.
         */
        @Override
        public String toString() {
            return "Bean{" +
                    "id=" + id +
                    ", deviceType='" + deviceType + '\'' +
                    ", ballJump=" + ballJump +
                    ", posCode=" + posCode +
                    ", angle=" + angle +
                    ", xuanType=" + xuanType +
                    ", xuanVal=" + xuanVal +
                    ", qiusu=" + qiusu +
                    ", hudu=" + hudu +
                    ", qiupin=" + qiupin +
                    ", cexuan=" + cexuan +
                    ", locateId=" + locateId +
                    ", extra='" + extra + '\'' +
                    ", extraStr='" + extraStr + '\'' +
                    ", extraNum=" + extraNum +
                    ", extraId=" + extraId +
                    '}';
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setExtraId(Long extraId) {
            this.extraId = extraId;
        }

        public void setExtraNum(Integer extraNum) {
            this.extraNum = extraNum;
        }

        public void setExtraStr(String extraStr) {
            this.extraStr = extraStr;
        }

        public void setHudu(Integer hudu) {
            this.hudu = hudu;
        }

        /**
         * Accepts null, which replaces the 0L default, so getId can then return null.
         */
        public void setId(Long id) {
            this.id = id;
        }

    }
}
