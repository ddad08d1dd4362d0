/*
 * Ties a dialog's lifetime to a course detail screen by holding that activity and closing it from
 * the dismiss callback.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.CourseDetailActivity;

import com.torrodor.base.BaseDialog;

/**
 * Dismissing the dialog finishes the course detail activity.
 */
public final class CourseDetailFinishListener implements BaseDialog.OnDismissListener {

    public final CourseDetailActivity owner;

    public CourseDetailFinishListener(CourseDetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        // The dialog argument is not consulted, so any dismissal closes the activity.
        owner.finish();
    }
}
