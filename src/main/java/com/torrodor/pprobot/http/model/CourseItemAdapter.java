/*
 * Shows a course's items as ball cells from item_pingpang and reports taps back to the course
 * detail screen that owns the adapter. Each constructor accepts only a CourseDetailActivity or a
 * CourseDetailJggActivity. It stores that screen as the context and loads the two cell backgrounds
 * and two text colours once. Binding picks the label from the item id and the look from the item's
 * selected flag. A click notifies the optional listener, then passes a 1-based index to
 * selectCourseItem or selectItem, depending on which screen type the context is.
 */
package com.torrodor.pprobot.http.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.pprobot.ui.activity.CourseDetailJggActivity;

import java.util.List;

public class CourseItemAdapter extends RecyclerView.Adapter<CourseItemAdapter.ViewHolder>{


    private Context context;
    private List<CourseItem> courseItemsList;
    private OnItemClickListener listener;
    private Drawable pingpangNative;
    /**
     * pingpangActive holds the pingpang_background drawable and is used for selected cells, while
     * pingpangNative holds pingpang_active_background and is used for unselected ones.
     */
    private Drawable pingpangActive;
    private int blackTxtColor;
    private int whiteTxtColor;

    /**
     * Loads resources here once, so each bind only reuses the same drawable and colour values
     * instead of reading resources again.
     */
    public CourseItemAdapter(CourseDetailActivity context, List<CourseItem> courseItemsList) {
        this.context = context;
        this.courseItemsList = courseItemsList;
        this.pingpangNative = context.getResources().getDrawable(R.drawable.pingpang_active_background);
        this.pingpangActive = context.getResources().getDrawable(R.drawable.pingpang_background);
        this.blackTxtColor = context.getResources().getColor(R.color.black_text_color);
        this.whiteTxtColor = context.getResources().getColor(R.color.white);
    }

    public CourseItemAdapter(CourseDetailJggActivity context, List<CourseItem> courseItemsList) {
        this.context = context;
        this.courseItemsList = courseItemsList;
        this.pingpangNative = context.getResources().getDrawable(R.drawable.pingpang_active_background);
        this.pingpangActive = context.getResources().getDrawable(R.drawable.pingpang_background);
        this.blackTxtColor = context.getResources().getColor(R.color.black_text_color);
        this.whiteTxtColor = context.getResources().getColor(R.color.white);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pingpang, parent, false) );
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CourseItem item = courseItemsList.get(position);

        // The id is compared with equals against Long values. An id of -1 shows "+", an id of -2
        // shows "—", and any other id shows the item's qiuCode, so qiuCode 5 shows "5".
        if (item.getId().equals(-1l)){

            holder.name_txt.setText("+");
        }else if(item.getId().equals(-2l)){
            holder.name_txt.setText("—");
        }else{
            // Adding the empty string turns the code into text; if the code is numeric, passing it
            // to setText directly would be taken as a string resource id.
            holder.name_txt.setText(""+item.getQiuCode());
        }

        // Selected cells get white text on the pingpangActive drawable; all others get black text
        // on pingpangNative.
        if (item.isSelected()){
            holder.name_txt.setBackground(pingpangActive);
            holder.name_txt.setTextColor(whiteTxtColor);
        }else{
            holder.name_txt.setBackground(pingpangNative);
            holder.name_txt.setTextColor(blackTxtColor);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is told first; the owning screen is updated afterwards in the same
                // click.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
                //设置到course详情的 pingpang
                if (context instanceof CourseDetailActivity){
                    ((CourseDetailActivity) context).selectCourseItem((position+1));
                }
                // The index passed on is the position plus one, so tapping the first cell
                // (position 0) reports 1. Each cast happens only after its instanceof check
                // passes.
                if (context instanceof CourseDetailJggActivity){
                    ((CourseDetailJggActivity) context).selectItem((position+1));
                }

            }
        });
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener  = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(final View view, int postion);
    }

    @Override
    public int getItemCount() {
        return this.courseItemsList.size();
    }

    /**
     * Caches the cell's text view once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView name_txt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.name_txt = itemView.findViewById(R.id.item_name);

        }
    }
}
