/*
 * Lists the courses of one type, chosen by the courseType intent extra, and for type 2 lets the
 * user add a course by name. initData sets the title from the type, and initView gives the list a
 * vertical LinearLayoutManager. loadCourses runs on every onResume and after each successful add;
 * it fetches the list and installs a fresh CourseListAdapter. onRightClick opens an input dialog
 * whose confirmed name is posted with CourseAddApi.
 */
package com.torrodor.pprobot.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.CourseAddApi;
import com.torrodor.pprobot.http.api.CourseListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.http.model.HttpListData;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.app.AppActivity;
import app.ui.adapter.CourseListAdapter;
import com.torrodor.pprobot.ui.dialog.InputDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.List;

public final class TrainLogActivity extends AppActivity  {
    private RecyclerView courseListView;
    /**
     * Replaced wholesale by each successful load, and the new adapter is given this same list.
     */
    private List<Course> courses;
    /**
     * Values 1, 2 and 3 pick the title. 0, the default when the extra is missing, and any other
     * value leave the bar untouched.
     */
    private int courseType;

    @Override
    public int getLayoutId() {
        return R.layout.train_log_activity;
    }

    @Override
    public void initData() {
        TitleBar titleBar = getTitleBar();
        courseType = getIntent().getIntExtra("courseType", 0);
        switch (courseType){
            case 1:
                titleBar.setTitle(getResources().getString(R.string.common_default_course));
                break;
            case 2:
                // Only type 2 shows the add icon that leads to onRightClick.
                titleBar.setRightIcon(R.drawable.my_add);
                titleBar.setTitle(getResources().getString(R.string.common_diy_course));
                break;
            case 3:
                titleBar.setTitle(getResources().getString(R.string.common_exam_course));
                break;
        }
    }

    @Override
    public void initView() {
        courseListView = findViewById(R.id.course_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseListView.setLayoutManager(layoutManager);
    }
    /**
     * Rereads courseType from the intent and sends it with CourseListApi. Code 200 builds a new
     * adapter over the returned items. Any other code toasts the server message, and a failure
     * toasts the exception's message after the base callback's own handling. In both error cases
     * the previous list stays on screen.
     */
    private void loadCourses(){
        courseType = getIntent().getIntExtra("courseType", 0);
        try {
            CourseListApi request = new CourseListApi();
            request.setType(this.courseType);

            EasyHttp.post(this)
                    .api(request)
                    .request(new HttpCallback<HttpListData<Course>>(this) {
                        @Override
                        public void onSucceed(HttpListData<Course> data) {
                            if (data.getCode() == 200) {
                                courses = data.getData().getItems();
                                CourseListAdapter adapter = new CourseListAdapter(getContext(),courses);
                                courseListView.setAdapter(adapter);
                            } else {
                                ToastUtils.show(data.getMessage());
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            ToastUtils.show(e.getMessage());
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onLeftClick(View v) {
        finish();
    }

    /**
     * Loading here rather than in initView refreshes the list every time the screen returns to the
     * front, for example after an activity above it closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCourses();
    }

    @Override
    public void onRightClick(View v) {
        new InputDialog.Builder(getContext())
                .setTitle("请输入课程名称")
                .setContent("")
                .setHint("请输入课程名称")
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel)).setListener(new InputDialog.OnListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }

                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        // An empty name is rejected with a toast and no request is sent. Names
                        // made only of whitespace are not trimmed and are still sent.
                        if(content.isEmpty()){
                            toast("课程名称不能为空");
                            return;
                        }
                        try {
                            CourseAddApi request = new CourseAddApi();
                            request.setCourseName(content);

                            EasyHttp.post(TrainLogActivity.this)
                                    .api(request)
                                    .request(new HttpCallback<HttpData<Void>>(TrainLogActivity.this) {
                                        @Override
                                        public void onSucceed(HttpData<Void> data) {
                                            TipsDialog.Builder builder;
                                            // A non-200 code shows the server message with the
                                            // error icon. On 200 the list is reloaded before the
                                            // success tip appears, and both tips last 2000 ms.
                                            if (data.getCode() != 200) {
                                                builder = new TipsDialog.Builder(getActivity())
                                                        .setIcon(R.drawable.tips_error_ic)
                                                        .setMessage(data.getMessage());
                                            } else {
                                                loadCourses();
                                                builder  = new TipsDialog.Builder(getActivity())
                                                        .setIcon(R.drawable.tips_finish_ic)
                                                        .setMessage(R.string.common_success);
                                            }
                                            builder
                                                    .setDuration(2000)
                                                    .show();
                                        }

                                        @Override
                                        public void onFail(Exception e) {
                                            // A request failure and an exception while building
                                            // the request both end in the same generic
                                            // system_error tip.
                                            new TipsDialog.Builder(getActivity())
                                                    .setIcon(R.drawable.tips_error_ic)
                                                    .setMessage(R.string.system_error)
                                                    .setDuration(2000)
                                                    .show();
                                        }
                                    });
                        }catch (Exception e){
                            e.printStackTrace();
                            new TipsDialog.Builder(getActivity())
                                    .setIcon(R.drawable.tips_error_ic)
                                    .setMessage(R.string.system_error)
                                    .setDuration(2000)
                                    .show();
                        }
                    }
                }).show();
    }
}
