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

import core.shared.base.BaseDialog;
import core.shared.main.app.BaseActivity;
import app.ui.adapter.CourseListAdapter;
import core.shared.main.ui.dialog.InputDialog;
import core.shared.main.ui.dialog.TipDialog;
import d.f.c.b_2;
import d.f.c.l.a_2;
import d.f.f.k;

import java.util.List;

public final class TrainLogActivity extends BaseActivity  {
    private RecyclerView courseListView;
    private List<Course> courses;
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
                titleBar.S(getResources().getString(R.string.common_default_course));
                break;
            case 2:
                titleBar.C(R.drawable.my_add);
                titleBar.S(getResources().getString(R.string.common_diy_course));
                break;
            case 3:
                titleBar.S(getResources().getString(R.string.common_exam_course));
                break;
        }
    }

    @Override
    public void initView() {
        courseListView = (RecyclerView) findViewById(R.id.course_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseListView.setLayoutManager(layoutManager);
    }
    private void loadCourses(){
        courseType = getIntent().getIntExtra("courseType", 0);
        try {
            CourseListApi request = new CourseListApi();
            request.setCourseType(this.courseType);

            b_2.j(this)
                    .a(request)
                    .s(new a_2<HttpListData<Course>>(this) {
                        @Override
                        public void g0(HttpListData<Course> data) {
                            if (data.getCode() == 200) {
                                courses = data.getData().getItems();
                                CourseListAdapter adapter = new CourseListAdapter(getContext(),courses);
                                courseListView.setAdapter(adapter);
                            } else {
                                k.u(data.getMessage());
                            }
                        }

                        @Override
                        public void j0(Exception e) {
                            super.j0(e);
                            k.u(e.getMessage());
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

    @Override
    public void onResume() {
        super.onResume();
        loadCourses();
    }

    @Override
    public void onRightClick(View v) {
        new InputDialog.InputDialogBuilder(getContext())
                .setTitle("请输入课程名称")
                .setContent("")
                .setHint("请输入课程名称")
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel)).setListener(new InputDialog.OnInputListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }

                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        if(content.isEmpty()){
                            toast("课程名称不能为空");
                            return;
                        }
                        try {
                            CourseAddApi request = new CourseAddApi();
                            request.setCourseName(content);

                            b_2.j(TrainLogActivity.this)
                                    .a(request)
                                    .s(new a_2<HttpData<Void>>(TrainLogActivity.this) {
                                        @Override
                                        public void g0(HttpData<Void> data) {
                                            TipDialog.TipDialogBuilder builder;
                                            if (data.getCode() != 200) {
                                                builder = new TipDialog.TipDialogBuilder(getActivity())
                                                        .setIcon(R.drawable.tips_error_ic)
                                                        .setMessage(data.getMessage());
                                            } else {
                                                loadCourses();
                                                builder  = new TipDialog.TipDialogBuilder(getActivity())
                                                        .setIcon(R.drawable.tips_finish_ic)
                                                        .setMessage(R.string.common_success);
                                            }
                                            builder
                                                    .setDuration(2000)
                                                    .show();
                                        }

                                        @Override
                                        public void j0(Exception e) {
                                            new TipDialog.TipDialogBuilder(getActivity())
                                                    .setIcon(R.drawable.tips_error_ic)
                                                    .setMessage(R.string.system_error)
                                                    .setDuration(2000)
                                                    .show();
                                        }
                                    });
                        }catch (Exception e){
                            e.printStackTrace();
                            new TipDialog.TipDialogBuilder(getActivity())
                                    .setIcon(R.drawable.tips_error_ic)
                                    .setMessage(R.string.system_error)
                                    .setDuration(2000)
                                    .show();
                        }
                    }
                }).show();
    }
}
