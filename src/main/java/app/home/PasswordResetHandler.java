package app.home;

import android.content.Context;

import com.torrodor.pprobot.ui.activity.PasswordResetActivity;

import g.a.b.c_2;
import g.a.c.b.a_2;

public class PasswordResetHandler extends a_2 {
    public PasswordResetHandler(Object[] target) {
        super(target);
    }

    /**
     * Expects a Context at index 0; a short array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object g(Object[] target) {
        final Object[] args = this.a;
        PasswordResetActivity.launchActivity((Context)args[0],(c_2) args[1]);
        return null;
    }
}
