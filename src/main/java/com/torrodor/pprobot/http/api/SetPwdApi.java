package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

/**
 *    desc   : 修改密码
 */
public final class SetPwdApi implements b_2 {

    @Override
    public String a() {
        return "changePwd";
    }

    private String oldPwd;
    private String newPwd;

    public SetPwdApi setNewPwd(String newPwd) {
        this.newPwd = newPwd;
        return this;
    }

    public SetPwdApi setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
        return this;
    }

}
