/*
 * Around-advice closure that calls LoginActivity.startWithAccount with a context, two strings and
 * the join point taken from its captured state array.
 */
package app.home;

import android.content.Context;

import com.torrodor.pprobot.ui.activity.LoginActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoginActivityHandler extends AroundClosure {
    public LoginActivityHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) {
        final Object[] args = this.state;
        // The casts must match the state order: context, two strings, then join point.
        LoginActivity.startWithAccount((Context)args[0], (String)args[1], (String)args[2], (JoinPoint) args[3]);
        return null;
    }
}
