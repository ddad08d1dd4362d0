package com.hjq.toast.config;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** Stand-in for the Toaster library (not served here): the look of a toast, i.e. its view and position. */
public interface IToastStyle<V extends View> {

    /** The view to show; a TextView, or a layout holding a TextView with id android.R.id.message. */
    V createView(Context context);

    default int getGravity() {
        return Gravity.CENTER;
    }

    default int getXOffset() {
        return 0;
    }

    default int getYOffset() {
        return 0;
    }
}
