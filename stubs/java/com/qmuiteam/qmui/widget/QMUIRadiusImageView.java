// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.QMUIRadiusImageView): the app uses it only as an
// ImageView (QMUI's default radius is 0, a plain rectangle).
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QMUIRadiusImageView extends ImageView {
    public QMUIRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
