/*
 * Around-advice closure that forwards to HomeActivity.onLocationPermissionGranted using the
 * activity and join point stored in its state array.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.HomeActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeActivityHandler extends AroundClosure {
    public HomeActivityHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) {
        // Slot 0 is the activity and slot 1 the join point; the run argument is not used.
        final Object[] args = this.state;
        HomeActivity.onLocationPermissionGranted((HomeActivity)args[0],(JoinPoint) args[1]);
        return null;
    }
}
