package com.prirerex.easycheck.base;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ProgressBar;

import com.classic.common.MultipleStatusView;
import com.hwangjr.rxbus.RxBus;
import com.prirerex.easycheck.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen: sets the layout, finds the top bar, then runs initView, initData and
 * start. It registers the screen on RxBus and in AppManager, holds the screen's requests so they
 * end with it, and shows the loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public QMUITopBar mTopBar;
    /**
     * Set by the screen in initView; a click on its empty or error view runs start() again.
     */
    public MultipleStatusView mLayoutStatusView;
    /**
     * Paging state for list screens: the first page is 1, and a page holds 10 items.
     */
    public int CURRENT_PAGE = 1;
    public int PAGE_CAPACITY = 10;

    /**
     * Final and never replaced. Once it is disposed in onDestroy, anything added later is disposed
     * at once.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.INSTANCE.addActivity(this);
        // Registered before initView and start so the screen gets events from its first step. It
        // is unregistered in onDestroy.
        RxBus.get().register(this);
        setContentView(layoutId());
        // Null when the layout has no view with id topbar.
        mTopBar = findViewById(R.id.topbar);
        initView();
        // The retry listener needs the status view that initView sets, so it is attached
        // afterwards.
        if (mLayoutStatusView != null) {
            mLayoutStatusView.setOnRetryClickListener(v -> start());
        }
        initData();
        // start() also runs on every retry click, so it must be able to run more than once.
        start();
    }

    public abstract int layoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void start();

    public void setStatusBar() {
        // setStatusBarColor exists only from API 21. Older versions keep the theme's bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Shows a modal loading dialog over the screen; the status view is left as it is. Showing it
     * again while it is up does nothing.
     */
    public void showLoading() {
        // No dialog is built or shown for a screen whose window is going away.
        if (isFinishing()) {
            return;
        }
        // Built once and reused for every later call.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(new ProgressBar(this));
            // Back still cancels it; only taps outside are ignored.
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never built or is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Closes the loading dialog and ends the layout's refresh and load-more, if a layout is given.
     */
    public void dismissLoading(@Nullable SmartRefreshLayout refreshLayout) {
        dismissLoading();
        if (refreshLayout != null) {
            // Both are ended, because the reply may answer either a pull-to-refresh or a
            // load-more.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Keeps a request's subscription until the screen is destroyed.
     */
    public void addSubscribe(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Dismissed while the window still exists; otherwise the dialog outlives its window.
        dismissLoading();
        // Pending replies are dropped here, so no callback reaches the destroyed views.
        mCompositeDisposable.dispose();
        RxBus.get().unregister(this);
        AppManager.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    public QMUITopBar getMTopBar() {
        return mTopBar;
    }

    public void setMLayoutStatusView(MultipleStatusView mLayoutStatusView) {
        this.mLayoutStatusView = mLayoutStatusView;
    }

    public int getCURRENT_PAGE() {
        return CURRENT_PAGE;
    }

    public int getPAGE_CAPACITY() {
        return PAGE_CAPACITY;
    }
}
