/*
 * Feeds the wheel pickers one TextView row per element of whatever list it is given. It holds that
 * list by reference, rebinds everything on setData, and shows each element as String.valueOf of
 * it.
 */
package com.torrodor.pprobot.ui.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.pprobot.R;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 滚轮选择器的条目适配器（ListPickerDialog、TimeSelectDialog 共用）
 */
final class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.ViewHolder> {

    /**
     * Starts empty so the count is zero before setData is called.
     */
    private List<?> data = new ArrayList<>();

    void setData(List<?> data) {
        this.data = data;
        // A full rebind is used because the whole list is swapped at once.
        notifyDataSetChanged();
    }

    Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must be a TextView or this cast fails.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // String.valueOf turns a null element into the text "null" instead of failing.
        holder.textView.setText(String.valueOf(data.get(position)));
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        ViewHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
