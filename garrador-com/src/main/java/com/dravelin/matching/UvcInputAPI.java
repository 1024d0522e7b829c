/*
 * Declares static native entry points for UVC camera capture, YUV and RGB conversion, and an
 * FFmpeg command. Each is synchronized on the class, so only one of them runs at a time. A static
 * block tries to load the ffmpeg library and records the outcome in isFFmpegLoaded. pictureToVideo
 * builds an FFmpeg command line and passes it to the native FFmpeg call. That command turns
 * numbered JPEG frames into a video.
 */
package com.dravelin.matching;

import android.content.Context;

public class UvcInputAPI {
	public static boolean isSoLoaded = true;
	public static boolean isFFmpegLoaded = false;

	public native static synchronized int UVCInit(Context context,
			String devicePath);

	public native static synchronized int UVCStop();

	public native static synchronized int UVCRun();

	public native static synchronized int UVCCmd();

	public native static synchronized int UVCGetFrame(byte[] imageData);

	public native static synchronized int RGB565toGray(byte[] rgb565,
			byte[] gray, int height, int width);

	public native static synchronized int UVCYuvtoRgb(int mode, int height,
			byte[] yuv, byte[] rgb);
	
	public native static synchronized int UVCYuvtoBGR(int mode, int height,
			byte[] yuv, byte[] bgr);

	public native static synchronized int UVCYuvFlip(int mode, int height,
			byte[] yuv);

	public native static synchronized int UVCYuvSPMirror(int w , int h, byte[] mirror, int nCes, int flag);

	public native static synchronized int FFmpeg(String mCommand, int size);

	static {

		try {
			System.loadLibrary("ffmpeg");
			isFFmpegLoaded = true;
		} catch (Throwable e) {
			isFFmpegLoaded = false;
			System.out.println("No libffmpeg.so found, ignored...");
		}
	}

	public static void pictureToVideo(String libPath, String saveFolderPath,
			String videoFilePath) {
		// The input pattern expects four-digit zero-padded frame names such as 0001.jpg in
		// saveFolderPath. The output is 320x240 at 15 frames per second, 600000 bit/s, MPEG-4.
		String mCommand = libPath + "/libffmpeg.so -i " + saveFolderPath
				+ "/%04d.jpg -s 320x240 -r 15 -b 600000 -vcodec mpeg4 "
				+ videoFilePath;
		UvcInputAPI.FFmpeg(mCommand, 12);
	}
}
