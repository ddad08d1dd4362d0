/*
 * Shows the courses of a single type, given by the "courseType" intent extra: 1 default, 2 custom,
 * 3 exam. initData sets the title from that type, and for type 2 also an add icon on the right of
 * the title bar. onResume reloads the list each time the screen becomes visible. Each load
 * replaces the RecyclerView's adapter with a new CourseAdapter. A right click on the title bar
 * opens an input dialog that posts CourseAddApi and reloads the list when the server returns code
 * 200.
 */
package com.torrodor.pprobot.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.http.api.CourseAddApi;
import com.torrodor.pprobot.http.api.CourseListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseAdapter;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.ui.dialog.InputDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;

import java.util.List;

public final class CourseListActivity extends AppActivity {
    
    /**
     * Read again from the intent in initData and on every refresh.
     */
    private int courseType;
    private RecyclerView courseListView;
    /**
     * Holds the items from the most recent successful load.
     */
    private List<Course> courseList;
    
    @Override
    protected int getLayoutId() {
        return R.layout.course_list_activity;
    }
    
    @Override
    protected void initView() {
        courseListView = findViewById(R.id.course_list_view);
        // 线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        courseListView.setLayoutManager(linearLayoutManager);
    }
    
    @Override
    public void onRightClick(View view) {
        // The right-side add icon is set in initData only for type 2.
        new InputDialog.Builder(this.getContext())
            .setTitle("请输入课程名称")
            .setContent("")
            .setHint("请输入课程名称")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(new InputDialog.OnListener() {
                @Override
                public void onConfirm(BaseDialog dialog, String content) {
                    // Only an empty name is refused; the dialog's input is otherwise sent
                    // unchanged.
                    if (content.isEmpty()) {
                        toast("课程名称不能为空");
                        return;
                    }
                    try {
                        EasyHttp.post(CourseListActivity.this)
                            .api(new CourseAddApi().setCourseName(content))
                            .request(new HttpCallback<HttpData<Void>>(CourseListActivity.this) {
                                
                                @Override
                                public void onSucceed(HttpData<Void> data) {
                                    if (data.getCode() == 200) {
                                        // After a successful add, the same type is requested again
                                        // and the list is rebuilt with a new adapter.
                                        refreshCourseList();
                                        new TipsDialog.Builder(CourseListActivity.this.getActivity())
                                            .setIcon(R.drawable.tips_finish_ic)
                                            .setMessage(R.string.common_success)
                                            .setDuration(2000)
                                            .show();
                                    } else {
                                        // Any code other than 200 shows the server's message in an
                                        // error tip for 2000 ms.
                                        new TipsDialog.Builder(CourseListActivity.this.getActivity())
                                            .setIcon(R.drawable.tips_error_ic)
                                            .setMessage(data.getMessage())
                                            .setDuration(2000)
                                            .show();
                                    }
                                }
                                
                                @Override
                                public void onFail(Exception e) {
                                    // A failed request shows the generic system-error text.
                                    new TipsDialog.Builder(CourseListActivity.this.getActivity())
                                        .setIcon(R.drawable.tips_error_ic)
                                        .setMessage(R.string.system_error)
                                        .setDuration(2000)
                                        .show();
                                }
                            });
                    } catch (Exception e) {
                        // Exceptions thrown while sending also fall back to the generic error tip.
                        e.printStackTrace();
                        new TipsDialog.Builder(CourseListActivity.this.getActivity())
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
    
    @Override
    public void onLeftClick(View view) {
        this.finish();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The list loads here rather than in initData, so it is fetched on first display and again
        // after returning from any other screen.
        this.refreshCourseList();
    }
    
    private void refreshCourseList() {
        // A missing extra gives 0, which is still sent to the server as the type.
        courseType = getIntent().getIntExtra("courseType", 0);
        try {
            EasyHttp.post(this)
                .api(new CourseListApi().setType(courseType))
                .request(new HttpCallback<HttpListData<Course>>(this) {
                    
                    @Override
                    public void onSucceed(HttpListData<Course> data) {
                        if (data.getCode() == 200) {
                            // On code 200 the items are kept in courseList and wrapped in a new
                            // CourseAdapter, which replaces whatever the list showed before.
                            courseList = data.getData().getItems();
                            CourseAdapter adapter = new CourseAdapter(CourseListActivity.this.getContext(), courseList);
                            courseListView.setAdapter(adapter);
                        } else {
                            // Any code other than 200 shows the server's message as a toast and
                            // leaves the current list in place.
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
            // Only exceptions thrown while building or sending the request land here; they are
            // printed and nothing is shown.
            e.printStackTrace();
        }
    }
    
    @Override
    protected void initData() {
        TitleBar titleBar = getTitleBar();
        
        // This local shadows the field and is copied into it so both agree.
        int courseType = getIntent().getIntExtra("courseType", 0);
        this.courseType = courseType;
        // Types 1 to 3 choose the title; any other value leaves the title bar as the layout set
        // it.
        switch (courseType) {
            case 1:
                titleBar.setTitle(getResources().getString(R.string.common_default_course));
                break;
            
            case 2:
                // Only the custom-course type gets the add icon, which leads to onRightClick.
                titleBar.setRightIcon(R.drawable.my_add);
                titleBar.setTitle(getResources().getString(R.string.common_diy_course));
                break;
            
            case 3:
                titleBar.setTitle(getResources().getString(R.string.common_exam_course));
                break;
            
            default:
                break;
        }
    }
}
