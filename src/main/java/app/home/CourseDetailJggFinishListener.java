package app.home;

import com.torrodor.pprobot.ui.activity.CourseDetailJggActivity;

import app.core.base.BaseDialog;

/**
 * Dismissing the error dialog finishes this course detail activity, reached through the handler's
 * parent.
 */
public final class CourseDetailJggFinishListener implements BaseDialog.OnDismissListener {

    public final CourseDetailJggActivity.LoadCallback.ErrorHandler owner;

    public CourseDetailJggFinishListener(CourseDetailJggActivity.LoadCallback.ErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.parent.activity.finish();
    }
}
