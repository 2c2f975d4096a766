// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): wraps one
// content child. A drag of at least 80dp down while no visible view of the content can scroll up
// starts a refresh; one up while none can scroll down starts a load-more. Each stays running until
// finishRefresh / finishLoadMore; after finishLoadMoreWithNoMoreData no load-more starts until the
// next refresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int drag;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (80 * getResources().getDisplayMetrics().density);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    /** Watches every touch before the content does; once a pull starts, the content gets a cancel. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean wasPulling = drag != 0;
        track(event);
        if (!wasPulling && drag == 0) {
            return super.dispatchTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        if (!wasPulling) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    private void track(MotionEvent event) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                drag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // In this stub a load-more starts only from a pull, while SmartRefreshLayout by
                // default also starts one when the content is scrolled to its end.
                if (drag == 0 && !refreshing && !loading) {
                    if (dy > touchSlop && refreshListener != null && !canScroll(content, -1)) {
                        drag = 1;
                    } else if (dy < -touchSlop && loadMoreListener != null && !noMoreData && !canScroll(content, 1)) {
                        drag = -1;
                    }
                }
                if (drag != 0 && content != null) {
                    content.setTranslationY(dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drag == 1 && dy >= triggerDistance) {
                    refreshing = true;
                    noMoreData = false;
                    refreshListener.onRefresh(this);
                } else if (drag == -1 && -dy >= triggerDistance) {
                    loading = true;
                    loadMoreListener.onLoadMore(this);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                drag = 0;
                if (content != null) {
                    content.setTranslationY(0);
                }
                break;
        }
    }

    /** Whether the view, or a visible view inside it, can still scroll in the direction (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
