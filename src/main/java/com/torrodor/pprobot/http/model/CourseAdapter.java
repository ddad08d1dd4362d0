/*
 * Shows a list of Course records as rows with the course name, and on a tap opens a preview screen
 * chosen by course type. Type 3 opens CoursePreviewJggActivity; every other type opens
 * CoursePreviewActivity. Both receive the course id under the "courseId" extra. The optional
 * listener is told about the tap before navigation starts.
 */
package com.torrodor.pprobot.http.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.ui.activity.CoursePreviewActivity;
import com.torrodor.pprobot.ui.activity.CoursePreviewJggActivity;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.TrainViewHolder>{


    private Context context;
    private List<Course> courseList;
    private OnItemClickListener listener;

    public CourseAdapter(Context context, List<Course> courseList) {
        this.context = context;
        this.courseList = courseList;
    }

    @Override
    public TrainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrainViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course, parent, false) );
    }

    @Override
    public void onBindViewHolder(@NonNull TrainViewHolder holder, int position) {
        Course item = courseList.get(position);
        holder.name_txt.setText(item.getCourseName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs before the preview screen is launched and cannot cancel it.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
                // The course type picks the screen. For example, type 3 opens the Jgg preview,
                // while types 1 or 2 open the plain preview.
                if (item.getCourseType() == 3){

                    // The target component is set up with the application context, but the launch
                    // itself goes through the adapter's own context.
                    Intent intent = new Intent(context.getApplicationContext(), CoursePreviewJggActivity.class);
                    intent.putExtra("courseId",item.getId());
                    context.startActivity(intent);
                }else{

                    Intent intent = new Intent(context.getApplicationContext(), CoursePreviewActivity.class);
                    intent.putExtra("courseId",item.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener  = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(final View view, int postion);
    }

    @Override
    public int getItemCount() {
        return this.courseList.size();
    }

    /**
     * Caches the single name view once per inflated row.
     */
    class TrainViewHolder extends RecyclerView.ViewHolder{
        TextView name_txt;

        public TrainViewHolder(@NonNull View itemView) {
            super(itemView);
            this.name_txt = itemView.findViewById(R.id.item_train_name);

        }
    }
}
