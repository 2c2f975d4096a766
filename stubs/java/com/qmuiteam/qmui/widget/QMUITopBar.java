// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.QMUITopBar): a title bar, its title centred
// between the buttons added on the left and the right; built in code.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QMUITopBar extends LinearLayout {
    private final LinearLayout left;
    private final LinearLayout right;
    private final TextView title;
    private final int textColor;

    public QMUITopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setMinimumHeight(dp(48));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // Light text on a dark bar colour, dark text otherwise.
        int bg = getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : Color.WHITE;
        // QMUI takes the title colour from its topbar theme attributes; this stub picks it from
        // the background's luminance, e.g. pure blue gives 255*114 = 29070, below 150000, so white
        // text.
        boolean dark = Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114 < 150000;
        textColor = dark ? Color.WHITE : Color.BLACK;
        left = new LinearLayout(context);
        right = new LinearLayout(context);
        title = new TextView(context);
        title.setTextColor(textColor);
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        addView(left, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(title, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(right, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public TextView setTitle(String text) {
        title.setText(text);
        return title;
    }

    /** A "返回" button on the left; the caller sets what a click does. */
    public View addLeftBackImageButton() {
        // QMUI adds an image button with its back-arrow icon here; this stub adds a text view
        // reading 返回 instead.
        TextView back = new TextView(getContext());
        back.setText("返回");
        back.setTextColor(textColor);
        back.setTextSize(15);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(dp(12), 0, dp(12), 0);
        back.setClickable(true);
        left.addView(back, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return back;
    }

    public Button addRightTextButton(String text, int id) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(12), 0, dp(12), 0);
        right.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    public View addRightImageButton(int drawableRes, int id) {
        ImageButton button = new ImageButton(getContext());
        button.setId(id);
        button.setImageResource(drawableRes);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        right.addView(button, new LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }
}
