package app.home;

import g.a.b.c_2;
import g.a.c.b.a_2;

public class RegisterActivityHandler extends a_2 {
    public RegisterActivityHandler(Object[] target) {
        super(target);
    }

    /**
     * Despite the class name, element 0 must be a MainHomeActivity.
     */
    @Override
    public Object g(Object[] target) {
        final Object[] args = this.a;
        MainHomeActivity.emptyHook((MainHomeActivity)args[0], (c_2) args[1]);
        return null;
    }
}
