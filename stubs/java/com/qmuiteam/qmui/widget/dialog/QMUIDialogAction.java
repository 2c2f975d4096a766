// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.dialog.QMUIDialogAction): one button of a
// QMUIDialog; a click reports the dialog and the action's index to its listener.
package com.qmuiteam.qmui.widget.dialog;

import android.graphics.Color;
import android.widget.Button;

public class QMUIDialogAction {
    public static final int ACTION_PROP_POSITIVE = 0;
    public static final int ACTION_PROP_NEUTRAL = 1;
    public static final int ACTION_PROP_NEGATIVE = 2;

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    private final int iconRes;
    private final CharSequence text;
    private final int prop;
    private final ActionListener listener;

    QMUIDialogAction(int iconRes, CharSequence text, int prop, ActionListener listener) {
        this.iconRes = iconRes;
        this.text = text;
        this.prop = prop;
        this.listener = listener;
    }

    Button build(final QMUIDialog dialog, final int index) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // QMUI takes these colours from its dialog theme attributes; this stub fixes red for a
        // negative action and blue for the others.
        button.setTextColor(prop == ACTION_PROP_NEGATIVE ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, index);
            }
        });
        return button;
    }
}
