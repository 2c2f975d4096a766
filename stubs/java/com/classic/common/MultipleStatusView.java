// Stand-in for com.classic.common.MultipleStatusView: wraps one content child and shows, instead of
// it, a plain text for loading, empty and error; a click on the empty or error text calls the
// retry listener.
package com.classic.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MultipleStatusView extends FrameLayout {
    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 3;

    private View content;
    private TextView statusView;
    private int viewStatus = STATUS_CONTENT;
    private OnClickListener retryListener;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildCount() > 0 ? getChildAt(0) : null;
    }

    public void showContent() {
        show(STATUS_CONTENT, null);
    }

    public void showLoading() {
        show(STATUS_LOADING, "加载中…");
    }

    public void showEmpty() {
        show(STATUS_EMPTY, "暂无数据");
    }

    public void showError() {
        show(STATUS_ERROR, "加载失败，点击重试");
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }

    /**
     * The library inflates a separate loading, empty or error layout, which XML attributes can
     * replace; this stub reuses one gray TextView with fixed text.
     */
    private void show(int status, String text) {
        viewStatus = status;
        if (statusView == null) {
            statusView = new TextView(getContext());
            statusView.setGravity(Gravity.CENTER);
            statusView.setTextColor(Color.GRAY);
            statusView.setTextSize(15);
            statusView.setOnClickListener(v -> {
                if (retryListener != null && (viewStatus == STATUS_EMPTY || viewStatus == STATUS_ERROR)) {
                    retryListener.onClick(v);
                }
            });
            addView(statusView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        statusView.setText(text);
        statusView.setVisibility(text == null ? GONE : VISIBLE);
        if (content != null) {
            content.setVisibility(text == null ? VISIBLE : GONE);
        }
    }
}
