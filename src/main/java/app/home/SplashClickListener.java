/*
 * Click listener that finishes the held SplashActivity on any click, whichever view was tapped.
 */
package app.home;

import android.view.View;

import com.torrodor.pprobot.ui.activity.SplashActivity;

public final class SplashClickListener implements View.OnClickListener {

    public final SplashActivity owner;

    public SplashClickListener(SplashActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.finish();
    }
}
