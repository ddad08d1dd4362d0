/*
 * Around-advice closure that calls ScanActivity.startScan with the activity and join point
 * captured in its state array.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.ScanActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ScanActivityHandler extends AroundClosure {
    public ScanActivityHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) {
        // The parameter of run is unused; state slots 0 and 1 supply both arguments.
        final Object[] args = this.state;
        ScanActivity.startScan((ScanActivity)args[0], (JoinPoint) args[1]);
        return null;
    }
}
