/*
 * Around-advice closure whose run calls CameraActivity.openCamera with the four values captured in
 * its state array, and returns null because the wrapped call gives no result.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.CameraActivity;

import com.torrodor.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CameraStartHandler extends AroundClosure {
    public CameraStartHandler(Object[] target) {
        super(target);
    }

    @Override
    public Object run(Object[] target) {
        final Object[] args = this.state;
        // Conversions.booleanValue unboxes slot 1 back to a primitive boolean.
        CameraActivity.openCamera((BaseActivity)args[0], Conversions.booleanValue(args[1]), (CameraActivity.OnCameraListener) args[2], (JoinPoint) args[3]);
        return null;
    }
}
