package app.home;

import com.torrodor.pprobot.ui.activity.CourseDetailActivity;

import app.core.base.BaseDialog;

/**
 * Dismissing the error dialog finishes the course detail activity through the handler's parent
 * callback.
 */
public final class CourseDetailFinishListener implements BaseDialog.OnDismissListener {

    public final CourseDetailActivity.LoadCallback.ErrorHandler owner;

    public CourseDetailFinishListener(CourseDetailActivity.LoadCallback.ErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        owner.parent.activity.finish();
    }
}
