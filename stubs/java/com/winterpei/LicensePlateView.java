// Stand-in for com.winterpei.LicensePlateView: plate entry in 7 boxes (8 after showLastView, for
// new-energy plates). Its own key grid, shown in the container given to setKeyboardContainerLayout,
// offers the province abbreviations for the first character and then the letters (no I or O) and
// digits, with 删除 (delete) and 完成 (hide). It takes no clicks itself: a tap on the boxes goes to
// the layout around it.
package com.winterpei;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LicensePlateView extends LinearLayout {
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    private static final String CHARS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int KEYS_PER_ROW = 10;

    public interface InputListener {
        void inputComplete(String content);

        void deleteContent();
    }

    private final TextView[] boxes = new TextView[8];
    private final StringBuilder content = new StringBuilder();
    private InputListener listener;
    private RelativeLayout container;
    private LinearLayout keyboard;

    public LicensePlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < boxes.length; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(dp(1), Color.GRAY);
            boxes[i] = new TextView(context);
            boxes[i].setBackground(border);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextColor(Color.BLACK);
            boxes[i].setTextSize(18);
            boxes[i].setPadding(0, dp(8), 0, dp(8));
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(dp(2), 0, dp(2), 0);
            addView(boxes[i], params);
        }
        boxes[7].setVisibility(GONE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    public void showLastView() {
        boxes[7].setVisibility(VISIBLE);
    }

    public void hideLastView() {
        boxes[7].setVisibility(GONE);
        if (content.length() > 7) {
            content.setLength(7);
            refresh();
        }
    }

    public void setKeyboardContainerLayout(RelativeLayout container) {
        this.container = container;
        showKeyboard();
    }

    public String getEditContent() {
        return content.toString();
    }

    private int maxLength() {
        return boxes[7].getVisibility() == VISIBLE ? 8 : 7;
    }

    private void showKeyboard() {
        if (container == null) {
            return;
        }
        if (keyboard == null) {
            keyboard = new LinearLayout(getContext());
            keyboard.setOrientation(VERTICAL);
            keyboard.setBackgroundColor(Color.LTGRAY);
        }
        if (keyboard.getParent() != container) {
            if (keyboard.getParent() != null) {
                ((ViewGroup) keyboard.getParent()).removeView(keyboard);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(keyboard, params);
        }
        container.setVisibility(VISIBLE);
        keyboard.setVisibility(VISIBLE);
        fillKeys();
    }

    /** Province keys while the plate is empty, letter and digit keys after that. */
    private void fillKeys() {
        keyboard.removeAllViews();
        String keys = content.length() == 0 ? PROVINCES : CHARS;
        LinearLayout row = null;
        for (int i = 0; i < keys.length(); i++) {
            if (i % KEYS_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                keyboard.addView(row);
            }
            String key = keys.substring(i, i + 1);
            addKey(row, key, Color.WHITE, v -> type(key));
        }
        addKey(row, "删除", Color.rgb(0xB0, 0xBE, 0xC5), v -> delete());
        addKey(row, "完成", Color.rgb(0x90, 0xCA, 0xF9), v -> keyboard.setVisibility(GONE));
    }

    private void addKey(LinearLayout row, String text, int color, OnClickListener click) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setTextColor(Color.BLACK);
        key.setTextSize(16);
        key.setGravity(Gravity.CENTER);
        key.setBackgroundColor(color);
        key.setPadding(0, dp(12), 0, dp(12));
        key.setOnClickListener(click);
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(2, 2, 2, 2);
        row.addView(key, params);
    }

    private void type(String key) {
        if (content.length() >= maxLength()) {
            return;
        }
        content.append(key);
        refresh();
        if (content.length() == maxLength() && listener != null) {
            listener.inputComplete(content.toString());
        }
    }

    private void delete() {
        if (content.length() == 0) {
            return;
        }
        content.setLength(content.length() - 1);
        refresh();
        if (listener != null) {
            listener.deleteContent();
        }
    }

    private void refresh() {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < content.length() ? content.substring(i, i + 1) : "");
        }
        // The keys change between provinces and letters only when the first character comes or goes.
        if (keyboard != null && keyboard.getVisibility() == VISIBLE && content.length() <= 1) {
            fillKeys();
        }
    }
}
