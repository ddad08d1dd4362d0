/*
 * App-wide Glide module; it adds no options of its own and only stops Glide from searching the
 * manifest for older module declarations.
 */
package com.torrodor.pprobot.http.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 *    desc   : Glide 全局配置（由注解处理器生成 GlideApp）
 */
@GlideModule
public final class GlideConfig extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
