/*
 * Requests the current user's information with no parameters; the reply is described by Bean,
 * which holds identity, contact, account-state and extension fields. Bean's String setters trim
 * surrounding whitespace and keep null as null, while its numeric, Boolean and time setters store
 * values unchanged.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 用户信息接口
 */
public final class UserInfoApi implements IRequestApi {

    @Override
    public String getApi() {
        return "userinfo";
    }

    /**
     * Trimming happens only inside these setters; anything that writes the fields another way,
     * such as Gson's reflective field binding, keeps the raw text. Every getter returns null for a
     * field never filled.
     */
    public static final class Bean {
        private Long id;
        private String empNo; // 员工编号
        private String userName; // 姓名
        private String account;
        private String citizenNo; // 身份证号
        private String phone; // 电话
        private String mobile; // 手机
        private String password; // 密码
        private String email; // 邮箱
        private Boolean sex; // 性别
        private String address; // 地址
        private String status; // 状态
        private Integer userType;// 用户类型
        private String headPortrait;// 头像
        private Long departId;// 部门ID
        private Long roleId;// 角色ID
        private Boolean online;// 在线情况
        private String createTime;
        private Long createUserId;// 添加用户ID
        private Long extraId;// 扩展字段1
        private Integer extraNum;// 扩展字段2
        private String extraStr;// 扩展字段3
        private String extra; // 扩展字段4

        /**
         * createTime is a String but is stored as given, not trimmed like the other text fields.
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setCreateUserId(Long createUserId) {
            this.createUserId = createUserId;
        }

        public void setDepartId(Long departId) {
            this.departId = departId;
        }

        /**
         * Example: " a@b " becomes "a@b", "   " becomes an empty string rather than null, and null
         * stays null.
         */
        public void setEmail(String email) {
            this.email = email == null ? null : email.trim();
        }

        public void setEmpNo(String empNo) {
            this.empNo = empNo == null ? null : empNo.trim();
        }

        public void setExtra(String extra) {
            this.extra = extra == null ? null : extra.trim();
        }

        /**
         * Long, Integer and Boolean setters store the boxed value as given, so a null argument is
         * kept.
         */
        public void setExtraId(Long extraId) {
            this.extraId = extraId;
        }

        public void setExtraNum(Integer extraNum) {
            this.extraNum = extraNum;
        }

        public void setExtraStr(String extraStr) {
            this.extraStr = extraStr == null ? null : extraStr.trim();
        }

        public void setHeadPortrait(String headPortrait) {
            this.headPortrait = headPortrait == null ? null : headPortrait.trim();
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile == null ? null : mobile.trim();
        }

        public void setOnline(Boolean online) {
            this.online = online;
        }

        /**
         * Trimmed like the other text fields, so leading or trailing spaces in a value passed here
         * are dropped.
         */
        public void setPassword(String password) {
            this.password = password == null ? null : password.trim();
        }

        public void setPhone(String phone) {
            this.phone = phone == null ? null : phone.trim();
        }

        public void setRoleId(Long roleId) {
            this.roleId = roleId;
        }

        /**
         * Boxed Boolean, so it has three states: true, false, and null when unset.
         */
        public void setSex(Boolean sex) {
            this.sex = sex;
        }

        public void setStatus(String status) {
            this.status = status == null ? null : status.trim();
        }

        public void setUserName(String userName) {
            this.userName = userName == null ? null : userName.trim();
        }

        public void setUserType(Integer userType) {
            this.userType = userType;
        }

        public String getAccount() {
            return account;
        }

        public String getAddress() {
            return address;
        }

        public String getCitizenNo() {
            return citizenNo;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Long getCreateUserId() {
            return createUserId;
        }

        public Long getDepartId() {
            return departId;
        }

        public String getEmail() {
            return email;
        }

        public String getEmpNo() {
            return empNo;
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

        public String getHeadPortrait() {
            return headPortrait;
        }

        public Long getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * Boxed too; using it directly as a condition throws a NullPointerException when it is
         * null.
         */
        public Boolean getOnline() {
            return online;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public Long getRoleId() {
            return roleId;
        }

        public Boolean getSex() {
            return sex;
        }

        public String getStatus() {
            return status;
        }

        public String getUserName() {
            return userName;
        }

        public Integer getUserType() {
            return userType;
        }

        /**
         * The account, address and citizenNo setters come after the getters but trim the same way
         * as the other String setters.
         */
        public void setAccount(String account) {
            this.account = account == null ? null : account.trim();
        }

        public void setAddress(String address) {
            this.address = address == null ? null : address.trim();
        }

        public void setCitizenNo(String citizenNo) {
            this.citizenNo = citizenNo == null ? null : citizenNo.trim();
        }

    }
}
