/*
 * Plays short audio prompts and, after a fixed delay for each prompt type, reports completion
 * through one of several callbacks. play() takes a semaphore permit and queues a START message for
 * a dedicated HandlerThread, which builds a MediaPlayer from the raw resource in map. processEvent
 * then posts a delayed runnable on that same thread. When the delay ends, processSoundCompletion
 * returns the permit, frees the player and calls the callback that matches curIndex. Once a PASS
 * or FAIL prompt is current, later play calls do nothing.
 */
package com.garrador.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garrador.data.ValueUtils;
import com.garrador.utils.FileUtils;
import com.garrador.utils.StringUtils;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class BaseSurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	public interface BaseSurfaceViewCallback {
		public void onResult(int anInt);
	}

	private MediaPlayer mMediaPlayer = null;
	private Context mContext = null;
	// config
	public static final int STATE_INIT = -1;
	public static final int STATE_PREPARED = 0;
	public static final int STATE_PLAY = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_BUFFER = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_STOP = 5;
	public static final int STATE_OVER = 6;
	/**
	 * Message codes handled by PlayerHandler; START carries the prompt type as its obj.
	 */
	private static final int PLAYER_MSG_START = 100;
	private static final int PLAYER_MSG_STOP = 101;
	// 音频播放类型
	public static final int AUDIO_SHAKE = 0;// htjc_shake 摇头
	public static final int AUDIO_NOD = 1;// htjc_nod 点头
	public static final int AUDIO_GAZE = 2;// htjc_gaze 凝视摄像头
	public static final int AUDIO_PASS = 3;// htjc_pass 验证通过
	public static final int AUDIO_FAIL = 4;// htjc_fail 验证失败
	public static final int AUDIO_TIME_OUT = 5;// htjc_timeout 超时
	public static final int AUDIO_LEFT = 6;// htjc_left 左摇头
	public static final int AUDIO_RIGHT = 12;// htjc_right 右摇头
	public static final int AUDIO_READY = 8;// htjc_ready 验证开始
	public static final int AUDIO_NEXT_ONE = 11;// htjc_nextone 进行下一步
	public static final int AUDIO_FACE_IN = 10;// htjc_facein 人脸已在识别区域
	public static final int AUDIO_BLINK = 9;// htjc_blink 请做眨眼动作
	public static final int AUDIO_OPENMOUTCH = 7;// htjc_openmouth 请做张嘴动作

	int mSeekPlayPosition = 0;
	int currentPosition = 0;
	int mBufferCount = 0;

	/**
	 * Written on the handler thread by handlePlay, the listeners and releaseResource, and readable
	 * from any thread through getStatus; it starts at 0, which equals STATE_PREPARED.
	 */
	private int playState;

	static final int ISERR = 100;
	static final int ISSTOP = 101;
	static final int ISCOMPLETE = 102;

	/**
	 * States in which handlePrepared may start playback.
	 */
	private int[] playAbleArray = { STATE_PREPARED, STATE_PAUSE, STATE_BUFFER, STATE_PLAY };
	/**
	 * States in which releaseResource stops and frees the player; ERROR and STOP are absent, so in
	 * those states the player object is kept and only playState changes.
	 */
	private int[] stopAbleArray = { STATE_INIT, STATE_PREPARED, STATE_PLAY, STATE_BUFFER, STATE_PAUSE,
			STATE_OVER };
	/**
	 * PASS (3) and FAIL (4) are listed but are handled earlier in processSoundCompletion.
	 * READY and TIME_OUT are not listed and raise no action callback.
	 */
	private int[] actionArray = { AUDIO_SHAKE, AUDIO_NOD, AUDIO_GAZE, AUDIO_PASS, AUDIO_FAIL, AUDIO_LEFT,
			AUDIO_OPENMOUTCH, AUDIO_BLINK, AUDIO_RIGHT }; // 摇头，点头，凝视，动作通过，动作失败，左摇头，张嘴，眨眼，右摇头

	private PlayerHandler mPlayerHandler;
	private Thread mThread;
	/**
	 * Maps prompt type to raw resource id; initRes fills it only if sound is on at construction,
	 * otherwise it stays empty.
	 */
	HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	/**
	 * Prompt type whose completion processSoundCompletion reports; processEvent sets it,
	 * handlePlay sets it again, and a NEXT_ONE completion resets it to -1.
	 */
	private int curIndex;
	private final String TAG = BaseSurfaceView.class.getSimpleName();
	/**
	 * 动作完成回调
	 */
	public interface ActionCompletionCallback {
		public void onActionCompletion();
	}

	private ActionCompletionCallback actionCompletionCallback = null;

	/**
	 * 人脸已在识别区域完成回调
	 */
	public interface FaceInCompletionCallback {
		public void onFaceInCompletion();
	}

	private FaceInCompletionCallback faceInCompletionCallback = null;

	/**
	 * 失败音效完成后回调
	 */
	public interface FailCompletionCallback {
		public void onFailCompletionCallback();
	}

	private FailCompletionCallback failCompletionCallback = null;

	/**
	 * 下一步音效完成后回调
	 */
	public interface NextOneCompletionCallback {
		public void onNextOneCompletion();
	}

	private NextOneCompletionCallback nextOneCompletionCallback = null;
	/**
	 * 动作成功完成后回调
	 */
	public interface PassCompletionCallback {
		public void onPassCompletionCallback();
	}

	private PassCompletionCallback passCompletionCallback = null;
	AudioManager mAudioManager = null;
	/**
	 * Set by a PASS or FAIL completion; after that the NEXT_ONE callback is no longer fired.
	 */
	boolean hasFinished;
	boolean hasCompleted;
	boolean isCompleteding = true;

	/**
	 * Order matters: map is filled first, and the handler and semaphore exist before any play call
	 * can reach them.
	 */
	public BaseSurfaceView(Context mContext, BaseSurfaceViewCallback callback) {
		this.mContext = mContext;
		initRes();
		if (mThread != null && mThread.isAlive()) {
			try {
				mThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mThread = null;
		}
		// One looper thread per instance runs player creation, stop requests and every completion
		// runnable, in queue order.
		mThread = new HandlerThread("dravelin-mediaplayer");
		mThread.start();
		if (mPlayerHandler != null) {
			mPlayerHandler.removeCallbacksAndMessages(this);
			mPlayerHandler = null;
		}
		mPlayerHandler = new PlayerHandler(((HandlerThread) mThread).getLooper(), this);
		// The single permit lets only one sounding prompt be pending; play blocks until
		// processSoundCompletion returns it.
		semp = new Semaphore(1);
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	private void initRes() {
		if (ValueUtils.isOpenSound()) {
			map.put(AUDIO_SHAKE, FileUtils.getResIdByTypeAndName("raw",
					"htjc_shake"));
			map.put(AUDIO_NOD, FileUtils.getResIdByTypeAndName("raw",
					"htjc_nod"));
			map.put(AUDIO_GAZE, FileUtils.getResIdByTypeAndName("raw",
					"htjc_gaze"));
			map.put(AUDIO_PASS, FileUtils.getResIdByTypeAndName("raw",
					"htjc_pass"));
			map.put(AUDIO_FAIL, FileUtils.getResIdByTypeAndName("raw",
					"htjc_fail"));
			map.put(AUDIO_TIME_OUT, FileUtils.getResIdByTypeAndName("raw",
					"htjc_timeout"));
			map.put(AUDIO_LEFT, FileUtils.getResIdByTypeAndName("raw",
					"htjc_left"));
			map.put(AUDIO_OPENMOUTCH, FileUtils.getResIdByTypeAndName("raw",
					"htjc_openmouth"));
			map.put(AUDIO_READY, FileUtils.getResIdByTypeAndName("raw",
					"htjc_ready"));
			map.put(AUDIO_BLINK, FileUtils.getResIdByTypeAndName("raw",
					"htjc_blink"));
			map.put(AUDIO_FACE_IN, FileUtils.getResIdByTypeAndName("raw",
					"htjc_facein"));
			map.put(AUDIO_RIGHT, FileUtils.getResIdByTypeAndName("raw",
					"htjc_right"));
			map.put(AUDIO_NEXT_ONE, FileUtils.getResIdByTypeAndName("raw",
					"htjc_nextone"));
		}
	}

	/**
	 * Example with sound on: play(AUDIO_NOD, x) takes the permit and queues START with 1.
	 * processEvent then sets curIndex to 1 and schedules completion in 2000 ms, which fires the
	 * action callback because 1 is in actionArray.
	 */
	public synchronized void play( int vt, int sleep) {
		// Once PASS or FAIL is the current prompt, every later call returns here, so the result
		// prompt is final.
		if (curIndex == AUDIO_FAIL || curIndex == AUDIO_PASS) {
			return;
		}
		if (vt == AUDIO_PASS || vt == AUDIO_FAIL) {
			// An earlier prompt's pending completion would read PASS or FAIL and report it again.
			mPlayerHandler.removeCallbacksAndMessages(null);
		}
		// PASS and FAIL take no permit and play no sound here, but their completion still runs
		// after a 0 ms delay.
		if (ValueUtils.isOpenSound() && vt != AUDIO_PASS && vt != AUDIO_FAIL) {// 开启语音
			acquireSemp();
			mPlayerHandler.obtainMessage(PLAYER_MSG_START, vt)
					.sendToTarget();
		}
		processEvent(vt);
	}

	/**
	 * Blocks the caller, which holds this object's lock inside play, until the previous prompt's
	 * completion returns the permit; if interrupted, the trace is printed and play goes on without
	 * a permit.
	 */
	private void acquireSemp() {
		try {
			semp.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void processEvent(int vt) {
		// Set before the runnable is posted, so completion reports this prompt unless a later play
		// changes curIndex first.
		curIndex = vt;
		// Delay before completion. With sound on: actions and READY 2000 ms, FACE_IN 3500,
		// TIME_OUT 1500, NEXT_ONE 2500. With sound off: only actions (1000) and NEXT_ONE (2500)
		// wait. PASS, FAIL and unknown types use 0.
		long sleep = 0;
		if (ValueUtils.isOpenSound()) {
			switch (vt) {
			case AUDIO_SHAKE:
				sleep = 2000;
				break;
			case AUDIO_NOD:
				sleep = 2000;
				break;
			case AUDIO_RIGHT:
				sleep = 2000;
				break;
			case AUDIO_LEFT:
				sleep = 2000;
				break;
			case AUDIO_OPENMOUTCH:
				sleep = 2000;
				break;
			case AUDIO_BLINK:
				sleep = 2000;
				break;
			case AUDIO_GAZE:
				sleep = 2000;
				break;
			case AUDIO_PASS:
				sleep = 0;
				break;
			case AUDIO_FAIL:
				sleep = 0;
				break;
			case AUDIO_READY:
				sleep = 2000;
				break;
			case AUDIO_FACE_IN:
				sleep = 3500;
				break;
			case AUDIO_TIME_OUT:
				sleep = 1500;
				break;
			case AUDIO_NEXT_ONE:
				sleep = 2500;
				break;
			default:
				break;
			}
		} else {
			switch (vt) {
			case AUDIO_SHAKE:
				sleep = 1000;
				break;
			case AUDIO_NOD:
				sleep = 1000;
				break;
			case AUDIO_RIGHT:
				sleep = 1000;
				break;
			case AUDIO_LEFT:
				sleep = 1000;
				break;
			case AUDIO_OPENMOUTCH:
				sleep = 1000;
				break;
			case AUDIO_BLINK:
				sleep = 1000;
				break;
			case AUDIO_GAZE:
				sleep = 1000;
				break;
			case AUDIO_PASS:
				sleep = 0;
				break;
			case AUDIO_FAIL:
				sleep = 0;
				break;
			case AUDIO_READY:
				sleep = 0;
				break;
			case AUDIO_FACE_IN:
				sleep = 0;
				break;
			case AUDIO_TIME_OUT:
				sleep = 0;
				break;
			case AUDIO_NEXT_ONE:
				sleep = 2500;
				break;
			default:
				break;
			}
		}

		// Runs on the handler thread; START was queued earlier, so even a 0 ms delay runs after
		// handlePlay for the same prompt.
		mPlayerHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				processSoundCompletion();// 无论是否有声音，延时后都会执行
			}
		}, sleep);
	}

	/**
	 * Runs on the handler thread. Any previous player is released first, so only one exists at a
	 * time. It takes no lock, since a play waiting for the permit holds this object's lock.
	 */
	private void handlePlay(int type) {
		curIndex = type;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// A type missing from map, or a null returned by MediaPlayer.create, raises a
			// NullPointerException that only the final catch takes, and then playState is not set
			// to INIT.
			mMediaPlayer = MediaPlayer.create(mContext, map.get(type));
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			playState = STATE_INIT;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asynchronous: the release runs on the handler thread after any START already queued, so a
	 * pending prompt's player is created first and then freed.
	 */
	public synchronized void stop() {
		mPlayerHandler.obtainMessage(PLAYER_MSG_STOP).sendToTarget();
	}

	private void handleStop() {
		releaseResource();
	}

	/**
	 * Returns playState when it is one of the STATE_ constants and 66 otherwise.
	 */
	public int getStatus() {
		int state = 66;
		if (playState == STATE_INIT) {
			state = STATE_INIT;
		} else if (playState == STATE_STOP) {
			state = STATE_STOP;
		} else if (playState == STATE_PREPARED) {
			state = STATE_PREPARED;
		} else if (playState == STATE_PLAY) {
			state = STATE_PLAY;
		} else if (playState == STATE_PAUSE) {
			state = STATE_PAUSE;
		} else if (playState == STATE_BUFFER) {
			state = STATE_BUFFER;
		} else if (playState == STATE_OVER) {
			state = STATE_OVER;
		} else if (playState == STATE_ERROR) {
			state = STATE_ERROR;
		}
		return state;
	}

	private void releaseResource() {//释放音频资源
		if (mMediaPlayer != null
				&& StringUtils
						.isArrayContainInteger(stopAbleArray, playState)) {//当前状态可停止
			// Each step has its own try, so a failing stop or reset still reaches release.
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mMediaPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer = null;
		}
		playState = STATE_STOP;
	}

	/**
	 * Playback end is ignored; completion comes only from the delay posted in processEvent, so the
	 * player is freed at that time whether or not the sound has finished.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * The permit is returned first, then the player is freed and the state set to OVER before any
	 * callback runs, so a callback that calls play finds the permit free.
	 */
	private void processSoundCompletion() {
		semp.release();
		hasCompleted = true;
		isCompleteding = true;
		releaseResource();
		playState = STATE_OVER;
		// NEXT_ONE reports only before a PASS or FAIL completion; resetting curIndex to -1 keeps
		// it from being reported again.
		if (AUDIO_NEXT_ONE == curIndex && !hasFinished) {
			curIndex = -1;
			if (nextOneCompletionCallback != null) {
				nextOneCompletionCallback.onNextOneCompletion();
			}
		} else if (AUDIO_PASS == curIndex) {
			// curIndex stays PASS here, so play refuses any further prompt.
			hasFinished = true;
			if (passCompletionCallback != null) {
				passCompletionCallback.onPassCompletionCallback();
			}
		} else if (AUDIO_FAIL == curIndex) {
			hasFinished = true;
			if (failCompletionCallback != null) {
				failCompletionCallback.onFailCompletionCallback();
			}
		} else if (AUDIO_FACE_IN == curIndex) {
			if (faceInCompletionCallback != null) {
				faceInCompletionCallback.onFaceInCompletion();
			}
		} else if (StringUtils.isArrayContainInteger(actionArray, curIndex)) {
			if (actionCompletionCallback != null) {
				actionCompletionCallback.onActionCompletion();
			}
		}
	}

	private Semaphore semp;

	private void releaseSemp() {
		semp.release();
	}

	/**
	 * Returning true tells MediaPlayer the error is handled, so its OnCompletionListener is not
	 * called; the player is kept, because releaseResource skips the ERROR state.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playState = STATE_ERROR;
		return true;
	}

	/**
	 * onPrepared sets PREPARED, which is in playAbleArray, so this starts playback; an
	 * IllegalStateException is only printed, and the state still becomes PLAY.
	 */
	private void handlePrepared() {
		if (StringUtils.isArrayContainInteger(playAbleArray, playState)) {//音频播放
			try {
				mMediaPlayer.start();
				isCompleteding = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			playState = STATE_PLAY;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		playState = STATE_PREPARED;
		handlePrepared();
	}

	/**
	 * Runs on mThread's looper and forwards each message to the view given to handleMessage; its
	 * lock is on the handler, not on the view.
	 */
	class PlayerHandler extends WeakReferenceHandler<BaseSurfaceView> {

		public PlayerHandler(Looper looper, BaseSurfaceView reference) {
			super(looper, reference);
		}

		@Override
		protected void handleMessage(BaseSurfaceView reference, Message msg) {
			synchronized (this) {

				switch (msg.what) {
				// obj is the boxed prompt type sent by play.
				case PLAYER_MSG_START:
					reference.handlePlay((Integer) msg.obj);
					break;
				case PLAYER_MSG_STOP:
					reference.releaseResource();
					break;
				}
			}
		}

	}

	/**
	 * 动作完成回调
	 * 
	 * @param mActionCompletionCallback
	 */
	public void setActionCompletionCallback(
			ActionCompletionCallback mActionCompletionCallback) {
		// Fired for prompts in actionArray that reach the last branch of processSoundCompletion,
		// which excludes PASS and FAIL.
		this.actionCompletionCallback = mActionCompletionCallback;
	}

	/**
	 * 人脸已在识别区域完成回调
	 * 
	 * @param mFaceInCompletionCallback
	 */
	public void setFaceInCompletionCallback(
			FaceInCompletionCallback mFaceInCompletionCallback) {
		this.faceInCompletionCallback = mFaceInCompletionCallback;
	}

	/**
	 * 失败音效完成后回调
	 * 
	 * @param mFailCompletionCallback
	 */
	public void setFailCompletionCallback(
			FailCompletionCallback mFailCompletionCallback) {
		this.failCompletionCallback = mFailCompletionCallback;
	}

	/**
	 * 下一步音效完成后回调
	 * 
	 * @param mNextOneCompletionCallback
	 */
	public void setNextOneCompletionCallback(
			NextOneCompletionCallback mNextOneCompletionCallback) {
		this.nextOneCompletionCallback = mNextOneCompletionCallback;
	}

	/**
	 * 动作成功完成后回调
	 * 
	 * @param mPassCompletionCallback
	 */
	public void setPassCompletionCallback(
			PassCompletionCallback mPassCompletionCallback) {
		this.passCompletionCallback = mPassCompletionCallback;
	}

}
