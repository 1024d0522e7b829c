/*
 * Computes the on-screen rectangle where a face should sit, laid out for a 480-pixel-wide screen.
 * The constructor reads the screen width to get a scale factor. When the device reports neither a
 * menu key nor a back key, it also reads the system navigation bar height. It then builds a
 * rectangle in device pixels. getGuideRect lazily builds and caches a second rectangle kept in
 * 480-wide units.
 */
package com.dravelin.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dravelin.facedetectv1small.FaceDetect;

public class FaceGuide {
	private static final String TAG = FaceGuide.class.getSimpleName();

	private int widthPixels;
	private float xRatio;
	private FaceDetect.FaceRect baseRect;
	private FaceDetect.FaceRect guideRect;
	private int navigationBarHeight;

	public FaceGuide(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		this.widthPixels = metrics.widthPixels;
		// xRatio maps 480-wide layout units to device pixels; e.g. a 1080 px wide screen gives
		// 2.25, so a left edge of 51 becomes 114.
		this.xRatio = ((float) this.widthPixels) / 480.0F;
		Log.d(TAG, "widthPixels = " + this.widthPixels + " , xRatio = "
				+ this.xRatio);
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		// A navigation bar is inferred only when neither hardware key is reported; otherwise
		// navigationBarHeight keeps its default of 0 and no bottom offset is applied.
		boolean hasNavigationBar = !hasMenuKey && !hasBackKey;
		Log.d(TAG, "initRect() , hasNavigationBar = " + hasNavigationBar);
		if (hasNavigationBar) {
			Resources res = context.getResources();
			int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
			int height = res.getDimensionPixelSize(resourceId);
			Log.d(TAG, "getNavigationBarHeight , height = " + height);
			this.navigationBarHeight = height;
		}
		Log.d(TAG, "navigationBarHeight = " + this.navigationBarHeight);

		// guide rect laid out for a 480 px wide screen, scaled to the actual width
		this.baseRect = new FaceDetect.FaceRect();
		this.baseRect.left = ((int) (this.xRatio * 51.0F));
		this.baseRect.top = ((int) (this.xRatio * 85.0F));
		this.baseRect.right = ((int) (this.xRatio * 424.0F));
		// The bottom edge is raised by four sevenths of the bar height; e.g. with ratio 2.25 and a
		// 126 px bar, 1109 - 504/7 = 1109 - 72 = 1037.
		this.baseRect.bottom = ((int) (this.xRatio * 493.0F) - ((this.navigationBarHeight << 2) / 7));
	}

	public final FaceDetect.FaceRect getGuideRect() {
		// Built only on the first call; later calls return the same instance, so a caller that
		// edits its fields changes it for every later caller.
		if (this.guideRect == null) {
			int bottom;
			this.guideRect = new FaceDetect.FaceRect();
			this.guideRect.left = 51;
			this.guideRect.top = 85;
			this.guideRect.right = 424;

			// The same four-sevenths bar offset is divided back by xRatio into 480-wide units;
			// e.g. 72 / 2.25 = 32, giving a bottom of 493 - 32 = 461.
			bottom = (int) ((this.navigationBarHeight << 2) / 7 / this.xRatio);
			Log.d(TAG, "getGuidRect" + ",bottom = " + bottom);
			this.guideRect.bottom = (493 - bottom);
		}
		return this.guideRect;
	}
}
