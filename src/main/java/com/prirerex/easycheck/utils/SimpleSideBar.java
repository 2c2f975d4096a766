/*
 * The 26 letters are drawn in equal horizontal bands down the view, and touch positions are turned
 * into band indexes. touchedIndex links the two: onTouchEvent sets it and invalidates, and onDraw
 * paints that letter in the highlight colour. A listener is optional and can be set or replaced at
 * any time.
 */
package com.prirerex.easycheck.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z letter strip. A touch down or move reports the upper-case letter under the finger
 * to the listener, once per change of letter; lifting the finger clears the highlight.
 */
public class SimpleSideBar extends View {

    /**
     * Declared in Java so that callers may override it with either a nullable or a non-null
     * parameter.
     */
    public interface OnLetterTouchedChangeListener {
        void onTouchedLetterChange(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchedChangeListener listener;
    /**
     * Holds -1 while no finger is down, otherwise an index from 0 to 25 into LETTERS.
     */
    private int touchedIndex = -1;

    public SimpleSideBar(Context context) {
        this(context, null);
    }

    public SimpleSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12sp converted to pixels, so it follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnLetterTouchedChangeListener(OnLetterTouchedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A narrow strip when wrap_content: twice the text size plus padding.
        int wanted = (int) (paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        // The width is wanted unless the parent's spec fixes or caps it. The height is whatever
        // size the parent offers under an exact or at-most spec.
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal band; in a 520 px view every band is 20 px high.
        float cell = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            // ascent is negative, so subtracting half of ascent+descent moves the baseline below
            // the band's centre and centres the glyphs. For band 1 of 20 px, the centre is at 30.
            float baseline = cell * i + cell / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Before layout the height is 0 and the division below would not yield a band, so
                // the touch is consumed without reporting.
                if (getHeight() <= 0) {
                    return true;
                }
                // Scales y to a band: y 95 in a 520 px view gives 95/520*26 = 4.75, which
                // truncates to index 4, letter E.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // A drag that leaves the view above or below gives an out-of-range index, so it is
                // clamped to A or Z.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchedLetterChange(LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 does not call the listener, so touching the same letter again
                // reports it afresh.
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
