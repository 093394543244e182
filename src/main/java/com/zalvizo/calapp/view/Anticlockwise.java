package com.zalvizo.calapp.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * Countdown clock: shows the remaining time in the given format, ticking once a second, and calls
 * the listener once it reaches zero.
 */
public class Anticlockwise extends Chronometer {
    private long initTime;
    private long remaining;
    private String timeFormat = "mm:ss";
    private OnTimeCompleteListener onTimeCompleteListener;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            showTime();
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
            } else if (onTimeCompleteListener != null) {
                onTimeCompleteListener.onTimeComplete();
            }
        }
    };

    public Anticlockwise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A pattern of HH, mm and ss such as "HH:mm:ss" or "mm:ss". Without HH the minutes are not
     * cut at 60, so 99 minutes show as "99:00".
     */
    public void setTimeFormat(String pattern) {
        timeFormat = pattern;
    }

    public void initTime(long seconds) {
        initTime = seconds;
        remaining = seconds;
        showTime();
    }

    /**
     * Counts down again from the time given to initTime.
     */
    public void reStart() {
        handler.removeCallbacks(tick);
        remaining = initTime;
        showTime();
        if (remaining > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        onTimeCompleteListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }

    private void showTime() {
        long minutes = remaining / 60;
        String text = timeFormat;
        if (text.contains("HH")) {
            text = text.replace("HH", String.format("%02d", remaining / 3600));
            minutes %= 60;
        }
        setText(text.replace("mm", String.format("%02d", minutes))
                .replace("ss", String.format("%02d", remaining % 60)));
    }

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }
}
