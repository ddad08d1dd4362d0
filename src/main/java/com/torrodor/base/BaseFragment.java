/*
 * Base fragment that inflates getLayoutId() and, once the view exists, runs initView() before
 * initData(). It keeps a typed reference to its host activity between attach and detach. Delayed
 * work goes through one main-thread Handler shared by all fragments. Each post is tagged with the
 * fragment that made it, so onDestroy drops only that fragment's pending runnables.
 */
package com.torrodor.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * desc   : Fragment 基类: inflates the layout, then calls initView() and initData(); click, handler
 * and start helpers. A is the activity it is attached to.
 */
public abstract class BaseFragment<A extends BaseActivity> extends Fragment implements View.OnClickListener {

    /**
     * Static, so it is shared by all fragments; each fragment instance serves as the token that
     * keeps their callbacks apart.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private A mActivity;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is checked only against BaseActivity, the erasure of A. A host that is a
        // different BaseActivity subclass fails later, where the value is used as A.
        mActivity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first so that initData can fill the views it set up.
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /** The activity this fragment is attached to, or null once detached. */
    public A getAttachActivity() {
        return mActivity;
    }

    public Application getApplication() {
        return mActivity.getApplication();
    }

    public <V extends View> V findViewById(@IdRes int id) {
        // Works only between onCreateView and onDestroyView, while getView() returns the view.
        return getView().findViewById(id);
    }

    public Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(requireContext(), id);
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {}

    /** Runs on the main thread after the delay, unless this fragment is destroyed first. */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // postAtTime with uptimeMillis uses the same clock as the Handler, so a delay of 500 at
        // uptime 10000 runs at 10500. The result is false if the main looper is quitting.
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + delayMillis);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    /** Finishes the host activity. */
    public void finish() {
        mActivity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal by token clears the runnables this fragment posted and leaves other fragments'
        // runnables on the shared handler.
        HANDLER.removeCallbacksAndMessages(this);
    }
}
