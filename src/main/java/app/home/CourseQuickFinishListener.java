/*
 * Holds a CourseQuickActivity and finishes it when the attached dialog is dismissed.
 */
package app.home;

import com.torrodor.pprobot.ui.activity.CourseQuickActivity;

import com.torrodor.base.BaseDialog;

/**
 * Dismissing the dialog finishes the quick course activity.
 */
public final class CourseQuickFinishListener implements BaseDialog.OnDismissListener {

    public final CourseQuickActivity owner;

    public CourseQuickFinishListener(CourseQuickActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        // The dialog argument is ignored; the same held activity is closed each time.
        owner.finish();
    }
}
