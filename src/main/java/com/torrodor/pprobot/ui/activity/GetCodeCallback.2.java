package com.torrodor.pprobot.ui.activity;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.HttpData;

import d.f.c.l.a_2;
import d.f.c.l.c_2;

public class GetCodeCallback extends a_2<HttpData<Void>> {
    public final RegisterActivity activity;

    public GetCodeCallback(RegisterActivity activity, c_2 listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void g0(HttpData<Void> data) {
        activity.toast(R.string.common_code_send_hint);
        RegisterActivity.getCountdownView(activity).start();
    }

    @Override
    public void j0(Exception e) {
        // The countdown starts on failure as well as success, after super.j0 has handled the
        // exception.
        super.j0(e);
        RegisterActivity.getCountdownView(activity).start();
    }
}
