/*
 * Base fragment that passes loading-dialog control to its attached AppActivity and acts as a
 * default HTTP listener. A request's start shows the dialog and its end hides it; success shows
 * the message of an HttpData result, and failure shows the exception's message. When no activity
 * is attached, the dialog calls do nothing and isShowDialog reports false.
 */
package com.torrodor.pprobot.app;

import com.hjq.http.listener.OnHttpListener;
import com.torrodor.base.BaseFragment;
import com.torrodor.pprobot.action.ToastAction;
import com.torrodor.pprobot.http.model.HttpData;

import okhttp3.Call;

/**
 * desc   : 项目中的 Fragment 基类
 */
public abstract class AppFragment<A extends AppActivity> extends BaseFragment<A>
        implements ToastAction, OnHttpListener<Object> {

    public boolean isShowDialog() {
        AppActivity activity = getAttachActivity();
        if (activity == null) {
            return false;
        }
        return activity.isShowDialog();
    }

    public void showDialog() {
        AppActivity activity = getAttachActivity();
        if (activity == null) {
            return;
        }
        activity.showDialog();
    }

    public void hideDialog() {
        AppActivity activity = getAttachActivity();
        if (activity == null) {
            return;
        }
        activity.hideDialog();
    }

    /**
     * {@link OnHttpListener}
     */

    @Override
    public void onStart(Call call) {
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {
        // Results that are not HttpData, including null, end here without any toast.
        if (!(result instanceof HttpData)) {
            return;
        }
        toast(((HttpData<?>) result).getMessage());
    }

    @Override
    public void onFail(Exception e) {
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }
}
