/*
 * Shows a non-cancelable dialog that counts down 3, 2, 1 with one image per second, then dismisses
 * itself and calls countDownDialogInterface. show() resets the count and starts a Handler chain:
 * each STATE_START message shows the next image from countArray and schedules another one 1000 ms
 * later, and after the third image it schedules STATE_STOP, which calls dismisss(). Timeline from
 * show: 200 ms image 3, 1200 ms image 2, 2200 ms image 1, 3200 ms the count reaches 3, 3400 ms
 * dismiss and setResult. release() cancels this chain.
 */
package com.garrador.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garrador.utils.FileUtils;

public class CountDownDialog {//计时

	private AlertDialog dialog = null;
	private Context mContext;
	private View view = null;
	private ImageView img_wait = null;
	private ImageView img_count = null;
	private Animation animation = null;
	private static final int STATE_START = 1;
	private static final int STATE_STOP = 2;
	private int mCount = 0;
	/**
	 * Drawable ids in display order: index 0 holds the 3 image and index 2 holds the 1 image.
	 */
	private int[] countArray = new int[3];

	public interface CountDownDialogInterface {
		void setResult();
	}

	public CountDownDialogInterface countDownDialogInterface = null;

	public CountDownDialog(Context context) {
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				FileUtils.getResIdByTypeAndName("layout",
						"htjc_countdown_dialog"), null);
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		img_count = (ImageView) view.findViewById(FileUtils
				.getResIdByTypeAndName("id", "img_count"));
		animation = AnimationUtils.loadAnimation(context, FileUtils
				.getResIdByTypeAndName("drawable", "htjc_waiting_anim"));//加载等待动画
		countArray[0] = FileUtils.getResIdByTypeAndName("drawable",
				"htjc_img_count_3");
		countArray[1] = FileUtils.getResIdByTypeAndName("drawable",
				"htjc_img_count_2");
		countArray[2] = FileUtils.getResIdByTypeAndName("drawable",
				"htjc_img_count_1");
	}

	public void show() {
		isCallable = true;
		mCount = 0;
		dialog.show();
		dialog.setContentView(view);//设置显示UI
		mHandler.sendEmptyMessageDelayed(STATE_START, 200);//延迟
	}

	/**
	 * Clearing isCallable and removing the queued messages stops the countdown and its dismiss.
	 * dialog is set to null only if it was showing.
	 */
	public void release() {
		isCallable = false;
		mHandler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * setResult is called even when dialog is null.
	 */
	public void dismisss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (countDownDialogInterface != null) {
			countDownDialogInterface.setResult();
		}
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	/**
	 * Bound to the looper of the thread that builds this object. show() resets mCount, so each
	 * show counts 3, 2, 1 again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_START:
				// mCount runs 0 to 2 for the three images; the fourth START only schedules STOP,
				// so countArray is never indexed past 2.
				if (mCount < 3) {
					mHandler.sendEmptyMessageDelayed(STATE_START, 1000);//发送一个消息，1秒后
					img_count.setImageDrawable(mContext.getResources()
							.getDrawable(countArray[mCount]));
					mCount++;
				} else {
					if (isCallable) {
						mHandler.sendEmptyMessageDelayed(STATE_STOP, 200);
					}
				}
				break;
			case STATE_STOP:
				dismisss();
				break;
			}
		}

	};

	/**
	 * Set by show and cleared by release; checked only before STATE_STOP is scheduled.
	 */
	boolean isCallable;
}
