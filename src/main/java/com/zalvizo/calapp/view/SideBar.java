/*
 * Splits its height into 27 equal rows, draws each label centred in its row, and colours the one
 * at index choose as selected. A touch maps its y position to a row. The listener hears only when
 * the row changes, choose returns to -1 on lift or cancel, and every touch event redraws the view.
 */
package com.zalvizo.calapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvizo.calapp.R;

/**
 * Vertical index of the letters A-Z and "#". Touching or sliding over it reports the letter under
 * the finger.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), i == choose ? R.color.circle_color : R.color.darkgray));
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // Baseline for vertical centring: ascent is negative, so with cell 20, ascent -11 and
            // descent 3 the text sits at 20*i + 14.
            float y = cell * i + (cell - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
        } else {
            // Example: height 540 makes 20-px rows, and y 45 gives 45/540*27 = 2.25, so C. Below
            // the bottom the value is 27 or more and is skipped; just above the top it truncates
            // to 0, so A.
            int c = (int) (event.getY() / getHeight() * LETTERS.length);
            if (c != choose && c >= 0 && c < LETTERS.length) {
                choose = c;
                if (listener != null) {
                    listener.onTouchingLetterChanged(LETTERS[c]);
                }
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
