/*
 * Forwards a dialog dismissal to refresh() on the owner's outer object, which is held in the final
 * owner field.
 */
package app.home.advahome;

import com.torrodor.base.BaseDialog;

public final class HomeRefreshCallbackB implements BaseDialog.OnDismissListener {

    public final HomeRefreshOwner owner;

    public HomeRefreshCallbackB(HomeRefreshOwner homeRefreshOwner) {
        this.owner = homeRefreshOwner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.outer.refresh();
    }
}
