// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet): a dialog at the bottom
// of the screen with a grid of items (icon over text); an item's view carries its addItem tag.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QMUIBottomSheet extends Dialog {

    QMUIBottomSheet(Context context) {
        super(context);
    }

    public static class BottomGridSheetBuilder {
        public static final int FIRST_LINE = 0;

        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView);
        }

        private final Context context;
        private final LinearLayout firstLine;
        private final LinearLayout secondLine;
        private OnSheetItemClickListener listener;
        private QMUIBottomSheet sheet;

        public BottomGridSheetBuilder(Context context) {
            this.context = context;
            firstLine = new LinearLayout(context);
            secondLine = new LinearLayout(context);
        }

        /** style FIRST_LINE puts the item in the first row, anything else in the second. */
        public BottomGridSheetBuilder addItem(int imageRes, CharSequence text, Object tag, int style) {
            TextView item = new TextView(context);
            item.setText(text);
            item.setTag(tag);
            item.setTextColor(Color.DKGRAY);
            item.setGravity(Gravity.CENTER);
            item.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(sheet, v);
                }
            });
            (style == FIRST_LINE ? firstLine : secondLine)
                    .addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public QMUIBottomSheet build() {
            sheet = new QMUIBottomSheet(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.addView(firstLine);
            if (secondLine.getChildCount() > 0) {
                root.addView(secondLine);
            }
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sheet.setContentView(root);
            Window window = sheet.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return sheet;
        }
    }
}
