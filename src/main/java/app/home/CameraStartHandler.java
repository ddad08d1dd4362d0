package app.home;

import com.torrodor.pprobot.ui.activity.CameraActivity;

import app.core.base.BaseActivity;

import g.a.b.c_2;
import g.a.c.b.a_2;
import g.a.c.b.e_2;

public class CameraStartHandler extends a_2 {
    public CameraStartHandler(Object[] target) {
        super(target);
    }

    /**
     * Reads four arguments by position and casts them; a wrong type throws ClassCastException.
     */
    @Override
    public Object g(Object[] target) {
        final Object[] args = this.a;
        CameraActivity.openCamera((BaseActivity)args[0], e_2.b(args[1]), (CameraActivity.OnCameraListener) args[2], (c_2) args[3]);
        return null;
    }
}
