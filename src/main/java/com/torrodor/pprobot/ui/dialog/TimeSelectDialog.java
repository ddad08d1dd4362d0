/*
 * Builds a dialog with two independent wheel columns, each a RecyclerView with its own
 * PickerLayoutManager and PickerAdapter, filled from the two lists given to the constructor. On
 * confirm it reports only the two current positions, not the elements, so the caller maps them
 * back to its own lists. Both buttons close the dialog before the listener runs.
 */
package com.torrodor.pprobot.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.manager.PickerLayoutManager;

import java.util.List;

/**
 *    desc   : 两列滚轮选择对话框（如分、秒）
 */
public final class TimeSelectDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements View.OnClickListener {

        /**
         * Kept as a field only so setFirstIndex can scroll it; the second column is set up once in
         * the constructor.
         */
        private final RecyclerView firstView;
        private final PickerLayoutManager firstManager;
        private final PickerLayoutManager secondManager;
        private final View cancelView;
        private final View confirmView;
        private OnListener listener;

        /**
         * The column contents are fixed here; no method changes them later.
         */
        public Builder(Context context, List<?> firstList, List<?> secondList) {
            super(context);
            setContentView(R.layout.dialog_time_select);
            firstView = findViewById(R.id.rv_time_first);
            RecyclerView secondView = findViewById(R.id.rv_time_second);
            cancelView = findViewById(R.id.tv_time_cancel);
            confirmView = findViewById(R.id.tv_time_confirm);

            firstManager = new PickerLayoutManager.Builder(context).build();
            secondManager = new PickerLayoutManager.Builder(context).build();
            firstView.setLayoutManager(firstManager);
            secondView.setLayoutManager(secondManager);
            PickerAdapter firstAdapter = new PickerAdapter();
            PickerAdapter secondAdapter = new PickerAdapter();
            firstAdapter.setData(firstList);
            secondAdapter.setData(secondList);
            firstView.setAdapter(firstAdapter);
            secondView.setAdapter(secondAdapter);

            cancelView.setOnClickListener(this);
            confirmView.setOnClickListener(this);
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 第一列初始停在哪个位置
         */
        public Builder setFirstIndex(int index) {
            // Only the first column can be preset; the second starts at its first item.
            firstView.scrollToPosition(index);
            return this;
        }

        @Override
        public void onClick(View view) {
            dismiss();
            if (listener == null) {
                return;
            }
            if (view == confirmView) {
                // Each column's index is read from its own layout manager, so the two values can
                // come from lists of different lengths.
                listener.onSelected(getDialog(), firstManager.getCurrentPosition(), secondManager.getCurrentPosition());
            } else if (view == cancelView) {
                listener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击确定时回调，带上两列停住的位置
         */
        void onSelected(BaseDialog dialog, int firstPosition, int secondPosition);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
