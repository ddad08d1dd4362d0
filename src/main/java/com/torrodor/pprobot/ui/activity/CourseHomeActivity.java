/*
 * Course home screen with three tabs: default, custom and exam courses. A tab strip and a
 * ViewPager of three CourseListFragment pages keep each other in step. Settling on a page calls
 * refreshCourseList with type position + 1. That method posts CourseListApi and hands the returned
 * items to the fragment for that type. lastType suppresses back-to-back requests for the same
 * type. The add button shows only on the custom tab; it posts CourseAddApi and then forces a
 * reload of type 2. A quick-start button starts the course saved in shared preferences through the
 * default fragment.
 */
package com.torrodor.pprobot.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.ToastUtils;
import com.torrodor.base.BaseDialog;
import com.torrodor.base.FragmentPagerAdapter;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.app.AppFragment;
import com.torrodor.pprobot.http.api.CourseAddApi;
import com.torrodor.pprobot.http.api.CourseListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.ui.dialog.InputDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import com.torrodor.pprobot.ui.fragment.CourseListFragment;

import java.util.List;

import app.course.db.AppConstants;
import app.ui.adapter.TabAdapter;

public class CourseHomeActivity extends AppActivity
    implements TabAdapter.OnTabSelectListener, ViewPager.OnPageChangeListener {
    
    /**
     * Tab and fragment titles read from string resources in initView. They are static, so each new
     * instance overwrites the values.
     */
    public static String defaultCourse;
    private static String examCourse;
    private static String diyCourse;
    private RecyclerView courseTabView;
    private TabAdapter courseTabAdapter;
    private CourseListFragment defaultCourseFragment;
    private CourseListFragment diyCourseFragment;
    private CourseListFragment examCourseFragment;
    private ViewPager courseHomePager;
    private ImageView addButton;
    /**
     * Type of the most recent list request; 0 means none yet, so the first refresh of type 1
     * always goes out.
     */
    private int lastType = 0;
    private ShapeTextView quickCourseButton;
    /**
     * Id of the last opened course read from preferences; -1 means none saved and keeps the
     * quick-start button hidden.
     */
    private long quickCourseId;
    private String quickCourseName;
    private String quickCourseDescr;
    private ShapeTextView deviceNameView;
    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    /**
     * Zero-based page index kept in sync by tab and pager callbacks; the course type sent to the
     * server is tabPosition + 1.
     */
    private int tabPosition;
    
    @Override
    protected int getLayoutId() {
        return R.layout.course_home_activity;
    }
    
    @Override
    protected void initView() {
        courseTabView = findViewById(R.id.course_home_tab);
        courseTabAdapter = new TabAdapter(this);
        courseTabView.setAdapter(courseTabAdapter);
        
        // The titles must be loaded before the fragments below are built, because they serve as
        // each fragment's title and pager label.
        defaultCourse = this.getContext().getResources().getString(R.string.common_default_course);
        examCourse = this.getContext().getResources().getString(R.string.common_exam_course);
        diyCourse = this.getContext().getResources().getString(R.string.common_diy_course);
        
        addButton = findViewById(R.id.add_btn);
        setOnClickListener(R.id.back_btn, R.id.add_btn, R.id.quick_course_btn);
        
        Intent intent = getIntent();
        // The order of addFragment fixes the page indexes: 0 default, 1 custom, 2 exam. These
        // match the tab order in initData and the types 1, 2 and 3.
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        // All three fragments receive the same launching intent.
        defaultCourseFragment = new CourseListFragment(defaultCourse, intent);
        mPagerAdapter.addFragment(defaultCourseFragment, defaultCourse);
        
        diyCourseFragment = new CourseListFragment(diyCourse, intent);
        mPagerAdapter.addFragment(diyCourseFragment, diyCourse);
        examCourseFragment = new CourseListFragment(examCourse, intent);
        mPagerAdapter.addFragment(examCourseFragment, examCourse);
        
        courseHomePager = findViewById(R.id.course_home_pager);
        courseHomePager.setAdapter(mPagerAdapter);
        courseHomePager.addOnPageChangeListener(this);
        
        // 快速启动课程的按钮和设备
        quickCourseButton = findViewById(R.id.quick_course_btn);
        deviceNameView = findViewById(R.id.device_name);
    }
    
    @Override
    protected void initData() {
        // 添加部分列表项
        courseTabAdapter.addItem(defaultCourse);
        // The tabs must be added in the same order as the pager fragments, or tab positions would
        // point at the wrong page and course type.
        courseTabAdapter.addItem(diyCourse);
        courseTabAdapter.addItem(examCourse);
        courseTabAdapter.setOnTabSelectListener(this);
        // 显示第一页
        courseHomePager.post(() -> this.refreshCourseList(1));
        
        // 显示上次打开的课程名称并提供快速开始
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME, MODE_PRIVATE);
        // Missing preferences give an empty name and description and id -1, which leaves the
        // quick-start button hidden.
        quickCourseName = sharedPreferences.getString(AppConstants.LAST_COURSE_NAME_KEY, "");
        quickCourseDescr = sharedPreferences.getString(AppConstants.LAST_COURSE_DESCR_KEY, "");
        quickCourseId = sharedPreferences.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
        
        if (quickCourseId != -1) {
            quickCourseButton.setVisibility(View.VISIBLE);
            quickCourseButton.setText("快速开始：" + quickCourseName);
        }
        deviceNameView.setText(getIntent().getStringExtra("deviceKey"));
    }
    
    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            this.finish();
        } else if (view.getId() == R.id.add_btn) {
            this.openAddWin();
        } else if (view.getId() == R.id.quick_course_btn) {
            // Only the name, description and id from preferences are set on this Course.
            Course course = new Course();
            course.setCourseName(quickCourseName);
            course.setCourseDesr(quickCourseDescr);
            course.setId(quickCourseId);
            // The default-course fragment starts the quick course whichever tab is showing.
            defaultCourseFragment.startCourseDevice(course);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // The pager moves to the chosen tab, then loads its list. For example, tab 2 loads type 3,
        // the exam courses.
        tabPosition = position;
        courseHomePager.setCurrentItem(tabPosition);
        
        this.refreshCourseList(tabPosition + 1);
        
        // 自定义课程增加添加功能
        if (tabPosition == 1) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }
        
        return true;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (courseTabAdapter == null) {
            return;
        }
        // While dragging, the pager reports the leftmost visible page, so tabPosition and the
        // highlighted tab follow the swipe.
        tabPosition = position;
        courseTabAdapter.setSelectedPosition(position);
    }
    
    @Override
    public void onPageSelected(int position) {
        // tabPosition is updated before the null check, so it stays current even when the
        // highlight cannot be set.
        tabPosition = position;
        
        if (courseTabAdapter == null) {
            return;
        }
        
        courseTabAdapter.setSelectedPosition(position);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        // The list is refreshed only once the scroll comes to rest. A swipe therefore sends at
        // most one request, and the lastType check skips it when the page did not change.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            this.refreshCourseList(tabPosition + 1);
            // 自定义课程增加添加功能
            if (tabPosition == 1) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads courses of the given type: 1 default, 2 custom, 3 exam.
     */
    private void refreshCourseList(final int courseType) {
        // A request goes out only when the type differs from the last one requested. The same type
        // is reloaded twice in a row only after adding a course, which clears lastType first.
        if (lastType == courseType) {
            return;
        }
        // lastType is recorded before the request. A failed load is therefore not retried for the
        // same type until another type has been requested in between.
        lastType = courseType;
        try {
            EasyHttp.post(this)
                .api(new CourseListApi().setType(courseType))
                .request(new HttpCallback<HttpListData<Course>>(this) {
                    
                    @Override
                    public void onSucceed(HttpListData<Course> data) {
                        // Success is judged by the code in the response body. Any code other than
                        // 200 shows the server's message instead.
                        if (data.getCode() == 200) {
                            List<Course> list = data.getData().getItems();
                            // The items go to the fragment chosen by the captured courseType, not
                            // by the current tab. A late response still fills the page it was
                            // meant for.
                            if (courseType == 1) {
                                defaultCourseFragment.setCourseList(list);
                            } else if (courseType == 2) {
                                diyCourseFragment.setCourseList(list);
                            } else if (courseType == 3) {
                                examCourseFragment.setCourseList(list);
                            }
                        } else {
                            ToastUtils.show(data.getMessage());
                        }
                    }
                    
                    @Override
                    public void onFail(Exception e) {
                        // Besides the base handling, the exception message is shown as a toast.
                        super.onFail(e);
                        ToastUtils.show(e.getMessage());
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pager adapter and both listeners are detached when the activity is destroyed.
        courseHomePager.setAdapter(null);
        courseHomePager.removeOnPageChangeListener(this);
        courseTabAdapter.setOnTabSelectListener(null);
    }
    
    /**
     * 打开添加课程窗口
     */
    private void openAddWin() {
        // Dialog for a new custom course; on success the custom list is reloaded.
        new InputDialog.Builder(this.getContext())
            .setTitle("请输入课程名称")
            .setContent("")
            .setHint("请输入课程名称")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(new InputDialog.OnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, String content) {
                    // Only a completely empty name is rejected; a name made only of spaces is sent
                    // as is.
                    if (content.isEmpty()) {
                        toast("课程名称不能为空");
                        return;
                    }
                    try {
                        EasyHttp.post(CourseHomeActivity.this)
                            .api(new CourseAddApi().setCourseName(content))
                            .request(new HttpCallback<HttpData<Void>>(CourseHomeActivity.this) {
                                
                                @Override
                                public void onSucceed(HttpData<Void> data) {
                                    if (data.getCode() == 200) {
                                        // Clearing lastType makes the following
                                        // refreshCourseList(2) go out even if type 2 was the last
                                        // list loaded: lastType 2 becomes 0, and 0 differs from 2.
                                        lastType = 0;
                                        refreshCourseList(2);
                                        new TipsDialog.Builder(CourseHomeActivity.this.getActivity())
                                            .setIcon(R.drawable.tips_finish_ic)
                                            .setMessage(R.string.common_success)
                                            .setDuration(2000)
                                            .show();
                                    } else {
                                        // A non-200 response shows the server's message for 2000
                                        // ms.
                                        new TipsDialog.Builder(CourseHomeActivity.this.getActivity())
                                            .setIcon(R.drawable.tips_error_ic)
                                            .setMessage(data.getMessage())
                                            .setDuration(2000)
                                            .show();
                                    }
                                }
                                
                                @Override
                                public void onFail(Exception e) {
                                    // A failed request shows the generic system-error text rather
                                    // than the exception message.
                                    new TipsDialog.Builder(CourseHomeActivity.this.getActivity())
                                        .setIcon(R.drawable.tips_error_ic)
                                        .setMessage(R.string.system_error)
                                        .setDuration(2000)
                                        .show();
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Errors thrown while sending get the same generic error tip as a failed
                        // request.
                        new TipsDialog.Builder(CourseHomeActivity.this.getActivity())
                            .setIcon(R.drawable.tips_error_ic)
                            .setMessage(R.string.system_error)
                            .setDuration(2000)
                            .show();
                    }
                }
                
                @Override
                public void onCancel(BaseDialog dialog) {
                }
            })
            .show();
    }
}
