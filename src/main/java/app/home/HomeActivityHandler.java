package app.home;

import com.torrodor.pprobot.ui.activity.HomeActivity;

import g.a.b.c_2;
import g.a.c.b.a_2;

public class HomeActivityHandler extends a_2 {
    public HomeActivityHandler(Object[] target) {
        super(target);
    }

    /**
     * Element 0 must be the HomeActivity and element 1 is passed on unchanged.
     */
    @Override
    public Object g(Object[] target) {
        final Object[] args = this.a;
        HomeActivity.onLocationPermissionGranted((HomeActivity)args[0],(c_2) args[1]);
        return null;
    }
}
