/*
 * Keeps a main button enabled only while every registered text field has content, and can also
 * report when the soft keyboard opens or closes. The Builder collects the fields and the button,
 * and build attaches one manager as text watcher to all fields and sets the initial state. After
 * that, every edit re-runs the check. The keyboard watcher is separate from the fields and is
 * installed on the activity's content view as soon as setListener is called.
 */
package com.torrodor.pprobot.manager;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 输入框状态管理：加入的输入框都有内容时，主按钮才可用；也可监听软键盘的弹出与收起
 */
public final class InputTextManager implements TextWatcher {

    private final View mainView;
    private final List<TextView> views;

    private InputTextManager(View mainView, List<TextView> views) {
        this.mainView = mainView;
        this.views = views;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** 按输入框内容更新主按钮的可用状态 */
    public void notifyChanged() {
        // With no fields registered the button stays enabled.
        boolean enabled = true;
        for (TextView view : views) {
            // Whitespace counts as content; only a zero-length text disables the button.
            if (view.getText().toString().isEmpty()) {
                enabled = false;
                break;
            }
        }
        mainView.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // The check runs after each edit in any watched field, on the final text.
        notifyChanged();
    }

    /** 软键盘弹出、收起的监听 */
    public interface SoftKeyboardStateListener {

        void shiftBodyUp(int shiftHeight);

        void restoreBodyPosition();
    }

    public static final class Builder {

        private final Activity activity;
        private final List<TextView> views = new ArrayList<>();
        private View mainView;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /** Watches the window: the keyboard counts as open when it covers more than a quarter of it */
        public Builder setListener(SoftKeyboardStateListener listener) {
            View content = activity.findViewById(android.R.id.content);
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                // Starts as closed, so a layout pass with the keyboard already hidden reports
                // nothing.
                private boolean open;

                @Override
                public void onGlobalLayout() {
                    Rect visible = new Rect();
                    content.getWindowVisibleDisplayFrame(visible);
                    // Height of the window below the visible frame, which is the part the keyboard
                    // hides.
                    int covered = content.getRootView().getHeight() - visible.bottom;
                    // E.g. a root 2000 px high with a visible bottom of 1200: 800 px are covered,
                    // which is more than 500, so the keyboard counts as open.
                    boolean nowOpen = covered > content.getRootView().getHeight() / 4;
                    // Calls the listener only when the state changes, not on every layout pass.
                    if (nowOpen != open) {
                        open = nowOpen;
                        if (open) {
                            // Passes the covered height, 800 in the example above.
                            listener.shiftBodyUp(covered);
                        } else {
                            listener.restoreBodyPosition();
                        }
                    }
                }
            });
            return this;
        }

        public Builder addView(TextView view) {
            views.add(view);
            return this;
        }

        public Builder setMain(View view) {
            mainView = view;
            return this;
        }

        public InputTextManager build() {
            InputTextManager manager = new InputTextManager(mainView, views);
            for (TextView view : views) {
                // One manager watches all fields, so an edit in any one of them re-checks all of
                // them.
                view.addTextChangedListener(manager);
            }
            // Sets the button right away from the fields' current text, before any edit happens.
            manager.notifyChanged();
            return manager;
        }
    }
}
