/*
 * Hosts the training page: a tab strip in a RecyclerView above a ViewPager holding three fragments
 * (custom training, mid-exam training and official courses). Tabs and pages are added in the same
 * order, so one position means the same item in both. onTabSelected moves the pager, and
 * onPageSelected moves the tab highlight, which keeps the two in step whether the user taps or
 * swipes. onDestroyView detaches the pager adapter and both listeners.
 */
package app.home.advahome;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torrodor.base.FragmentPagerAdapter;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.TitleBarFragment;
import app.ui.adapter.TabAdapter;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.widget.layout.NestedViewPager;
import com.torrodor.widget.view.SwitchButton;

/**
 *    desc   : 训练页
 */
public final class TrainFragment extends TitleBarFragment<HomeActivity>
        implements SwitchButton.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener,
        TabAdapter.OnTabSelectListener {

    private RecyclerView tabList;
    private NestedViewPager pager;
    private TabAdapter tabAdapter;
    private FragmentPagerAdapter pagerAdapter;

    public static TrainFragment newInstance() {
        return new TrainFragment();
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        // Shows the new checked state of the switch as a toast.
        toast(checked);
    }

    @Override
    public int getLayoutId() {
        return R.layout.train_fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tabList = findViewById(R.id.rv_train_tab);
        pager = findViewById(R.id.vp_train_pager);

        tabAdapter = new TabAdapter(this.getAttachActivity());
        pagerAdapter = new FragmentPagerAdapter(this);

        // Page order must match the tab labels added below, because tabs and pages switch by index
        // alone.
        pagerAdapter.addFragment(TrainCustomListFragment.newInstance(), "自定义训练");
        pagerAdapter.addFragment(TrainMidExamFragment.newInstance(), "中考训练");
        pagerAdapter.addFragment(TrainCourseListFragment.newInstance(), "官方认证");
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        tabAdapter = new TabAdapter(this.getAttachActivity());
        tabAdapter.addItem("自定义训练");
        tabAdapter.addItem("中考训练");
        tabAdapter.addItem("官方认证");
        tabAdapter.setOnTabSelectListener(this);
        tabList.setAdapter(tabAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the links between the pager, the tabs and this fragment when the view goes away,
        // so the old views hold no reference back to it.
        pager.setAdapter(null);
        pager.removeOnPageChangeListener(this);
        tabAdapter.setOnTabSelectListener(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public boolean isStatusBarEnabled(){
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onPageSelected(int position) {
        // Guards against page events that arrive before initView has created the tab adapter.
        if(tabAdapter == null) return ;
        tabAdapter.setSelectedPosition(position);
    }

    @SingleClick
    @Override
    public void onClick(View view) {

    }

    @SingleClick
    @Override
    public void onRightClick(View view) {

    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // Changing the page also fires onPageSelected, which then moves the tab highlight to the
        // same position.
        pager.setCurrentItem(position);
        return true;
    }
}
