/*
 * Holds a CourseDetailJggActivity and closes it from the dismiss callback, so the screen goes away
 * along with its dialog.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.CourseDetailJggActivity;

import com.torrodor.base.BaseDialog;

/**
 * Dismissing the dialog finishes the nine-grid course detail activity.
 */
public final class CourseDetailJggFinishListener implements BaseDialog.OnDismissListener {

    public final CourseDetailJggActivity owner;

    public CourseDetailJggFinishListener(CourseDetailJggActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        // The dialog passed in plays no part, so every dismissal finishes the same activity.
        owner.finish();
    }
}
