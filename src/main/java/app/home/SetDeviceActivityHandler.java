/*
 * Around-advice closure that calls SetDeviceActivity.launchActivity with a context, a string and
 * the join point read from its captured state array.
 */
package app.home;

import android.content.Context;

import com.torrodor.pprobot.ui.activity.SetDeviceActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SetDeviceActivityHandler extends AroundClosure {
    public SetDeviceActivityHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) {
        final Object[] args = this.state;
        // The string sits in slot 1, between the context and the join point.
        SetDeviceActivity.launchActivity((Context)args[0], (String)args[1],(JoinPoint) args[2]);
        return null;
    }
}
