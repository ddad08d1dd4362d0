/*
 * Pager adapter that keeps fragments and their titles in two parallel lists filled by addFragment,
 * where index i of each list describes page i. It is built on either the activity's or the parent
 * fragment's manager. The constructor first clears fragments that the library's own pager had
 * restored, so the pages shown are always the ones added afterwards.
 */
package com.torrodor.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : ViewPager 的 Fragment 适配器: pages in the order added, each with an optional title;
 * only the shown page is resumed.
 */
public class FragmentPagerAdapter<F extends Fragment> extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<F> mFragments = new ArrayList<>();
    /**
     * Uses the same indices as mFragments; holds null for a page added without a title.
     */
    private final List<CharSequence> mTitles = new ArrayList<>();

    public FragmentPagerAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager());
    }

    public FragmentPagerAdapter(Fragment fragment) {
        this(fragment.getChildFragmentManager());
    }

    private FragmentPagerAdapter(FragmentManager manager) {
        // Only the current page reaches RESUMED; the neighbouring pages the pager keeps stop at
        // STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Pages that Android restored with their host (a turned phone, a restored app) are dropped:
        // the host adds and wires new ones, and the pager is to show those, not the restored ones.
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            // The androidx pager tags the fragments it adds with this prefix, so only its own
            // pages are removed.
            if (fragment.getTag() != null && fragment.getTag().startsWith("android:switcher:")) {
                transaction.remove(fragment);
            }
        }
        // Committed immediately so the removals are finished before the pager looks its pages up
        // by tag and could reuse an old one.
        transaction.commitNowAllowingStateLoss();
    }

    public void addFragment(F fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(F fragment, CharSequence title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @NonNull
    @Override
    public F getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /** The page of the first fragment of that class, or -1. */
    public int getPosition(Class<?> clazz) {
        for (int i = 0; i < mFragments.size(); i++) {
            // Matches the exact class only, so a subclass of clazz is not found.
            if (mFragments.get(i).getClass() == clazz) {
                return i;
            }
        }
        return -1;
    }
}
