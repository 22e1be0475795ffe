/*
 * Drives a countdown shown on a TextView, which cannot be clicked while the countdown runs.
 */
package cn.obvevio.www.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class mCountDownTimer extends CountDownTimer {

	private TextView textview;

	public mCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * Fixes the countdown at 60000 ms with 1000 ms ticks.
	 */
	public mCountDownTimer(TextView textview) {
		this(60000, 1000);
		this.textview = textview;
	}

	@Override
	public void onFinish() {
		textview.setText("重发");
		textview.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textview.setClickable(false);
		// Integer division floors the value, so 59400 ms shows as 59.
		textview.setText("重发(" + millisUntilFinished / 1000 + "秒)");
	}

}
