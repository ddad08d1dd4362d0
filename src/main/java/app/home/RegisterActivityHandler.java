/*
 * Around-advice closure that calls MainHomeActivity.emptyHook with the instance and join point
 * from its state array.
 */
package app.home;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RegisterActivityHandler extends AroundClosure {
    public RegisterActivityHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) {
        final Object[] args = this.state;
        // MainHomeActivity resolves within this package, so no import is needed.
        MainHomeActivity.emptyHook((MainHomeActivity)args[0], (JoinPoint) args[1]);
        return null;
    }
}
