/*
 * Serializable description of one device record: integer status fields, type, key, QR code, IP
 * address, strings named onlinetime and createtime, MAC data and extra fields, plus a link to a
 * Bluetooth DeviceModule. Unlike Course, its setters store strings exactly as given, with no
 * trimming. The Bluetooth link is transient, so Java serialization drops it and it must be set
 * again on the copy.
 */
package com.torrodor.pprobot.http.model;

import com.hc.bluetoothlibrary.DeviceModule;

public class Device implements java.io.Serializable{
    private Long id;

    private Integer status;

    private String deviceType;

    private Integer deviceMacType;

    private String deviceKey;

    private String qrcode;

    private Integer isDel;

    private String deviceIp;

    /**
     * Times are kept as plain strings; nothing here parses or checks their format, so any text the
     * caller sets is returned unchanged.
     */
    private String onlinetime;

    private String createtime;

    /**
     * MAC text is stored verbatim, including case and separators, so comparisons elsewhere see
     * exactly what the setter received.
     */
    private String deviceMac;

    private Long extraId;

    private Integer extraNum;

    private String extraStr;

    private String extra;

    /** The Bluetooth module found for this device on the phone; not sent or stored. */
    private transient DeviceModule targetBluetooth;

    public String getCreatetime() {
        return createtime;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public Integer getDeviceMacType() {
        return deviceMacType;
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

    public Integer getIsDel() {
        return isDel;
    }

    public String getOnlinetime() {
        return onlinetime;
    }

    public String getQrcode() {
        return qrcode;
    }

    public Integer getStatus() {
        return status;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceMacType(Integer deviceMacType) {
        this.deviceMacType = deviceMacType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public void setOnlinetime(String onlinetime) {
        this.onlinetime = onlinetime;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns null on a newly created or deserialized Device until setTargetBluetooth is called.
     */
    public DeviceModule getTargetBluetooth() {
        return targetBluetooth;
    }

    /**
     * Attaches the module to this object only. It is not part of the serialized form, so code that
     * passes a Device along by serialization must attach it again afterwards.
     */
    public void setTargetBluetooth(DeviceModule targetBluetooth) {
        this.targetBluetooth = targetBluetooth;
    }
}
