package com.torrodor.pprobot.manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.j0;
import b.b.k0;
import b.j.q.i0;
import b.y.b.r;

/**
 * Sizes the list so visibleCount items fit. Each child is scaled, and optionally faded, by its
 * distance from the centre, and the snapped item is reported once scrolling stops.
 */
public final class PickerLayoutManager extends LinearLayoutManager {

    private final int orientation;
    private final boolean alphaEnabled;
    private final int visibleCount;
    private final float scaleFactor;
    private final r snapHelper = new r();
    @k0
    private OnItemSelectedListener listener;
    private RecyclerView recyclerView;

    private PickerLayoutManager(Context context, int orientation, boolean reverseLayout, int visibleItemCount, float scaleFactor, boolean alphaEnabled) {
        super(context, orientation, reverseLayout);
        this.visibleCount = visibleItemCount;
        this.orientation = orientation;
        this.alphaEnabled = alphaEnabled;
        this.scaleFactor = scaleFactor;
    }

    public void setOnItemSelectedListener(@k0 OnItemSelectedListener onItemSelectedListener) {
        listener = onItemSelectedListener;
    }

    @Override
    public boolean F0() {
        // True only when visibleCount is 0. That is the same case in which q1 keeps the size from
        // RecyclerView.o.q.
        return visibleCount == 0;
    }

    @Override
    public int Q1(int dx, RecyclerView.w recycler, RecyclerView.c0 state) {
        // Scales are computed from the children's positions before super.Q1 applies dx.
        scaleHorizontalChildren();
        return super.Q1(dx, recycler, state);
    }

    @Override
    public int S1(int dy, RecyclerView.w recycler, RecyclerView.c0 state) {
        scaleVerticalChildren();
        return super.S1(dy, recycler, state);
    }

    @Override
    public void X0(RecyclerView view) {
        super.X0(view);
        recyclerView = view;
        // Children must stay drawn inside the padding that q1 adds around the first and last
        // items.
        recyclerView.setClipToPadding(false);
        snapHelper.b(recyclerView);
    }

    @Override
    public void Z0(RecyclerView view, RecyclerView.w recycler) {
        super.Z0(view, recycler);
        recyclerView = null;
    }

    @Override
    public void o1(RecyclerView.w recycler, RecyclerView.c0 state) {
        super.o1(recycler, state);
        if (g0() >= 0 && !state.j()) {
            // 0 = horizontal, 1 = vertical
            if (orientation == 0) {
                scaleHorizontalChildren();
            } else if (orientation == 1) {
                scaleVerticalChildren();
            }
        }
    }

    @Override
    public void q1(@j0 RecyclerView.w recycler, @j0 RecyclerView.c0 state, int widthSpec, int heightSpec) {
        int width = o0();
        width = RecyclerView.o.q(widthSpec, width + p0(), i0.d0(recyclerView));
        int height = r0();
        height = RecyclerView.o.q(heightSpec, height + m0(), i0.c0(recyclerView));
        if (state.d() != 0 && visibleCount != 0) {
            final View view = recycler.p(0);
            // Only item 0 is measured, so every item is assumed to share its size.
            R0(view, widthSpec, heightSpec);
            // 0 = horizontal, 1 = vertical
            if (orientation == 0) {
                int measuredWidth = view.getMeasuredWidth();
                // Example: visibleCount 3 and items 100 px wide give 100 px padding on each side
                // and a width of 300. This lets the first and last items reach the middle slot. An
                // even count such as 4 truncates to 100 px padding with a width of 400.
                int padding = (visibleCount - 1) / 2 * measuredWidth;
                recyclerView.setPadding(padding, 0, padding, 0);
                width = measuredWidth * visibleCount;
            } else if (orientation == 1) {
                int measuredHeight = view.getMeasuredHeight();
                int padding = (visibleCount - 1) / 2 * measuredHeight;
                recyclerView.setPadding(0, padding, 0, padding);
                height = measuredHeight * visibleCount;
            }
        }
        X1(width, height);
    }

    @Override
    public void v1(int state) {
        super.v1(state);
        // notify only once scrolling has come to rest
        if (state == 0) {
            if (listener == null) {
                return;
            }
            listener.onItemSelected(recyclerView, getCurrentPosition());
        }
    }

    public int getCurrentPosition() {
        View view = snapHelper.h(this);
        // If no snapped view is found, position 0 is reported.
        return view == null ? 0 : s0(view);
    }

    private void scaleHorizontalChildren() {
        final float center = z0() / 2.0F;
        for (int i = 0; i < Q(); i++) {
            final View view = P(i);
            if (view == null) {
                continue;
            }
            float child = (Y(view) + b0(view)) / 2.0F;
            // Scale falls linearly from 1 at the centre to scaleFactor at a distance of center,
            // then stays there. With scaleFactor 0.6 and center 300, a child 150 away gets 0.8.
            // Alpha reuses the same value.
            float scale = (1.0F - scaleFactor) * -1.0F * Math.min(center, Math.abs(center - child)) / center + 1.0F;
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (alphaEnabled) {
                view.setAlpha(scale);
            }
        }
    }

    private void scaleVerticalChildren() {
        final float center = e0() / 2.0F;
        for (int i = 0; i < Q(); i++) {
            final View view = P(i);
            if (view == null) {
                continue;
            }
            float child = (c0(view) + W(view)) / 2.0F;
            // Same scaling as scaleHorizontalChildren, along the vertical axis.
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
     * Defaults are vertical, 3 visible items, scale 0.6 and alpha on. The setters store values
     * without checking them.
     */
    public static final class Builder {
        private final Context context;
        private OnItemSelectedListener listener;
        // 1 = vertical
        private int orientation = 1;
        private int visibleCount = 3;
        private float scaleFactor = 0.6F;
        private boolean alphaEnabled = true;
        private boolean reverseLayout;

        public Builder(Context context) {
            this.context = context;
        }

        public PickerLayoutManager build() {
            PickerLayoutManager layoutManager = new PickerLayoutManager(context, orientation, reverseLayout, visibleCount, scaleFactor, alphaEnabled);
            layoutManager.setOnItemSelectedListener(listener);
            return layoutManager;
        }

        /**
         * Each call builds a new manager and replaces the view's current one.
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
