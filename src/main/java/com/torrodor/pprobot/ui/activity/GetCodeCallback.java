/*
 * Handles the reply to a verification-code request for either the login or the register screen.
 * Only one of the two activity fields is set, depending on which constructor was used. The success
 * and failure handlers check the register activity first and otherwise use the login one. On
 * success it shows a hint toast and starts that screen's countdown. On failure the base callback
 * handles the exception first, then the countdown starts as well.
 */
package com.torrodor.pprobot.ui.activity;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.HttpData;

public class GetCodeCallback extends HttpCallback<HttpData<Void>> {

  private final LoginActivity loginActivity;
  /**
   * Null when built with the LoginActivity constructor; both handlers use it to choose which
   * screen's countdown to start.
   */
  public final RegisterActivity registerActivity;

  public GetCodeCallback(
      LoginActivity activity, OnHttpListener<?> callback) {
    super(callback);
    this.loginActivity = activity;
    this.registerActivity = null;
  }

  public GetCodeCallback(RegisterActivity activity, OnHttpListener<?> listener) {
    super(listener);
    this.loginActivity = null;
    this.registerActivity = activity;
  }

  @Override
  public void onSucceed(HttpData<Void> result) {
    // A register screen takes priority; the early return keeps the login branch, where
    // loginActivity would be null, from running.
    if (registerActivity != null) {
      registerActivity.toast(R.string.common_code_send_hint);
      RegisterActivity.getCountdownView(registerActivity).start();
      return;
    }
    loginActivity.toast(R.string.common_code_send_hint);
    LoginActivity.getCountdownView(loginActivity).start();
  }

  @Override
  public void onFail(Exception e) {
    // The countdown starts on failure as well as success, after super.onFail has handled the
    // exception.
    super.onFail(e);
    if (registerActivity != null) {
      RegisterActivity.getCountdownView(registerActivity).start();
      return;
    }
    LoginActivity.getCountdownView(loginActivity).start();
  }
}
