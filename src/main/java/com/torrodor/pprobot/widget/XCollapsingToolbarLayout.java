/*
 * Extends the collapsing toolbar so callers learn when its content scrim switches between shown
 * and hidden. Every call still reaches the parent; the listener is told only when the shown flag
 * differs from the last one seen here.
 */
package com.torrodor.pprobot.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 *    desc   : 折叠时通知内容遮罩（scrim）显示与否的 CollapsingToolbarLayout
 */
public class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private OnScrimsListener listener;
    /**
     * Starts false, so an initial call with shown false does not notify.
     */
    private boolean scrimsShown;

    public XCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        // Called before the change check so the parent's own scrim and animation always run.
        super.setScrimsShown(shown, animate);
        if (scrimsShown == shown) {
            return;
        }
        scrimsShown = shown;
        if (listener != null) {
            listener.onScrimsStateChange(this, shown);
        }
    }

    public void setOnScrimsListener(OnScrimsListener listener) {
        this.listener = listener;
    }

    public interface OnScrimsListener {

        void onScrimsStateChange(XCollapsingToolbarLayout layout, boolean shown);
    }
}
