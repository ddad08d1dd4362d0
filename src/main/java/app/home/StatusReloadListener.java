/*
 * Reload callback for StatusLayout that reloads the browser screen belonging to a
 * BrowserViewClient.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.BroswerActivity;
import com.torrodor.pprobot.widget.StatusLayout;

public final class StatusReloadListener implements StatusLayout.StatusReloadCallback {

    public final BroswerActivity.BrowserViewClient owner;

    public StatusReloadListener(BroswerActivity.BrowserViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onReload(StatusLayout layout) {
        // Uses the client's activity field, not the layout argument, to decide what reloads.
        BroswerActivity.reload(owner.activity);
    }
}
