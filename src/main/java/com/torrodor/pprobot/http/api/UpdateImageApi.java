/*
 * Builds the update/image request; its only field holds the File passed to the chaining setImage.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

import java.io.File;

/**
 *    desc   : 上传图片
 */
public final class UpdateImageApi implements IRequestApi {

    @Override
    public String getApi() {
        return "update/image";
    }

    private File image;

    public UpdateImageApi setImage(File image) {
        this.image = image;
        return this;
    }
}
