/*
 * Wraps a native face-detection library behind Java methods that return -8 when no library loaded
 * or a native call throws. A static block tries two library names and sets isSoLoaded if either
 * loads. detectFaces packs a search region and settings into an int buffer, runs native detection
 * under a class-wide lock, and copies back as many face rectangles as the caller allows.
 * fillQuality runs a native quality check and stores two resulting angles in a SharedPrefs object.
 * toGray converts ARGB bytes to gray bytes.
 */
package com.dravelin.facedetectv1small;

import android.graphics.Rect;

import com.dravelin.prefs.SharedPrefs;

public class FaceDetect {

	static {
		// isSoLoaded ends true if at least one of the two libraries loads; a failure to load
		// either one is swallowed.
		isSoLoaded = false;
		try {
			/* FaceDetect算法库优先加载 */
			System.loadLibrary("FaceDetect");
			isSoLoaded = true;

		} catch (Throwable e) {

		}

		try {
			System.loadLibrary("FaceGarraDor");
			isSoLoaded = true;

		} catch (Throwable e) {

		}

	}

	/**
	 * As detectFaces uses it: slots 0 to 7 carry settings and the search region on input, slot 0
	 * holds the face count on return, and face m occupies eight slots starting at 2 + 8*m, the
	 * first four being left, top, right, bottom.
	 */
	private int[] faceBuffer = new int[164];


	private native int jniInitFaceDetect();
	private native int jniFaceDetect(byte[] colorImage, int[] faceBuffer,
			int imageW, int imageH);


	private static native int jniGetFaceDetectSDKVersion(long[] sdkInfo);
	/**
	 * Returns -8 when no library loaded or the native call throws; otherwise it returns the native
	 * status.
	 */
	public static int getSdkVersion(long[] sdkInfo) {
		int result = -8;
		if (isSoLoaded) {
			try {
				result = jniGetFaceDetectSDKVersion(sdkInfo);
			} catch (Throwable e) {
				e.printStackTrace();
				result = -8;
			}
		}
		return result;
	}

	/*
	 * Init FaceDetect Algo
	 */
	public final int init() {
		if (!isSoLoaded) {
			return -8;
		}
		try {
			return jniInitFaceDetect();
		} catch (Throwable e) {
			return -8;
		}
	}

	public static final class FaceRect {
		public int left = 0;
		public int top = 0;
		public int right = 0;
		public int bottom = 0;
	}

	/*
	 * Detect Faces
	 */
	public final int detectFaces(int flag, byte[] colorImage, int imageW,
			int imageH, Rect faceRect, int faceFlag, int direction,
			FaceRect[] faceRects, int[] faceCount) {
		// lock is static, so detection calls on different instances also run one at a time.
		synchronized (lock) {
			faceBuffer[0] = 1; 
			faceBuffer[1] = 1;
			/* 设置人脸位置 */
			if (faceRect != null) {
				faceBuffer[2] = faceRect.left;
				faceBuffer[3] = faceRect.top;
				faceBuffer[4] = faceRect.right;
				faceBuffer[5] = faceRect.bottom;
			} else {
				faceBuffer[2] = 0;
				faceBuffer[3] = 0;
				faceBuffer[4] = 0;
				faceBuffer[5] = 0;
			}
			faceBuffer[6] = 40;
			faceBuffer[7] = direction;

			// faceCount is in/out: on entry faceCount[0] is the most rectangles the caller can
			// take, and it is reset to 0 so that a failed call reports no faces.
			int num = faceCount[0];
			faceCount[0] = 0;

			int status = 0;
			try {
				status = jniFaceDetect(colorImage, faceBuffer, imageW, imageH);
			} catch (Throwable e) {
				// A native throw returns -8, with faceCount[0] already 0.
				return -8;
			}
			if (status == 0) {
				/* 检测到的人脸个数 */
				if (faceBuffer[0] >= 0 && faceBuffer[0] <= num) {
					faceCount[0] = faceBuffer[0];

				}
				for (int m = 0; m < faceCount[0]; ++m) {
					// 左上右下
					faceRects[m].left = faceBuffer[2 + 8 * m];
					faceRects[m].top = faceBuffer[3 + 8 * m];
					faceRects[m].right = faceBuffer[4 + 8 * m];
					faceRects[m].bottom = faceBuffer[5 + 8 * m]; 
					// faceRects[0].right – faceRects[0].left 人脸宽
					// faceRects[0].bottom – faceRects[0].top 人脸高
				}
			}

			return status;
		}
	}



	private native int jniGetFaceQuality(byte[] bytes, byte[] bits, int imageW, int imageH, int[] faceArray, float[] values, byte[] extra);

	private int getFaceQuality(byte[] colorImage, int[] faceArray, float[] values, int imageW,int imageH) {
		if (!isSoLoaded) {
			return -8;
		} else {
			int status = -8;
			try {
				// If the native call throws, status stays at its initial -8.
				status = jniGetFaceQuality(colorImage, null, imageW, imageH, faceArray, values, null);
			} catch (Throwable e) {
			}

			return status;
		}
	}

	/**
	 * detectResult goes to the native quality call unchanged, and values[9] is set to 2.0 before
	 * the call. On status 0, values[0] becomes angleX and values[2] becomes angleY.
	 */
	public final int fillQuality(byte[] rgb565, int[] detectResult, SharedPrefs sharedPrefs, int imageW, int imageH) {

		if(!isSoLoaded) {
			return -8;
		}
		int status = -8;
		float[] values = new float[20];
		values[9] = 2.0F;
		status = this.getFaceQuality(rgb565, detectResult, values, imageW, imageH);
		// On a non-zero status, sharedPrefs is left unchanged.
		if(status== 0) {
			sharedPrefs.angleX = values[0];
			sharedPrefs.angleY = values[2];
		}
		return status;
	}

	public final int toGray(byte[] argb8888, byte[] gray, int imageW, int imageH) {
		if (!isSoLoaded) {
			return -8;
		} else {
			int status = -8;

			try {
				status = jniARGBtoGray(argb8888, gray, imageW, imageH);
			} catch (Throwable e) {
				status = -8;
			}

			return status;
		}
	}

	private native int jniARGBtoGray(byte[] argb8888, byte[] gray, int imageW, int imageH);

	private static Object lock = new Object();
	private static boolean isSoLoaded;
}
