/*
 * Base activity. onCreate calls init, which sets the layout before initView and initData, so
 * subclasses can look up views in initView. One static main-thread handler serves all activities,
 * and delayed posts carry the activity as their token so onDestroy can remove only its own.
 * Start-for-result calls get generated request codes whose callbacks are kept until the matching
 * result arrives.
 */
package com.torrodor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.http.listener.OnHttpListener;
import com.torrodor.pprobot.action.ToastAction;

import java.io.Serializable;

/**
 * desc   : Activity 基类: sets the layout, then calls initView() and initData(); click, Intent-extra,
 * handler, keyboard and start-for-result helpers. It owns the HTTP callbacks of its requests.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements ToastAction, View.OnClickListener, OnHttpListener<Object> {

    /**
     * One handler for every activity; the per-activity token in postDelayed keeps their callbacks
     * apart.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Pending start-for-result callbacks, by request code. */
    private final SparseArray<OnActivityCallback> mActivityCallbacks = new SparseArray<>();
    /**
     * Codes start at 0x8000 and are masked to 16 bits, because FragmentActivity rejects request
     * codes above 0xFFFF. After 0x8000 calls the counter reaches 0x10000, which masks to 0.
     */
    private int mNextRequestCode = 0x8000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init() {
        // The layout is set first; initView before initData means data loading can rely on the
        // views being found.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            // Each id must exist in the current layout; a missing id makes findViewById return
            // null and this call throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {}

    /** The String extra of the starting Intent. */
    public String getString(String key) {
        // Returns null when the starting Intent has no such extra.
        return getIntent().getStringExtra(key);
    }

    /** The Serializable extra of the starting Intent. */
    public Serializable getExtra(String key) {
        return getIntent().getSerializableExtra(key);
    }

    /** Runs on the main thread after the delay, unless this activity is destroyed first. */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // The activity itself is the token, which onDestroy uses to drop pending runnables. The
        // result is false when the main looper could not accept the post.
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + delayMillis);
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token, so the view should be attached to a window.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        int requestCode = mNextRequestCode++ & 0xFFFF;
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Codes not issued by startActivityForResult(Intent, OnActivityCallback) go to the default
        // handling. Matched callbacks are removed before they run, so each fires at most once.
        OnActivityCallback callback = mActivityCallbacks.get(requestCode);
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        mActivityCallbacks.remove(requestCode);
        callback.onActivityResult(resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every runnable this activity posted, so none run after it is destroyed.
        HANDLER.removeCallbacksAndMessages(this);
    }

    /**
     * {@link OnHttpListener}: requests bound to this activity report here unless their callback
     * handles the event itself.
     */
    @Override
    public void onSucceed(Object result) {}

    @Override
    public void onFail(Exception e) {
        // Shows the exception's message as a toast; the message may be null for exceptions created
        // without one.
        toast(e.getMessage());
    }

    public interface OnActivityCallback {

        void onActivityResult(int resultCode, @Nullable Intent data);
    }
}
