/*
 * On API 19 and above, makes the activity's status bar translucent. When both views are given, it
 * also sizes a spacer view to the status bar height and sets the title layout's background from a
 * color resource.
 */
package com.garrador.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garrador.utils.FileUtils;

@SuppressLint("InlinedApi")
public class MyActionBar {

	private Activity mActivity;

	public MyActionBar(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 设置状态栏的颜色
	 * 
	 * @param immer
	 * @param layout
	 */
	public void setImmerseLayout(View immer, RelativeLayout layout) {

		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			Window window = mActivity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (layout != null && immer != null) {
				// 沉浸式颜色
				immer.setVisibility(View.VISIBLE);
				// If the status_bar_height dimen is missing, -1 is assigned here, the value
				// LayoutParams uses for MATCH_PARENT.
				int statusBarHeight = getHeightTop();
				immer.getLayoutParams().height = statusBarHeight;
				layout.setBackgroundResource(FileUtils.getResIdByTypeAndName("color", "htjc_title_bg"));

			}
		}

	}

	/**
	 * Reads the platform's status_bar_height dimension in pixels and returns -1 when the resource
	 * id is not found.
	 */
	private int getHeightTop() {
		int heightTop = -1;
		int resourceId = mActivity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			heightTop = mActivity.getResources().getDimensionPixelOffset(
					resourceId);
		}

		return heightTop;
	}

}
