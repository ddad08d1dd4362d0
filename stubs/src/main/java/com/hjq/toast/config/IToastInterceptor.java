package com.hjq.toast.config;

/** Stand-in for the Toaster library (not served here): sees every toast text before it is shown. */
public interface IToastInterceptor {

    /** Returns true to swallow the toast. */
    boolean intercept(CharSequence text);
}
