package com.torrodor.pprobot.http.api;

import d.f.c.i.b_2;

import java.io.File;

/**
 *    desc   : 上传图片
 */
public final class UpdateImageApi implements b_2 {

    @Override
    public String a() {
        return "update/image";
    }

    private File image;

    public UpdateImageApi setImage(File image) {
        this.image = image;
        return this;
    }
}
