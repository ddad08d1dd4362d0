/*
 * Queues dialogs per lifecycle owner so they appear one at a time: show appends to the queue and
 * shows the head if it is not already visible. Each shown dialog carries this manager as its
 * dismiss listener, so its dismissal removes it and shows the next unshown dialog. When the owner
 * is destroyed, the manager drops its map entry, stops observing and dismisses what is queued.
 */
package com.torrodor.pprobot.manager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.torrodor.base.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DialogManager implements LifecycleEventObserver, BaseDialog.OnDismissListener {

    /**
     * One manager per owner, created on first use; the entry is removed only when that owner
     * reaches ON_DESTROY.
     */
    private static final HashMap<LifecycleOwner, DialogManager> instances = new HashMap<>();

    private final List<BaseDialog> dialogs = new ArrayList<>();

    private DialogManager(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    public static DialogManager getInstance(LifecycleOwner owner) {
        DialogManager manager = instances.get(owner);
        if (manager == null) {
            manager = new DialogManager(owner);
            instances.put(owner, manager);
        }
        return manager;
    }

    @Override
    public void onDismiss(BaseDialog dialog) {
        dialog.removeOnDismissListener(this);
        dialogs.remove(dialog);
        // 弹出下一个等待显示的 Dialog
        for (BaseDialog cache : dialogs) {
            if (!cache.isShowing()) {
                cache.addOnDismissListener(this);
                cache.show();
                return;
            }
        }
    }

    /**
     * A null or already visible dialog throws. Otherwise it is appended: with A showing, show(B)
     * makes the queue [A, B], the head A is visible, so B waits until A is dismissed.
     */
    public void show(BaseDialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            throw new IllegalStateException("are you ok?");
        }
        dialogs.add(dialog);
        dialog = dialogs.get(0);
        if (!dialog.isShowing()) {
            dialog.addOnDismissListener(this);
            dialog.show();
        }
    }

    public void dismissAll() {
        if (dialogs.isEmpty()) {
            return;
        }
        BaseDialog dialog = dialogs.get(0);
        if (dialog.isShowing()) {
            // Detaching the listener before dismissing stops onDismiss from showing the next
            // queued dialog while the queue is being cleared.
            dialog.removeOnDismissListener(this);
            dialog.dismiss();
        }
        dialogs.clear();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_DESTROY) {
            return;
        }
        instances.remove(owner);
        owner.getLifecycle().removeObserver(this);
        dismissAll();
    }
}
