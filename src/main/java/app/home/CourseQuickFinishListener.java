package app.home;

import com.torrodor.pprobot.ui.activity.CourseQuickActivity;

import app.core.base.BaseDialog;

/**
 * Dismissing the error dialog finishes the quick course activity through the handler's parent
 * callback.
 */
public final class CourseQuickFinishListener implements BaseDialog.OnDismissListener {

    public final CourseQuickActivity.LoadCallback.ErrorHandler owner;

    public CourseQuickFinishListener(CourseQuickActivity.LoadCallback.ErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.parent.activity.finish();
    }
}
