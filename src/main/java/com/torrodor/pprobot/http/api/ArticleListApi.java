/*
 * Request to the getArticleList endpoint. It declares no fields, so it sends no parameters.
 */
package com.torrodor.pprobot.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 文章列表
 */
public final class ArticleListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "getArticleList";
    }

}
