/*
 * Handles the login reply for LoginActivity by driving its SubmitButton and, on code 200, saving
 * the session. onStart shows progress. onSucceed checks the code inside HttpData, because a
 * delivered reply can still report failure. onFail shows an error after one second. On success,
 * one second later the user id and the DES-encrypted phone and code are committed to private
 * SharedPreferences. After another second HomeActivity opens and the login screen finishes.
 */
package com.torrodor.pprobot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.torrodor.pprobot.http.api.UserInfoApi;
import com.torrodor.pprobot.http.model.HttpData;

import app.course.db.AppConstants;
import app.course.db.DesCipherUtil;

import okhttp3.Call;

public class LoginCallback extends HttpCallback<HttpData<UserInfoApi.Bean>> {

  private final LoginActivity activity;

  public LoginCallback(
      LoginActivity activity, OnHttpListener<?> callback) {
    super(callback);
    this.activity = activity;
  }

  @Override
  public void onStart(Call call) {
    LoginActivity.getSubmitButton(activity).showProgress();
  }

  @Override
  public void onSucceed(HttpData<UserInfoApi.Bean> result) {
    // Only 200 counts as success; any other code shows a 2000L error on the button and toasts the
    // message from the reply.
    if (result.getCode() == 200) {
      activity.postDelayed(() -> saveCredentials(result), 1000);
    } else {
      LoginActivity.getSubmitButton(activity).showError(2000L);
      Log.i("Tag3213", "手机号不存在或" + result.toString());

      ToastUtils.show(result.getMessage());
    }
  }

  @Override
  public void onFail(Exception e) {
    super.onFail(e);
    // Shows the 3000L button error 1000 ms after the base class has handled the exception.
    activity.postDelayed(() -> showSubmitError(), 1000);
  }

  @Override
  public void onEnd(Call call) {}

  private void showSubmitError() {
    LoginActivity.getSubmitButton(activity).showError(3000L);
  }

  private void saveCredentials(HttpData<UserInfoApi.Bean> result) {
    LoginActivity.getSubmitButton(activity).showSucceed();
    // 保存会话
    SharedPreferences sp =
        activity.getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong(AppConstants.SESSION_USER_ID_KEY, result.getData().getId());
    // The phone and code are read from the input fields at save time, one second after the reply,
    // not taken from the request.
    editor.putString(
        AppConstants.SESSION_PHONE_KEY,
        DesCipherUtil.encryptDes(LoginActivity.getPhoneEdit(activity).getText().toString().getBytes()));
    editor.putString(
        AppConstants.SESSION_PWD_KEY,
        DesCipherUtil.encryptDes(LoginActivity.getCodeEdit(activity).getText().toString().getBytes()));
    // commit writes synchronously, so the values are stored before HomeActivity starts a second
    // later.
    editor.commit();
    activity.postDelayed(() -> openHome(), 1000);
  }

  private void openHome() {
    activity.startActivity(new Intent(activity.getContext(), HomeActivity.class));
    // Finishing removes the login screen, so going back from HomeActivity does not return to it.
    activity.finish();
  }
}
