package app.home;

import android.content.Context;

import com.torrodor.pprobot.ui.activity.LoginActivity;

import g.a.b.c_2;
import g.a.c.b.a_2;

public class LoginActivityHandler extends a_2 {
    public LoginActivityHandler(Object[] target) {
        super(target);
    }

    /**
     * Expects a Context, two strings and a fourth element, in this exact order.
     */
    @Override
    public Object g(Object[] target) {
        final Object[] args = this.a;
        LoginActivity.startWithAccount((Context)args[0], (String)args[1], (String)args[2], (c_2) args[3]);
        return null;
    }
}
