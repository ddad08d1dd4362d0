/*
 * Drives RegisterActivity's submit button through a registration request and closes the screen
 * with the entered credentials when the server reports code 200. It holds the activity and reaches
 * its views through RegisterActivity's static getters.
 */
package com.torrodor.pprobot.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.RegisterApi;
import com.torrodor.pprobot.http.model.HttpData;

import com.torrodor.pprobot.ui.dialog.TipsDialog;

import okhttp3.Call;

public class RegisterCallback extends HttpCallback<HttpData<RegisterApi.Bean>> {
    public final RegisterActivity activity;

    public RegisterCallback(RegisterActivity activity, OnHttpListener<?> listener) {
        super(listener);
        this.activity = activity;
    }

    /**
     * Left empty so that HttpCallback's own onEnd is replaced.
     */
    @Override
    public void onEnd(Call call) {

    }

    @Override
    public void onSucceed(HttpData<RegisterApi.Bean> data) {
        // A non-200 code arrives here as a success, so the server's message is shown in a
        // two-second tip while the button shows its error.
        if (data.getCode() != 200) {
            // 显示失败状态
            RegisterActivity.getSubmitButton(activity).showError(3000);
            new TipsDialog.Builder(activity.getActivity())
                    .setIcon(R.drawable.tips_error_ic)
                    .setMessage(data.getMessage())
                    .setDuration(2000)
                    .show();
        } else {
            RegisterActivity.getSubmitButton(activity).showSucceed();

            // Success plays out over two one-second delays, about 2000 ms in all, before the
            // result carries the phone and first password under the keys RegisterActivity.start
            // reads, and the screen finishes.
            activity.postDelayed(() -> {
                RegisterActivity.getSubmitButton(activity).showSucceed();
                activity.postDelayed(() -> {
                    // 发送成功标记，并且结束当前界面
                    activity.setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("phone", RegisterActivity.getPhoneEdit(activity).getText().toString())
                            .putExtra("password", RegisterActivity.getPassword1Edit(activity).getText().toString()));

                    activity.finish();
                }, 1000);
            }, 1000);
        }
    }

    @Override
    public void onFail(Exception e) {
        // After the default failure handling, the error state is shown now and shown again one
        // second later.
        super.onFail(e);
        // 显示失败状态
        RegisterActivity.getSubmitButton(activity).showError(3000);
        activity.postDelayed(() -> RegisterActivity.getSubmitButton(activity).showError(3000), 1000);
    }

    @Override
    public void onStart(Call call) {
        // Each request starts from a reset button, clearing any error or success state left by an
        // earlier attempt.
        RegisterActivity.getSubmitButton(activity).reset();
    }
}
