package app.home;

import android.content.Context;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import g.a.b.c_2;
import g.a.c.b.a_2;

public class SetDeviceActivityHandler extends a_2 {
    public SetDeviceActivityHandler(Object[] target) {
        super(target);
    }

    /**
     * Expects a Context, a string and a third element, cast in this order.
     */
    @Override
    public Object g(Object[] target) {
        final Object[] args = this.a;
        SetDeviceActivity.launchActivity((Context)args[0], (String)args[1],(c_2) args[2]);
        return null;
    }
}
