/*
 * Shows a list of Course objects, one row per course, with the course name and a ball count taken
 * from the size of its item list. A tap opens a preview screen. onCreateViewHolder inflates
 * item_course into a CourseViewHolder, which finds its views once. onBindViewHolder then fills
 * those views from the element at the bound position. The adapter keeps a reference to the
 * caller's list, so row count and contents follow that list.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.ui.BallView;
import com.torrodor.pprobot.ui.activity.CoursePreviewActivity;
import com.torrodor.pprobot.ui.activity.CoursePreviewJggActivity;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {
    private Context context;
    private List<Course> courses;
    private OnCourseClickListener itemClickListener;
    public CourseListAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        Course course = courses.get(position);
        holder.nameText.setText(course.getCourseName());
        // Rows are recycled, so the count is set in both branches; a reused holder never keeps the
        // previous course's count. A null item list counts as zero balls.
        if(course.getCourseItemList() == null) {
            holder.ballView.setQnum(0);
        }else {
            holder.ballView.setQnum(course.getCourseItemList().size());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only course type 3 opens CoursePreviewJggActivity. Every other type, including
                // unknown values, opens CoursePreviewActivity.
                if(course.getCourseType() == 3) {
                    intent = new Intent(context.getApplicationContext(), CoursePreviewJggActivity.class);
                }else {
                    intent = new Intent(context.getApplicationContext(), CoursePreviewActivity.class);
                }
                // Both preview activities receive the course id under the "courseId" extra key.
                intent.putExtra("courseId", course.getId());
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @NotNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets layout params from its XML. attachToRoot is false
        // because RecyclerView adds the row itself.
        return new CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course, parent, false));
    }

    public void setOnItemClickListener(OnCourseClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount() {
        return courses.size();
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public BallView ballView;
        public CourseViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_train_name);
            ballView = itemView.findViewById(R.id.ballView);
        }
    }

    public interface OnCourseClickListener{
        public abstract void onItemClick(View view , int position);
    }
}
