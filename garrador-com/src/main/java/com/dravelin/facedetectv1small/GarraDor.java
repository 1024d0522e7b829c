/*
 * Drives a native liveness worker from one background thread that repeatedly calls it with the
 * Idle movement. start creates and starts that thread at most once. stop adjusts the single-permit
 * semaphore that the thread waits on. Whenever a native call returns in under 10 ms, the thread
 * takes a permit before looping. So it either continues at once or blocks until a permit is
 * released.
 */
package com.dravelin.facedetectv1small;

import java.util.concurrent.Semaphore;

public class GarraDor {
	
	/**
	 * Starts with one permit, so the first short iteration passes without waiting and later short
	 * ones block until stop releases a permit.
	 */
	private static final Semaphore semp = new Semaphore(1);
	
	private static GarraDorThread detectThread;

	static {
		try {
			/* FaceLiveDetect算法库优先加载 */
			System.loadLibrary("FaceDetect");
		} catch (Throwable e) {

		}

		try {
			System.loadLibrary("FaceGarraDor");
		} catch (Throwable e) {
		}

		String[] movementPrompts = {"请凝视屏幕", "请摇头", "请点头", "请向左转", "请向右转", "3D检测", "空闲", "张嘴", "上下动手机", "眨眼"};
		String[] resultPrompts = {"无错误", "活体", "非活体", "无人脸", "多张人脸", "请靠近", "请远离", "检测错误", "活体错误", "动作异常", "肤色异常", "3D结构异常", "连续性异常"};
	}

	public enum Movement {
		KeepStill,
		ShakeHead,
		NodHead,
		LeftShakeHead,
		RightShakeHead,
		Movement3D,
		Idle,
		OpenMouth,
		MovePhone,
		BlinkEye

	}
	
	public enum DetectResult {

		NoError, // 无错误
		IsLive, // 活体
		NotLive, // 非活体
		NoFace, // 无人脸
		NotSingleFace, // 多张人脸
		MoveCloser, // 人脸太小
		MoveFarther, // 人脸太大
		FaceDetectError, //  人脸检测错误
		GarraDorError,// 活体检测错误
		BadMovementType, //动作异常
		BadColor, //肤色异常
		Bad3DStructure, //3D结构异常
		BadContinuity //连续性异常
	}

	private static native int jniLive3DDetectWorking(int movementType);
	
	public static int start() {
		// After the first call, later calls return 0 without creating another thread.
		if(detectThread == null) {
			detectThread = new GarraDorThread();
			detectThread.setRunning(true);
			detectThread.start();
		}	
		return 0;
	}

	public static int stop() {
		// drainPermits removes all available permits. If there were none, one is released and the
		// waiting thread can go on. If one was pending, it is drained and not replaced, which
		// leaves zero permits.
		if(semp.drainPermits()==0) {
			semp.release();
		}
		return 0;
	}

	public static int check3DMovement(Movement movement) {
		int status = -8;
		try {
			// The enum's ordinal is sent as the native movement code, so the declared order of
			// Movement must not change.
			status = jniLive3DDetectWorking(movement.ordinal());
		} catch (Throwable e) {
			status = -8;
			e.printStackTrace();
		}
		return status;
	}

	public static final class GarraDorThread extends Thread {
		private boolean running = true;
		
		public final void setRunning(boolean running) {
			this.running = running;
		}

		public final void run() {
			while (running) {
				Movement nextMovement = Movement.Idle;
				long startTime = System.currentTimeMillis();
				check3DMovement(nextMovement);
				long endTime = System.currentTimeMillis();
				long timeUsage = endTime - startTime;
				// Only calls faster than 10 ms make the loop wait; slower ones go straight into
				// the next call. An interrupt while waiting is ignored and the loop continues.
				if(timeUsage < 10) {
					try {
						semp.acquire();
					} catch (InterruptedException ignored) {
						
					}
				}
			}
			
		}
	}
	
	public static final class EmptyHolder {

		
	}
}
