package app.home;

import com.torrodor.pprobot.ui.activity.ScanActivity;

import g.a.b.c_2;
import g.a.c.b.a_2;

public class ScanActivityHandler extends a_2 {
    public ScanActivityHandler(Object[] target) {
        super(target);
    }

    /**
     * Element 0 must already be a ScanActivity, not just any Context.
     */
    @Override
    public Object g(Object[] target) {
        final Object[] args = this.a;
        ScanActivity.startScan((ScanActivity)args[0], (c_2) args[1]);
        return null;
    }
}
