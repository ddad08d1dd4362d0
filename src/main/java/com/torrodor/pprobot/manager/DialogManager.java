package com.torrodor.pprobot.manager;

import app.base.dialog.BaseDialog;

import b.b.j0;
import b.t.i;
import b.t.j;
import b.t.l;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one dialog on screen per owner. The others wait in order until the current one is
 * dismissed.
 */
public final class DialogManager implements j, BaseDialog.OnDismissListener {

    private static final HashMap<l, DialogManager> instances = new HashMap<>();

    private final List<BaseDialog> dialogs = new ArrayList<>();

    private DialogManager(l owner) {
        owner.e().a(this);
    }

    public static DialogManager getInstance(l owner) {
        DialogManager manager = instances.get(owner);
        if (manager == null) {
            manager = new DialogManager(owner);
            instances.put(owner, manager);
        }
        return manager;
    }

    @Override
    public void onDismiss(BaseDialog dialog) {
        // The listener is detached first so this dialog cannot call back again. Only the first
        // waiting dialog is started.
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

    public void show(BaseDialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            throw new IllegalStateException("are you ok?");
        }
        dialogs.add(dialog);
        // Only the head of the queue is shown here. A new dialog queued behind a showing one waits
        // for onDismiss.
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
            // Detaching before dismiss stops onDismiss from starting the next queued dialog while
            // the queue is cleared.
            dialog.removeOnDismissListener(this);
            dialog.dismiss();
        }
        dialogs.clear();
    }

    @Override
    public void h(@j0 l owner, @j0 i.b_2 event) {
        if (event != i.b_2.ON_DESTROY) {
            return;
        }
        // Dropping the map entry makes a later getInstance for this owner build a fresh manager.
        instances.remove(owner);
        owner.e().c(this);
        dismissAll();
    }
}
