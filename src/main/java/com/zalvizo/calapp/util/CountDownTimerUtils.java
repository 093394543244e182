/*
 * Counts down on a bound Button, disabling it and showing the seconds left on each tick, then
 * re-enabling it at the end. Call setButton before start, since both callbacks use the button
 * without a null check.
 */
package com.zalvizo.calapp.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.zalvizo.calapp.R;

public class CountDownTimerUtils extends CountDownTimer {

    private Button button;

    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    // 计时过程，显示
    @Override
    public void onTick(long millisUntilFinished) {

        button.setClickable(false);
        // Integer division truncates, so 59500 ms left shows as 59 S.
        button.setText(millisUntilFinished / 1000 + " S");
        button.setBackgroundResource(R.color.darkgray);
    }


    // 计时完毕，显示
    @Override
    public void onFinish() {

        button.setText("获取验证码");
        button.setClickable(true);
        button.setBackgroundResource(R.color.circle_color);
    }

    public void setButton(Button button) {
        this.button = button;
    }
}
