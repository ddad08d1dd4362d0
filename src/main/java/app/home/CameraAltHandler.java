package app.home;

import com.torrodor.pprobot.ui.activity.CameraActivity;

import app.core.base.BaseActivity;

import g.a.b.c_2;
import g.a.c.b.a_2;
import g.a.c.b.e_2;

public class CameraAltHandler extends a_2 {
    public CameraAltHandler(Object[] target) {
        super(target);
    }

    /**
     * Same positional arguments as the plain camera handler. openCameraChecked may throw
     * NoSuchMethodException, which this override declares.
     */
    @Override
    public Object g(Object[] target) throws NoSuchMethodException {
        final Object[] args = this.a;
        CameraActivity.openCameraChecked((BaseActivity)args[0], e_2.b(args[1]), (CameraActivity.OnCameraListener) args[2], (c_2) args[3]);
        return null;
    }
}
