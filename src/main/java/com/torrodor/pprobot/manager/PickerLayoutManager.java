/*
 * Lays a RecyclerView out as a picker wheel. onMeasure sizes the list to visibleCount items, using
 * item 0's size, and pads both ends so the first and last items can reach the middle; a
 * LinearSnapHelper settles the nearest item on the centre. During layout and every scroll step,
 * each child is scaled, and optionally faded, by its distance from the centre. When scrolling
 * comes to rest, the listener gets the snapped position. Instances are created through Builder.
 */
package com.torrodor.pprobot.manager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class PickerLayoutManager extends LinearLayoutManager {

    private final int orientation;
    private final boolean alphaEnabled;
    /**
     * Number of item slots the measured size spans; 0 leaves sizing to RecyclerView's auto-measure
     * instead.
     */
    private final int visibleCount;
    /**
     * Scale, and alpha when enabled, given to a child half the list's length or more from the
     * centre; the centred child gets 1.
     */
    private final float scaleFactor;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    @Nullable
    private OnItemSelectedListener listener;
    /**
     * Set only between onAttachedToWindow and onDetachedFromWindow; onMeasure pads this view and
     * onScrollStateChanged passes it to the listener.
     */
    private RecyclerView recyclerView;

    private PickerLayoutManager(Context context, int orientation, boolean reverseLayout, int visibleItemCount, float scaleFactor, boolean alphaEnabled) {
        super(context, orientation, reverseLayout);
        this.visibleCount = visibleItemCount;
        this.orientation = orientation;
        this.alphaEnabled = alphaEnabled;
        this.scaleFactor = scaleFactor;
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener onItemSelectedListener) {
        listener = onItemSelectedListener;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // True only when visibleCount is 0. That is the same case in which onMeasure keeps the
        // size from RecyclerView.LayoutManager.chooseSize.
        return visibleCount == 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scales are computed from the children's positions before super.scrollHorizontallyBy
        // applies dx.
        scaleHorizontalChildren();
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scaleVerticalChildren();
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        // Children must stay drawn inside the padding that onMeasure adds around the first and last
        // items.
        recyclerView.setClipToPadding(false);
        // The snap helper centres an item after a fling or scroll, and getCurrentPosition reads
        // the selection back from it.
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Frees the list's fling listener, so another snap helper can attach to it.
        snapHelper.attachToRecyclerView(null);
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Scaling is done only on the real layout pass, not on the pre-layout pass used for
        // predictive animations.
        if (getItemCount() >= 0 && !state.isPreLayout()) {
            if (orientation == HORIZONTAL) {
                scaleHorizontalChildren();
            } else if (orientation == VERTICAL) {
                scaleVerticalChildren();
            }
        }
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = getPaddingLeft();
        width = RecyclerView.LayoutManager.chooseSize(widthSpec, width + getPaddingRight(), ViewCompat.getMinimumWidth(recyclerView));
        int height = getPaddingTop();
        height = RecyclerView.LayoutManager.chooseSize(heightSpec, height + getPaddingBottom(), ViewCompat.getMinimumHeight(recyclerView));
        if (state.getItemCount() != 0 && visibleCount != 0) {
            // Item 0's measured size stands in for every item.
            final View view = recycler.getViewForPosition(0);
            measureChildWithMargins(view, widthSpec, heightSpec);
            if (orientation == HORIZONTAL) {
                int measuredWidth = view.getMeasuredWidth();
                // Integer division: with visibleCount 3 and items 40 px tall the padding is 40 and
                // the height 120, so item 0 can sit in the middle slot; a count of 4 also gives
                // one item of padding, with a height of 160.
                int padding = (visibleCount - 1) / 2 * measuredWidth;
                recyclerView.setPadding(padding, 0, padding, 0);
                width = measuredWidth * visibleCount;
            } else if (orientation == VERTICAL) {
                int measuredHeight = view.getMeasuredHeight();
                int padding = (visibleCount - 1) / 2 * measuredHeight;
                recyclerView.setPadding(0, padding, 0, padding);
                height = measuredHeight * visibleCount;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // notify only once scrolling has come to rest
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (listener == null) {
                return;
            }
            // Reports position 0 when no child can be snapped, the same value as the first item.
            listener.onItemSelected(recyclerView, getCurrentPosition());
        }
    }

    public int getCurrentPosition() {
        View view = snapHelper.findSnapView(this);
        return view == null ? 0 : getPosition(view);
    }

    private void scaleHorizontalChildren() {
        final float center = getWidth() / 2.0F;
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);
            if (view == null) {
                continue;
            }
            float child = (getDecoratedLeft(view) + getDecoratedRight(view)) / 2.0F;
            // Equals 1 minus (1 minus scaleFactor) times distance over centre, with the distance
            // capped at centre. Width 120, so centre 60, child centre 100 and scaleFactor 0.6 give
            // 1 minus 0.4 times 40/60, about 0.73.
            float scale = (1.0F - scaleFactor) * -1.0F * Math.min(center, Math.abs(center - child)) / center + 1.0F;
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (alphaEnabled) {
                view.setAlpha(scale);
            }
        }
    }

    private void scaleVerticalChildren() {
        final float center = getHeight() / 2.0F;
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);
            if (view == null) {
                continue;
            }
            // Same formula as the horizontal case, using each child's top and bottom edges instead
            // of left and right.
            float child = (getDecoratedTop(view) + getDecoratedBottom(view)) / 2.0F;
            float scale = (1.0F - scaleFactor) * -1.0F * Math.min(center, Math.abs(center - child)) / center + 1.0F;
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (alphaEnabled) {
                view.setAlpha(scale);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, int position);
    }

    /**
     * Defaults are vertical, 3 visible items, scale 0.6, alpha on and normal layout order.
     */
    public static final class Builder {
        private final Context context;
        private OnItemSelectedListener listener;
        private int orientation = VERTICAL;
        private int visibleCount = 3;
        private float scaleFactor = 0.6F;
        private boolean alphaEnabled = true;
        private boolean reverseLayout;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call returns a new manager carrying the current settings and listener.
         */
        public PickerLayoutManager build() {
            PickerLayoutManager layoutManager = new PickerLayoutManager(context, orientation, reverseLayout, visibleCount, scaleFactor, alphaEnabled);
            layoutManager.setOnItemSelectedListener(listener);
            return layoutManager;
        }

        /**
         * Setting the manager on the list leads to onAttachedToWindow, which attaches the snap
         * helper.
         */
        public void attachTo(RecyclerView view) {
            view.setLayoutManager(build());
        }

        public Builder setAlphaEnabled(boolean enabled) {
            alphaEnabled = enabled;
            return this;
        }

        public Builder setVisibleCount(int count) {
            visibleCount = count;
            return this;
        }

        public Builder setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
            listener = onItemSelectedListener;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setReverseLayout(boolean reverse) {
            reverseLayout = reverse;
            return this;
        }

        public Builder setScaleFactor(float factor) {
            scaleFactor = factor;
            return this;
        }
    }
}
