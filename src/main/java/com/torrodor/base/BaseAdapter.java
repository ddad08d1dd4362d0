/*
 * Base RecyclerView adapter whose rows are inner ViewHolder subclasses. Each holder inflates its
 * own layout in its constructor, binds itself in onBindView, and reports taps to one shared item
 * click listener. The adapter remembers the RecyclerView it is attached to. Holders use that view
 * as their inflation parent and pass it to the listener, so holders should be created while the
 * adapter is attached.
 */
package com.torrodor.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * desc   : RecyclerView 适配器基类: each ViewHolder inflates its own row layout and binds itself;
 * a tap on a row goes to the item click listener.
 */
public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    /**
     * Set in onAttachedToRecyclerView and cleared on detach, so it is null while the adapter is
     * detached.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Binding is left entirely to the holder, which reads the adapter's data by position.
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // A RecyclerView without a layout manager gets the adapter's own one
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(onCreateLayoutManager(mContext));
        }
    }

    /** The layout manager for a RecyclerView that has none; null leaves it to the layout. */
    protected RecyclerView.LayoutManager onCreateLayoutManager(Context context) {
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@LayoutRes int id) {
            // The RecyclerView is the parent only so the row's root layout params are resolved
            // against it; with attachToRoot false, adding the view is left to RecyclerView.
            super(LayoutInflater.from(mContext).inflate(id, mRecyclerView, false));
            itemView.setOnClickListener(this);
        }

        public abstract void onBindView(int position);

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The layout position is the one shown on screen now, which can differ from the
                // adapter position while updates are pending.
                mItemClickListener.onItemClick(mRecyclerView, view, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
