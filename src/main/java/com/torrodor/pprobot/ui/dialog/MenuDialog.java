/*
 * Shows a list of choices in a dialog where tapping a row picks it at once, plus a cancel button.
 * setList both stores the list and builds an ArrayAdapter from a snapshot array of it; a row tap
 * closes the dialog and reports the tapped position along with the element at that position in the
 * stored list.
 */
package com.torrodor.pprobot.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;

import java.util.List;

/**
 *    desc   : 菜单对话框，点击一项即选中
 */
public final class MenuDialog {

    public static final class Builder extends BaseDialog.Builder<Builder>
            implements AdapterView.OnItemClickListener, View.OnClickListener {

        private final ListView listView;
        /**
         * Kept so onItemClick can hand back the original element, not the string the row shows.
         */
        private List<?> list;
        @SuppressWarnings("rawtypes")
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_menu);
            listView = findViewById(R.id.lv_menu_list);
            listView.setOnItemClickListener(this);
            findViewById(R.id.tv_menu_cancel).setOnClickListener(this);
        }

        public Builder setList(List<?> list) {
            this.list = list;
            // ArrayAdapter shows each element through toString in a layout whose root must be a
            // TextView; because the adapter gets an array copy, the stored list should not change
            // afterwards or positions stop matching it.
            listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.dialog_menu_item, list.toArray()));
            return this;
        }

        public Builder setListener(OnListener<?> listener) {
            this.listener = listener;
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the dialog before reporting, so the listener sees it already dismissed.
            dismiss();
            if (listener != null) {
                listener.onSelected(getDialog(), position, list.get(position));
            }
        }

        @Override
        public void onClick(View view) {
            // The only click this builder registers for is the cancel text, so no view check is
            // needed here.
            dismiss();
            if (listener != null) {
                listener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener<T> {

        /**
         * 点击一项时回调
         */
        void onSelected(BaseDialog dialog, int position, T data);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
