/*
 * Shows a row of string tabs in one of two holder styles and tracks a single selected position.
 * Every item reports the construction style as its view type, so one holder kind is built for the
 * whole list. Taps reach onItemClick because the adapter registers itself as the click listener,
 * and an optional OnTabSelectListener may refuse a change. When scrollable is true, the tabs share
 * the width through a grid whose span count equals the item count. A TabDataObserver rebuilds that
 * layout manager when the item count changes and shifts the selection on removal. Otherwise the
 * tabs sit in a horizontal linear layout.
 */
package app.ui.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrodor.pprobot.R;

import com.torrodor.base.BaseAdapter;
import com.torrodor.pprobot.app.AppAdapter;

/**
 *    desc   : 标签导航栏适配器
 */
public final class TabAdapter extends AppAdapter<String>
        implements BaseAdapter.OnItemClickListener  {

    /** 设计风格 */
    public static final int TYPE_DESIGN = 1;
    /** 滑动风格 */
    public static final int TYPE_SLIDING = 2;

    @Nullable
    private OnTabSelectListener listener;

    /** 当前样式 */
    private final int tabType;

    /** 为 true 时条目平分 RecyclerView 的宽度 */
    private final boolean scrollable;

    /** 当前选中的条目位置 */
    private int selectedPosition = 0;

    /**
     * Defaults to the design style with scrollable set to true.
     */
    public TabAdapter(Context context) {
        this(context, TYPE_DESIGN, true);
    }

    /**
     * The style must be TYPE_DESIGN or TYPE_SLIDING. Any other value reaches the default case of
     * onCreateViewHolder and throws when the first row is created. The observer is registered
     * here, so it sees data changes from the start.
     */
    public TabAdapter(Context context, int style, boolean scrollable) {
        super(context);
        this.tabType = style;
        this.scrollable = scrollable;
        setOnItemClickListener(this);
        registerAdapterDataObserver(new TabDataObserver());
    }

    /**
     * 设置选择监听器
     */
    public void setOnTabSelectListener(@Nullable OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutManager onCreateLayoutManager(Context context) {
        if (scrollable) {

            // With 4 tabs the grid has 4 spans, and each one-span item gets a quarter of the
            // width. An empty list uses 1, because a grid needs at least one span.
            int spanCount = getItemCount();
            if (spanCount < 1) {
                spanCount = 1;
            }
            return new GridLayoutManager(context, spanCount,
                    RecyclerView.VERTICAL, false);
        }
        // When not scrollable, items keep their own widths and the row scrolls sideways.
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type here is always tabType, as getItemViewType returns it for every position.
        switch (viewType) {
            case TYPE_DESIGN:
                return new DesignTabHolder();
            case TYPE_SLIDING:
                return new SlidingTabHolder();
            default:
                throw new IllegalArgumentException("are you ok?");
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position) {
        // Tapping the selected tab does nothing, and the listener is not called.
        if (selectedPosition == position) {
            return;
        }

        if (this.listener == null) {
            selectedPosition = position;
            notifyDataSetChanged();
            return;
        }

        // The listener sees the tapped position while selectedPosition still holds the old one.
        // Returning false leaves the selection unchanged.
        if (this.listener.onTabSelected(recyclerView, position)) {

            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return tabType;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // With no item animator, the change notifications rebind rows in place without the default
        // change animation. The sliding holder animates its own text size instead.
        recyclerView.setItemAnimator(null);
    }

    /**
     * 获取当前选中的条目位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Programmatic selection skips the listener and rebinds only two rows. Moving from 0 to 2
     * calls notifyItemChanged for rows 0 and 2. No bounds check is made.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }

    /**
     * 设计风格的 Holder
     */
    public final class DesignTabHolder extends ViewHolder {

        private final TextView titleView;
        private final View lineView;

        private DesignTabHolder() {
            super(R.layout.tab_item_design);
            titleView = findViewById(R.id.tv_tab_design_title);
            lineView = findViewById(R.id.v_tab_design_line);

            if (scrollable) {
                View itemView = this.itemView;
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // 让子条目填满 RecyclerView 的宽度
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(params);
            }
        }

        @Override
        public void onBindView(int position) {
            titleView.setText(getItem(position));
            // Both styles read the selection through getSelectedPosition, so the highlighted row
            // and the underline always agree.
            titleView.setSelected(TabAdapter.this.getSelectedPosition() == position);
            lineView.setVisibility(TabAdapter.this.getSelectedPosition() == position ?  View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 滑动风格的 Holder
     */
    public final class SlidingTabHolder extends ViewHolder implements ValueAnimator.AnimatorUpdateListener {

        private final TextView titleView;
        private final View lineView;

        /** 标题大小 */
        private final int titleSize = (int) getContext().getResources().getDimension(R.dimen.sp_14);

        /** 选中状态标题大小 */
        private final int selectedTitleSize = (int) getContext().getResources().getDimension(R.dimen.sp_15);

        /**
         * The title starts at the unselected size in pixels, so the first bind of the selected row
         * animates it up to selectedTitleSize.
         */
        private SlidingTabHolder() {
            super(R.layout.tab_item_sliding);
            titleView = findViewById(R.id.tv_tab_sliding_title);
            lineView = findViewById(R.id.v_tab_sliding_line);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

            if (scrollable) {
                View itemView = this.itemView;
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // 让子条目填满 RecyclerView 的宽度
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(params);
            }
        }

        @Override
        public void onBindView(int position) {
            titleView.setText(getItem(position));
            titleView.setSelected(TabAdapter.this.getSelectedPosition() == position);
            lineView.setVisibility(TabAdapter.this.getSelectedPosition() == position ?  View.VISIBLE : View.INVISIBLE);

            // getTextSize returns pixels and is compared with the pixel sizes held in the fields.
            // A row already at its target size is not animated again, so repeated binds do not
            // restart the effect.
            int textSize = (int) titleView.getTextSize();
            // 当前选中状态标题大小
            if (selectedPosition == position) {

                if (textSize != selectedTitleSize) {

                    // The animation always starts from titleSize, whatever size the text shows at
                    // this moment.
                    animateTextSize(titleSize, selectedTitleSize);
                }
                // Returning here skips the unselected branch for the selected row.
                return;
            }

            // 未选中状态标题大小
            if (textSize != titleSize) {

                animateTextSize(selectedTitleSize, titleSize);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // ofInt produces Integer values, so the cast is to int and the size is applied in
            // pixels.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) animation.getAnimatedValue());
        }

        /**
         * 执行标题大小动画
         */
        private void animateTextSize(int from, int to) {
            // Each call creates a new 100 ms animator, with this holder as its update listener.
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.addUpdateListener(this);
            animator.setDuration(100);
            animator.start();
        }
    }

    public interface OnTabSelectListener {

        /**
         * 当某个标签被选择时回调
         *
         * @param recyclerView  标签栏
         * @param position      被点击条目的下标
         *
         * @return true 选中对应下标的条目
         *         false 不改变选中的条目
         */
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }

    public final class TabDataObserver extends RecyclerView.AdapterDataObserver {

        /**
         * The constructor is private, so only the adapter creates this observer.
         */
        private TabDataObserver() {}

        /**
         * 更新 LayoutManager
         */
        private void updateLayoutManager() {
            // The linear layout does not depend on the item count, so only the grid needs
            // rebuilding.
            if (!scrollable) {
                return;
            }
            // The RecyclerView is null before the adapter is attached, and then nothing is
            // rebuilt.
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView == null) {
                return;
            }
            // A new layout manager is needed because the span count is fixed when the grid is
            // created.
            recyclerView.setLayoutManager(onCreateLayoutManager(getContext()));
        }

        @Override
        public void onChanged() {
            updateLayoutManager();
        }

        /**
         * Range changes and moves leave the item count unchanged, so those callbacks do nothing.
         * This also covers setSelectedPosition's notifyItemChanged calls.
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {}

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {}

        /**
         * An insert rebuilds the grid but does not shift selectedPosition. Inserting before the
         * selected tab moves the highlight to whichever row now sits at that index.
         */
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateLayoutManager();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {}

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateLayoutManager();
            // A selection after the removed rows moves up with its row, which keeps its look. When
            // the selected row is among them, the row now in its place (or the last row) is selected.
            int index = getSelectedPosition();
            // Removing 2 rows at 1 while tab 5 is selected gives 5 >= 3, so the selection becomes
            // 3. With tab 2 selected, it falls in the removed range [1, 3) and becomes min(1,
            // count - 1). An emptied list clamps through max to 0.
            if (index >= positionStart + itemCount) {
                selectedPosition = index - itemCount;
            } else if (index >= positionStart) {
                selectedPosition = Math.max(0, Math.min(positionStart, getItemCount() - 1));
                // The newly selected row is a different item, so a full redraw is needed to show
                // its highlight.
                notifyDataSetChanged();
            }
        }
    }
}
