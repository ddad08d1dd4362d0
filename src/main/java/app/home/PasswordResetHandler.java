/*
 * Around-advice closure that calls PasswordResetActivity.launchActivity with the context and join
 * point stored in its state array when the aspect proceeds.
 */
package app.home;

import android.content.Context;

import com.torrodor.pprobot.ui.activity.PasswordResetActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PasswordResetHandler extends AroundClosure {
    public PasswordResetHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) {
        // The run argument is ignored; slot 0 must be a Context.
        final Object[] args = this.state;
        PasswordResetActivity.launchActivity((Context)args[0],(JoinPoint) args[1]);
        return null;
    }
}
