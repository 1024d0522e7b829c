/*
 * Runs face detection and liveness checking on camera frames through FaceGarraDor, overlapping the
 * two across consecutive frames. init sizes two frame buffers, initializes the native library and
 * channel 0, and sets the methods. processFrame then fills the buffers in turn and starts a task-1
 * thread on the new frame and a task-2 thread on the previous frame. Results written by those
 * threads reach the caller on the next processFrame call, and frames that arrive while processing
 * is true are skipped.
 */
package com.dravelin.a.detect;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;

import com.dravelin.FaceSDK.FaceGarraDor;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.GarraDor;

import java.nio.ByteBuffer;

public final class LiveDetector {
	/**
	 * Filled by processFrame from the threads started on the previous call, not from the frame
	 * passed in.
	 */
	public static final class Result {
		public Result() {

		}

		public int livenessScore;
		public GarraDor.DetectResult resultCode;
	}

	static {
		// 提示文字
		String[] ErrorCodes = {
				"请靠近",
				"请远离",
				"检测通过",
				"检测未通过",
				"检测异常",
				"无人脸",
				"无眼睛",
				"请点头",
				"多人脸",
				"请摇头",//ShakeHead
				"请凝视屏幕",//GazeScreen
				"3D检测通过",
				"3D检测异常"
		};
	}

	public static final class FrameSize {
		public FrameSize() {

		}

		public int imageWidth = 640;
		public int imageHeight = 480;
		public int minWidth = 80;
		public int minHeight = 100;
	}

	private int imageWidth = 0;
	private int imageHeight = 0;
	private byte[] buffer0 = null;
	private byte[] buffer1 = null;
	private int frameSize = 0;
	/**
	 * Cleared at the end of either detect thread's run, so the next frame is accepted once the
	 * first thread finishes.
	 */
	volatile boolean processing = false;
	private DetectThread threads[] = new DetectThread[2];
	private int frameIndex = 0;
	private int threadCount = 0;


	private GarraDor.EmptyHolder results[];
	GarraDor.Movement mode;

	private int resultCodes[];
	int livenessStatus;
	int errorCode;
	int resultState;
	private GarraDor.DetectResult lastError;
	private int MAX_FACE;
	private PointF points[];
	private FaceDetect.FaceRect faces[];
	private boolean frameDone;
	private int shakeCount;

	public LiveDetector() {
		GarraDor garraDor=new GarraDor();

		results = new GarraDor.EmptyHolder[20];
		mode=GarraDor.Movement.KeepStill;
		resultCodes = new int[1];

		livenessStatus = 0;
		errorCode = 0;
		resultState = 0;
		lastError=GarraDor.DetectResult.NoError;
		MAX_FACE = 10;
		points = new PointF[MAX_FACE];
		faces = new FaceDetect.FaceRect[MAX_FACE];
		frameDone = false;
		shakeCount = 0;

	}

	/**
	 * frameSize is 1.5 bytes per pixel (640x480 gives 460800), and the byte at index frameSize
	 * holds a frame tag. THIDInitGarraDor returns 0 without re-initializing when already done, so
	 * the channel init still runs. modes must be non-empty and modes[0] must be a valid Movement
	 * ordinal.
	 */
	public final int init(Context context, FrameSize size, int[] modes) {
		imageWidth = size.imageWidth;
		imageHeight = size.imageHeight;
		frameSize = imageWidth * imageHeight * 3 / 2;
		buffer0 = new byte[frameSize + 4];
		buffer1 = new byte[frameSize + 4];
		int[] params = new int[4];
		params[0] = size.imageWidth;
		params[1] = size.imageHeight;
		params[2] = size.minWidth;
		params[3] = size.minHeight;
		for(int i=0;i<results.length;i++) results[i]= new GarraDor.EmptyHolder();
		int ret=FaceGarraDor.THIDInitGarraDor(1, 80,  params);//已调用jniInitGarraDor()初始化
		if(ret!=0) return ret;
		ret=FaceGarraDor.THIDInitGarraDorChannel(0, params);
		if(ret!=0) return ret;
		mode= GarraDor.Movement.values()[modes[0]];
		ret = FaceGarraDor.THIDSetMethod(0, modes, modes.length);


		return ret;
	}

	/**
	 * Changes only the movement sent with later native calls; the native method list stays as it
	 * is.
	 */
	public final int setMode(int[] modes) {
		mode = GarraDor.Movement.values()[modes[0]];
		return 0;
	}

	/**
	 * Resetting frameIndex makes the next processFrame skip reading results and start only the
	 * task-1 thread, as on the first frame.
	 */
	public final int setMethods(int[] mode2) {
		int ret = FaceGarraDor.THIDSetMethod(0, mode2, mode2.length);
		mode = GarraDor.Movement.values()[mode2[0]];
		frameIndex = 0;

		return ret;
	}

	public final void processFrame(byte frameData[], Result result,
								   FaceDetect.FaceRect _faces[], PointF _points[]) {
		faces = _faces;
		points = _points;
		if (!processing) {
			byte buffers[][] = new byte[2][];
			buffers[0] = buffer0;
			buffers[1] = buffer1;
			processing = true;

			ByteBuffer src = ByteBuffer.wrap(frameData);

			// 等待上一帧的检测线程结束
			for (int i = 0; i < threadCount; i++) {
				if (threads[i] != null && threads[i].isAlive()) {
					try {
						threads[i].join();
						threads[i] = null;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (frameIndex > 0) {
				result.resultCode = GarraDor.DetectResult.values()[errorCode];

				result.livenessScore = resultCodes[0];
			}

			// frameData must hold at least frameSize bytes, or get throws.
			src.get(buffers[frameIndex % 2], 0, frameSize);

			// Tag byte after the pixel data: frame 123 stores 23.
			buffers[frameIndex % 2][frameSize] = (byte) (frameIndex % 100);
			// Thread i gets task i + 1: task 1 runs on the buffer just filled and task 2 on the
			// other buffer, which holds the previous frame. On frame 0 only task 1 starts, because
			// the other buffer has no frame yet.
			threadCount = 2;
			for (int i = 0; i < threadCount; i++) {
				DetectThread thread = new DetectThread();
				threads[i] = thread;
				thread.setInput(buffers[(frameIndex + i) % 2],
						i + 1 + threadCount - 2);

				thread.start();
				if (frameIndex == 0) {
					break;
				}
			}
			frameIndex++;
		}
	}

	final class DetectThread extends Thread {


		public final void setInput(byte[] frameData, int index) {
			data = frameData;
			task = index;
		}

		private int task = 0;
		private byte data[] = null;
		private int result[] = new int[34];

		private int detectFace(byte frameData[], int faceNum[],
							   FaceDetect.FaceRect faceRects[]) {
			result[0] = task;
			result[1] = 3;
			result[2]=mode.ordinal();

			int iRet = FaceGarraDor.THIDGarraDorProcess(frameData, result);
			if (iRet == 0) {
				if (task == 0 || ((1) == task)) {
					faceNum[0] = result[2];
					for (int face_index = 0; face_index < faceNum[0]; face_index++) {
						if (faceRects != null) {
							// x values are mirrored against imageWidth: with imageWidth 640 and
							// result[5] = 400, face 0's left is 240. faceRects needs a non-null
							// entry for each reported face.
							faceRects[face_index].left = imageWidth
									- result[4 + 2 * 3 * face_index + 1];
							faceRects[face_index].top = result[4 + 2 * 3
									* face_index];
							faceRects[face_index].right = imageWidth
									- result[4 + 2 * 3 * face_index - 1];
							faceRects[face_index].bottom = result[4 + 2 * 3
									* face_index + 2];
						}
					}

				}

				if ((task == 0) || ((task) == 2)) {
					resultState = result[0];
					livenessStatus = result[1];
					errorCode = result[2];
					lastError=GarraDor.DetectResult.NotLive;

					// A BadColor status becomes a failure (resultState 4, with errorCode set to
					// that status) on every device model except one that is matched by name.
					if (livenessStatus == GarraDor.DetectResult.BadColor.ordinal()) {
						String str = Build.MODEL.replaceAll(" ", "");
						if (!str.equalsIgnoreCase("Nexus5")){

							resultState = 4;
							errorCode = livenessStatus;
						}
					}

					// For shake and nod, every second pass with resultState 2 makes one extra
					// native call with 6 in result[1], and result[3] then gives a DetectResult
					// ordinal. Only IsLive keeps the pass. Bad3DStructure fails at once, and any
					// other value sleeps 500 ms and then fails with Bad3DStructure too.
					if (resultState == 2&&(mode == GarraDor.Movement.ShakeHead || mode == GarraDor.Movement.NodHead)){
						shakeCount++;
						if (shakeCount >= 2)
						{

							shakeCount = 0;
							for (int i=0;i<=0 ;i++) {
								result[0] = task;
								result[1] = 6;
								result[2]=mode.ordinal();
								iRet = FaceGarraDor.THIDGarraDorProcess(frameData,result);

								lastError = GarraDor.DetectResult.values()[result[3]];
								if (lastError==GarraDor.DetectResult.Bad3DStructure) {
									resultState=4;
									errorCode=GarraDor.DetectResult.Bad3DStructure.ordinal();
									break;
								} else if (lastError==GarraDor.DetectResult.IsLive) {

									break;
								} else {
									lastError=GarraDor.DetectResult.NoError;
								}

								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (GarraDor.DetectResult.NoError==lastError) {
								resultState=4;
								errorCode= GarraDor.DetectResult.Bad3DStructure.ordinal();
							}

						}
					}



				}

			}
			return iRet;
		}

		@Override
		public final void run() {
			if (data != null) {
				detectFace(data, resultCodes, faces);
				if (2 == resultState || 11 == resultState) {
					frameDone = true;
				}

			}
			processing = false;
		}
	}

}
