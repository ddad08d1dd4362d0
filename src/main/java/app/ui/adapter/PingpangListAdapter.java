/*
 * Shows CourseItem entries as short text labels. Id -1 shows "+", id -2 shows "—", and any other
 * id shows its ball code. Each of the three constructors takes one of three activities, stores it
 * as the context, and loads two backgrounds and two text colors once. On a tap, the row reports a
 * one-based index to whichever of those activities the context is. It then reports the zero-based
 * position to the optional listener.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.pprobot.ui.activity.CourseDetailJggActivity;
import com.torrodor.pprobot.ui.activity.CourseQuickActivity;

import java.util.List;

public class PingpangListAdapter extends RecyclerView.Adapter<PingpangListAdapter.PingpangViewHolder> {
    private Context context;
    private List<CourseItem> items;
    private OnPingpangClickListener itemClickListener;
    private Drawable activeBackground;
    private Drawable inactiveBackground;
    private int textColor;
    private int activeTextColor;

    public PingpangListAdapter(CourseQuickActivity courseQuickActivity, List<CourseItem> courseItems) {
        this.context = courseQuickActivity;
        this.items = courseItems;
        // All three constructors do the same work; they differ only in the activity type they
        // accept. That type later decides which callback a tap reaches.
        activeBackground = context.getResources().getDrawable(R.drawable.pingpang_active_background);
        inactiveBackground = context.getResources().getDrawable(R.drawable.pingpang_background);
        textColor = context.getResources().getColor(R.color.black_text_color);
        activeTextColor = context.getResources().getColor(R.color.white);
    }

    public PingpangListAdapter(CourseDetailJggActivity courseDetailJggActivity, List<CourseItem> courseItems) {
        this.context = courseDetailJggActivity;
        this.items = courseItems;
        activeBackground = context.getResources().getDrawable(R.drawable.pingpang_active_background);
        inactiveBackground = context.getResources().getDrawable(R.drawable.pingpang_background);
        textColor = context.getResources().getColor(R.color.black_text_color);
        activeTextColor = context.getResources().getColor(R.color.white);
    }

    public PingpangListAdapter(CourseDetailActivity courseDetailActivity, List<CourseItem> courseItems) {
        this.context = courseDetailActivity;
        this.items = courseItems;
        activeBackground = context.getResources().getDrawable(R.drawable.pingpang_active_background);
        inactiveBackground = context.getResources().getDrawable(R.drawable.pingpang_background);
        textColor = context.getResources().getColor(R.color.black_text_color);
        activeTextColor = context.getResources().getColor(R.color.white);
    }

    @Override
    public void onBindViewHolder(PingpangViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CourseItem item = items.get(position);
        // Ids are compared with equals against Long values, so -1 and -2 act as markers for the
        // two symbol rows.
        if(item.getId().equals(-1L)){
            holder.nameText.setText("+");
        }else if(item.getId().equals(-2L)){
            holder.nameText.setText("—");
        }else{
            holder.nameText.setText(item.getQiuCode() + "");
        }
        // The code pairs a selected item with the drawable held in inactiveBackground and the
        // activeTextColor color. An unselected item gets activeBackground and textColor. The names
        // are kept as they stand.
        if(item.isSelected()){
            holder.nameText.setBackground(inactiveBackground);
            holder.nameText.setTextColor(activeTextColor);
        }else{
            holder.nameText.setBackground(activeBackground);
            holder.nameText.setTextColor(textColor);
        }
        // The click handler is replaced on every bind, so it captures the position this row was
        // bound at.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activities receive position + 1; tapping row 0 calls selectCourseItem(1) or
                // selectItem(1). The separate listener still gets the zero-based position.
                if(context instanceof CourseQuickActivity){
                    ((CourseQuickActivity) context).selectCourseItem(position+1);
                }
                if(context instanceof CourseDetailActivity){
                    ((CourseDetailActivity) context).selectCourseItem(position+1);
                }
                if(context instanceof CourseDetailJggActivity){
                    ((CourseDetailJggActivity) context).selectItem(position+1);
                }
                // The listener is optional and is called after the activity callback, even when
                // neither activity type matched.
                if(itemClickListener != null){
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @NonNull
    @NotNull
    @Override
    public PingpangViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        return new PingpangViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pingpang, parent, false));
    }

    public void setOnItemClickListener(OnPingpangClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PingpangViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public PingpangViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
        }
    }

    public interface OnPingpangClickListener{
        public abstract void onItemClick(View view , int position);
    }
}
