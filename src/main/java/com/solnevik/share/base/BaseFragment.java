/*
 * Base fragment that gives subclasses two hooks, onFirstVisible and onVisibleRefresh.
 * onFirstVisible is driven by setUserVisibleHint. onVisibleRefresh fires when a message is posted
 * to the activity-scoped MainViewMode. If a message arrives while the fragment is detached or
 * hidden, pendingRefresh stores it, and the refresh is replayed once the fragment becomes visible,
 * through either setUserVisibleHint or onHiddenChanged.
 */
package com.solnevik.share.base;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solnevik.share.ui.mode.MainViewMode;

public class BaseFragment extends Fragment {

    /**
     * True after onFirstVisible has run for the current visible period; cleared whenever the hint
     * turns false.
     */
    private boolean loaded = false;
    /**
     * Set when a message arrived that could not be shown; package-visible.
     */
    boolean pendingRefresh = false;

    /**
     * The ViewModel is scoped to the activity, so one posted message reaches every fragment
     * observing it; the observer follows the lifecycle of the fragment's view.
     */
    private void observeViewModel() {
        ViewModelProviders.of(getActivity()).get(MainViewMode.class).getMessageLive().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                // Refreshes at once only when the fragment is attached and not hidden; otherwise
                // the refresh is deferred.
                if (isAdded() && !isHidden()) {
                    onVisibleRefresh();
                } else {
                    pendingRefresh = true;
                }
            }
        });
    }

    /**
     * A transaction on the child fragments that first removes those a recreated screen brought
     * back, so the new ones it adds replace them.
     */
    protected FragmentTransaction beginFreshChildTransaction() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            transaction.remove(restored);
        }
        return transaction;
    }

    /**
     * 可见刷新
     */
    protected void onVisibleRefresh() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here because getViewLifecycleOwner needs the view, and each new view gets a
        // fresh observer.
        observeViewModel();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Replays a deferred refresh on becoming visible, unless the fragment is still hidden
        // through a transaction.
        if (isVisibleToUser && pendingRefresh && !isHidden()) {
            onVisibleRefresh();
            pendingRefresh = false;
        }
        if (isVisibleToUser && !loaded) {
            onFirstVisible();
            loaded = true;
        }
        // Because loaded is reset here, onFirstVisible runs again on every later change from
        // invisible to visible.
        if (!isVisibleToUser) {
            loaded = false;
        }
    }

    /**
     * Returns false by default; subclasses override it.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * 第一次可见
     */
    protected void onFirstVisible() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden-changed counterpart of the replay in setUserVisibleHint; it runs only once
        // the fragment is shown again.
        if (isAdded() && pendingRefresh && !isHidden()) {
            onVisibleRefresh();
            pendingRefresh = false;
        }
    }

    /**
     * 分发可见事件给子Fragment
     */
    protected void dispatchUserVisibility(BaseFragment fragment, boolean isVisibleToUser) {
        // A null child is skipped, so callers can pass fragments that are not yet created.
        if (null == fragment) {
            return;
        }
        fragment.setUserVisibleHint(isVisibleToUser);
    }
}
