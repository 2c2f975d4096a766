/*
 * Gives every fragment a single automatic load and ties its requests to its own lifetime. Three
 * lifecycle callbacks (view creation, the pager visibility hint and show/hide) all go through
 * lazyLoadIfVisible. That method checks two private flags together with the framework's hidden
 * state and visibility hint. Subscriptions gather in one CompositeDisposable until onDestroy, and
 * loading calls are passed on to a BaseActivity host.
 */
package com.prirerex.easycheck.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.classic.common.MultipleStatusView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every fragment: inflates the layout, runs initView once the view exists, and lazyLoad
 * once, the first time the fragment is shown (view created, not hidden, visible to the user).
 * Loading goes through the host screen's dialog.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set by the fragment in initView; a click on its empty or error view runs lazyLoad again.
     */
    public MultipleStatusView mLayoutStatusView;
    /**
     * Paging starts at page 1 with 10 rows per page; nothing in this class changes either value.
     */
    public int CURRENT_PAGE = 1;
    public int PAGE_CAPACITY = 10;

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Neither flag is ever reset here. After hasLoaded turns true, a recreated view or a later
     * show does not load again; only the retry click calls lazyLoad after that.
     */
    private boolean isViewPrepared;
    private boolean hasLoaded;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void lazyLoad();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set before the visibility check below, or that check would refuse the first
        // load. initView runs before the retry listener because it is where mLayoutStatusView gets
        // assigned.
        isViewPrepared = true;
        initView();
        if (mLayoutStatusView != null) {
            mLayoutStatusView.setOnRetryClickListener(v -> lazyLoad());
        }
        // Covers a visibility hint that arrived before the view existed. That earlier call was
        // refused because isViewPrepared was still false, so the load happens here instead.
        lazyLoadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoadIfVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            lazyLoadIfVisible();
        }
    }

    private void lazyLoadIfVisible() {
        // Example: a tab added hidden gets onViewCreated, but isHidden() is true, so nothing
        // loads. Its later onHiddenChanged(false) passes every test and loads. hasLoaded is set
        // before lazyLoad, so any nested trigger is refused.
        if (isViewPrepared && !hasLoaded && !isHidden() && getUserVisibleHint()) {
            hasLoaded = true;
            lazyLoad();
        }
    }

    /**
     * With a host that is not a BaseActivity, no dialog appears.
     */
    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    /**
     * Closes the loading dialog and ends the layout's refresh and load-more, if a layout is given.
     */
    public void dismissLoading(@Nullable SmartRefreshLayout refreshLayout) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Keeps a request's subscription until the fragment is destroyed.
     */
    public void addSubscribe(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        // A null layout means only the host's dialog is closed.
        dismissLoading(null);
        // Disposing cancels pending requests, so no RetrofitObserver callback runs on a destroyed
        // fragment. A disposed CompositeDisposable also disposes anything added to it later.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    public void setMLayoutStatusView(MultipleStatusView mLayoutStatusView) {
        this.mLayoutStatusView = mLayoutStatusView;
    }

    @NonNull
    public View requireView() {
        // Throws instead of returning null, for example before onCreateView or after the view has
        // been destroyed.
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    @NonNull
    public Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context");
        }
        return context;
    }

    @NonNull
    public FragmentActivity requireActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity");
        }
        return activity;
    }
}
