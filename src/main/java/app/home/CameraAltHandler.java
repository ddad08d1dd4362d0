/*
 * Around-advice closure that, when the aspect proceeds, calls CameraActivity.openCameraChecked
 * with the activity, flag, listener and join point it captured in its state array at construction.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.CameraActivity;

import com.torrodor.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CameraAltHandler extends AroundClosure {
    public CameraAltHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) throws NoSuchMethodException {
        // The run argument is ignored; slots 0 to 3 of state must hold these types in this order,
        // or the casts fail.
        final Object[] args = this.state;
        CameraActivity.openCameraChecked((BaseActivity)args[0], Conversions.booleanValue(args[1]), (CameraActivity.OnCameraListener) args[2], (JoinPoint) args[3]);
        return null;
    }
}
