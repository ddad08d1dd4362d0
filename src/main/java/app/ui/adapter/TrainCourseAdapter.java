/*
 * Binds a list of Course objects to RecyclerView rows. The adapter keeps the caller's list
 * reference, so changes to that list appear after the caller notifies the adapter. Each bind fills
 * the name, ball count and landing text from the course and its item list. It also installs click
 * handlers that read courseItemListener when tapped, so a listener set after binding still takes
 * effect.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.ui.BallView;
import com.torrodor.pprobot.ui.activity.CoursePreviewActivity;
import com.torrodor.pprobot.ui.activity.CoursePreviewJggActivity;

import app.course.db.PositionClassifier;

import java.util.List;

/**
 * Lists training courses. Each row shows the course name, one ball per course item and, when a
 * position classifier is given, the table cell each item is predicted to land on. Taps and long
 * presses go to the CourseItemListener; without one, a tap opens the course's preview.
 */
public class TrainCourseAdapter extends RecyclerView.Adapter<TrainCourseAdapter.TrainCourseViewHolder> {
    private Context context;
    private List<Course> courses;
    private PositionClassifier positionClassifier;
    private CourseItemListener courseItemListener;

    public TrainCourseAdapter(Context context, List<Course> courses) {
        // With no classifier, every row's landing text is set to an empty string.
        this(context, courses, null);
    }

    public TrainCourseAdapter(Context context, List<Course> courses, PositionClassifier positionClassifier) {
        this.context = context;
        this.courses = courses;
        this.positionClassifier = positionClassifier;
    }

    @NonNull
    @Override
    public TrainCourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrainCourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_train_course, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrainCourseViewHolder holder, int position) {
        Course course = courses.get(position);
        List<CourseItem> items = course.getCourseItemList();
        holder.nameText.setText(course.getCourseName());
        // A null item list is shown as zero balls and no landing cells.
        holder.ballView.setQnum(items == null ? 0 : items.size());
        // 落点：每个球按分类器预测的台面位置，预测不出时显示 "-"
        StringBuilder landing = new StringBuilder();
        // Example: predictions 4, null and 7 build "落点：4 - 7 ", and the trim below removes the
        // trailing space.
        if (positionClassifier != null && items != null) {
            landing.append("落点：");
            for (CourseItem item : items) {
                Integer cell = positionClassifier.predict(item);
                landing.append(cell == null ? "-" : cell.toString()).append(' ');
            }
        }
        // Text is always set, even when empty, so a recycled row never keeps an earlier course's
        // landing cells.
        holder.positionText.setText(landing.toString().trim());
        // Position and course are captured at bind time and passed to the listener as they were
        // when the row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (courseItemListener != null) {
                courseItemListener.onItemClick(v, position, course);
            } else {
                // 没有监听的列表（首页、官方认证）点开课程预览，九宫格课程（类型 3）用九宫格预览
                Intent intent = new Intent(context, course.getCourseType() == 3
                        ? CoursePreviewJggActivity.class : CoursePreviewActivity.class);
                intent.putExtra("courseId", course.getId());
                context.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (courseItemListener != null) {
                courseItemListener.onItemLongClick(v, position, course);
            }
            // Returning true consumes the long press even without a listener, so no click fires
            // after it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the held list on each call; a null list throws here.
        return courses.size();
    }

    /**
     * The listener can be set or replaced at any time; the row handlers check it when tapped.
     */
    public void setCourseItemListener(CourseItemListener listener) {
        this.courseItemListener = listener;
    }

    public class TrainCourseViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public BallView ballView;
        public TextView positionText;

        public TrainCourseViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_train_name);
            ballView = itemView.findViewById(R.id.ballView);
            positionText = itemView.findViewById(R.id.item_train_pos);
        }
    }

    public interface CourseItemListener {
        void onItemClick(View view, int position, Course course);

        void onItemLongClick(View view, int position, Course course);
    }
}
