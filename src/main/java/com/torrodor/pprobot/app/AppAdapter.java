/*
 * Adapter over a list of items of type T, with one row per item and a flag for paged loading;
 * subclasses supply the holders.
 */
package com.torrodor.pprobot.app;

import android.content.Context;

import com.torrodor.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 项目中的 RecyclerView 适配器基类: a list of items, one row each.
 */
public abstract class AppAdapter<T> extends BaseAdapter<BaseAdapter<?>.ViewHolder> {

    private List<T> mDataSet;

    /** Whether the last page of a paged list has been loaded. */
    private boolean mLastPage;

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public void setData(List<T> data) {
        // The list is kept, not copied, so later changes the caller makes to it appear after a
        // notify.
        mDataSet = data;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
        }
        mDataSet.add(item);
        // With 3 items the new one lands at index 3, and only that row is announced.
        notifyItemInserted(mDataSet.size() - 1);
    }

    public T getItem(int position) {
        return mDataSet.get(position);
    }

    public boolean isLastPage() {
        return mLastPage;
    }

    public void setLastPage(boolean lastPage) {
        mLastPage = lastPage;
    }
}
