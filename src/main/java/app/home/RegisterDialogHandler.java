/*
 * Around-advice closure that calls RegisterActivity.startForResult with the calling activity, two
 * strings, a register listener and the join point from its five-slot state array.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.RegisterActivity;

import com.torrodor.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RegisterDialogHandler extends AroundClosure {
    public RegisterDialogHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) {
        final Object[] args = this.state;
        // Slot 4 holds the join point, after the four call arguments.
        RegisterActivity.startForResult((BaseActivity)args[0], (String)args[1], (String)args[2], (RegisterActivity.OnRegisterListener)args[3],(JoinPoint) args[4]);
        return null;
    }
}
