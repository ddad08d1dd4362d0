/*
 * Fragment inside HomeActivity that shows the shared training-list layout with its create button
 * hidden. It loads no data, so the list stays empty.
 */
package app.home.advahome;

import android.view.View;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.ui.activity.HomeActivity;

/**
 *    desc   : 中考训练页（暂无课程，只有空列表）
 */
public final class TrainMidExamFragment extends TitleBarFragment<HomeActivity> {

    public static TrainMidExamFragment newInstance() {
        return new TrainMidExamFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.train_item_fragment;
    }

    @Override
    public void initView() {
        // The layout is shared with the other training lists; this page creates no courses.
        findViewById(R.id.create_course_btn).setVisibility(View.GONE);
    }

    /**
     * Nothing is loaded or bound, so the list in the layout never gets rows.
     */
    @Override
    public void initData() {
    }
}
