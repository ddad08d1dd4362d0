/*
 * Shows a list of courses, each row with its name, description and an edit button that opens
 * CourseDetailActivity. onCreateViewHolder builds a holder for each row. onBindView stores that
 * row's Course in the holder. The button's click handler reads the stored Course, starts the
 * activity with its id, and schedules a reset of the button two seconds later.
 */
package com.torrodor.pprobot.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrodor.base.BaseAdapter;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppAdapter;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.widget.view.SubmitButton;

public class CourseListAdapter extends AppAdapter<Course> {
    /**
     * Static, so it holds the context given to the most recently built adapter and is shared by
     * every holder; the click handler starts activities with it.
     */
    private static Context context;

    public CourseListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the item_course_list layout.
        return new ViewHolder();
    }

    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView trainNameView;
        private final TextView trainTagView;
        private final SubmitButton courseEditButton;
        private Course course;

        // Message 0 restores the edit button to its initial state
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        courseEditButton.reset();
                        break;
                }
            }
        };

        private ViewHolder() {
            super(R.layout.item_course_list);

            trainNameView = findViewById(R.id.item_train_name);
            trainTagView = findViewById(R.id.item_train_tag);
            courseEditButton = findViewById(R.id.course_edit_button);
            // Set once per holder and reused across rebinds, so the click reads course at click
            // time rather than capturing a course here.
            courseEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Queues message 0 so courseEditButton.reset() runs about 2000 ms after the
                    // click.
                    handler.sendEmptyMessageDelayed(0, 2000);
                    // 实例化意图对象
                    if (course.getCourseType() == 2){
                        Intent intent = new Intent(context.getApplicationContext(), CourseDetailActivity.class);
                        intent.putExtra("courseId" , course.getId());
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context.getApplicationContext(), CourseDetailActivity.class);
                        intent.putExtra("courseId" , course.getId());
                        context.startActivity(intent);
                    }

                }
            });
        }


        @Override
        public void onBindView(int position) {
            // Must run before any click, because onClick dereferences course.
            course = CourseListAdapter.this.getItem(position);
            trainNameView.setText(course.getCourseName());
            trainTagView.setText(course.getCourseDesr());
        }
    }
}
