package com.torrodor.pprobot.ui.activity;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.HttpData;

import d.f.c.l.a_2;
import d.f.c.l.c_2;

public class GetCodeCallback extends a_2<HttpData<Void>> {

  private final LoginActivity activity;

  public GetCodeCallback(
      LoginActivity activity, c_2 callback) {
    super(callback);
    this.activity = activity;
  }

  @Override
  public void g0(HttpData<Void> result) {
    activity.toast(R.string.common_code_send_hint);
    LoginActivity.getCountdownView(activity).start();
  }

  @Override
  public void j0(Exception e) {
    super.j0(e);
    LoginActivity.getCountdownView(activity).start();
  }
}
