// Stand-in for com.dede.vin_component.keyboard.VinKeyboard: a key grid of the VIN characters with
// 删除 (delete) and 完成 (hide), laid over the bottom of the activity. It shows while the field is
// focused or clicked and types into it; the system keyboard stays hidden for the field.
package com.dede.vin_component.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dede.vin_component.view.VinEditText;

public class VinKeyboard {
    private static final String[] ROWS = {"1234567890", "ABCDEFGHJK", "LMNPRSTUVW", "XYZ"};

    private final VinEditText editText;
    private final LinearLayout board;

    public VinKeyboard(Activity activity, VinEditText editText) {
        this.editText = editText;
        editText.setShowSoftInputOnFocus(false);
        board = new LinearLayout(activity);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setBackgroundColor(Color.LTGRAY);
        board.setVisibility(View.GONE);
        for (String keys : ROWS) {
            LinearLayout row = new LinearLayout(activity);
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.substring(i, i + 1);
                addKey(row, key, Color.WHITE, v -> type(key));
            }
            board.addView(row);
        }
        LinearLayout last = (LinearLayout) board.getChildAt(ROWS.length - 1);
        addKey(last, "删除", Color.rgb(0xB0, 0xBE, 0xC5), v -> delete());
        addKey(last, "完成", Color.rgb(0x90, 0xCA, 0xF9), v -> show(false));
        FrameLayout root = activity.findViewById(android.R.id.content);
        root.addView(board, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        editText.setOnFocusChangeListener((v, hasFocus) -> show(hasFocus));
        editText.setOnClickListener(v -> show(true));
    }

    private static void addKey(LinearLayout row, String text, int color, View.OnClickListener listener) {
        Context context = row.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView key = new TextView(context);
        key.setText(text);
        key.setTextColor(Color.BLACK);
        key.setTextSize(16);
        key.setGravity(Gravity.CENTER);
        key.setBackgroundColor(color);
        key.setPadding(0, pad, 0, pad);
        key.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(2, 2, 2, 2);
        row.addView(key, params);
    }

    private void show(boolean visible) {
        board.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** The selected range, or the end of the text when the field has no cursor yet. */
    private int[] selection() {
        int a = editText.getSelectionStart();
        int b = editText.getSelectionEnd();
        if (a < 0 || b < 0) {
            a = b = editText.length();
        }
        return new int[]{Math.min(a, b), Math.max(a, b)};
    }

    private void type(String key) {
        int[] sel = selection();
        editText.getText().replace(sel[0], sel[1], key);
    }

    private void delete() {
        int[] sel = selection();
        Editable text = editText.getText();
        if (sel[0] != sel[1]) {
            text.delete(sel[0], sel[1]);
        } else if (sel[0] > 0) {
            text.delete(sel[0] - 1, sel[0]);
        }
    }
}
