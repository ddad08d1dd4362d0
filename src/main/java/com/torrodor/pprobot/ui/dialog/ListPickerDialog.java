/*
 * Builds a bottom-style wheel picker dialog over a single list: the constructor inflates the
 * layout, gives the RecyclerView a PickerLayoutManager and a PickerAdapter, and wires the cancel
 * and confirm taps to this builder. setItems fills the adapter, and on confirm the position the
 * layout manager reports as current is used to fetch the item from that same adapter. Both buttons
 * close the dialog before any listener runs, so a tap closes it even when no listener was set.
 */
package com.torrodor.pprobot.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.manager.PickerLayoutManager;

import java.util.List;

/**
 *    desc   : 列表滚轮选择对话框
 */
public final class ListPickerDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements View.OnClickListener {

        private final TextView titleView;
        private final TextView cancelView;
        private final TextView confirmView;
        private final PickerLayoutManager layoutManager;
        private final PickerAdapter adapter = new PickerAdapter();
        /**
         * Kept raw so a listener of any element type fits; onClick passes the adapter's Object
         * item to it unchecked, so the listener's type must match what setItems received.
         */
        @SuppressWarnings("rawtypes")
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_list_picker);
            titleView = findViewById(R.id.tv_picker_title);
            cancelView = findViewById(R.id.tv_picker_cancel);
            confirmView = findViewById(R.id.tv_picker_confirm);
            RecyclerView listView = findViewById(R.id.rv_picker_list);
            layoutManager = new PickerLayoutManager.Builder(context).build();
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            cancelView.setOnClickListener(this);
            confirmView.setOnClickListener(this);
        }

        /**
         * Setting a title also forces the title view visible.
         */
        public Builder setTitle(CharSequence text) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * The adapter keeps this list itself rather than a copy, so it needs at least one item
         * before confirm is tapped, because the confirmed position is looked up in it.
         */
        public Builder setItems(List<?> items) {
            adapter.setData(items);
            return this;
        }

        public Builder setListener(OnListener<?> listener) {
            this.listener = listener;
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view) {
            // Dismissing first means every tap closes the dialog, with or without a listener.
            dismiss();
            if (listener == null) {
                return;
            }
            if (view == confirmView) {
                // The layout manager, not the adapter, knows which row the wheel stopped on; that
                // index is then used against the adapter's current list.
                int position = layoutManager.getCurrentPosition();
                listener.onSelected(getDialog(), position, adapter.getItem(position));
            } else if (view == cancelView) {
                listener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener<T> {

        /**
         * 点击确定时回调，带上滚轮停住的条目
         */
        void onSelected(BaseDialog dialog, int position, T data);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
