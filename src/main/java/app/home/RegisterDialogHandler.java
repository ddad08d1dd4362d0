package app.home;

import com.torrodor.pprobot.ui.activity.RegisterActivity;

import app.core.base.BaseActivity;

import g.a.b.c_2;
import g.a.c.b.a_2;

public class RegisterDialogHandler extends a_2 {
    public RegisterDialogHandler(Object[] target) {
        super(target);
    }

    /**
     * Five positional arguments: activity, two strings, register listener, then the last element.
     */
    @Override
    public Object g(Object[] target) {
        final Object[] args = this.a;
        RegisterActivity.startForResult((BaseActivity)args[0], (String)args[1], (String)args[2], (RegisterActivity.OnRegisterListener)args[3],(c_2) args[4]);
        return null;
    }
}
