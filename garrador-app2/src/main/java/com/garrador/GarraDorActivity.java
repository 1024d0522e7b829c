/*
 * Runs a camera-based liveness check. Preview frames reach onPreviewFrame and go to
 * GarraDorHelper, first in a guide phase that holds the detector on the idle method 6 and scores
 * frames for face quality, then through each action in positions. The helper reports outcomes to
 * the listeners registered in initLiveDectCallback. These set the shared flags isFinished,
 * isLivePassed and mReason, and the next frame's processGarraDorResult turns them into one result
 * through setExtraForIntentV1_2. Completion callbacks of the voice view move the sequence from
 * action to action, and a background thread fills a round progress bar that times out each action.
 * The outcome leaves through toSuccess or toFail, which start a result activity or set this
 * activity's result, then finish.
 */
package com.garrador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.FaceSDK.CompareScoreInterface;
import com.dravelin.FaceSDK.FaceQualityScoreCompare;
import com.dravelin.FaceSDK.QueuePicturePool;
import com.dravelin.FaceSDK.SortedPicturePool;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.a.animation.Rotate3dAnimation;
import com.dravelin.a.detect.GarraDorHelper;
import com.dravelin.display.FaceGuide;
import com.dravelin.matching.UvcInputAPI;
import com.dravelin.prefs.SharedPrefs;
import com.garrador.data.ValueUtils;
import com.garrador.data.XmlParserHelper;
import com.garrador.utils.CameraUtils;
import com.garrador.utils.DensityUtils;
import com.garrador.utils.FileUtils;
import com.garrador.utils.LogUtil;
import com.garrador.utils.LogcatFileManager;
import com.garrador.utils.MediaScanner;
import com.garrador.utils.PgpUtil;
import com.garrador.utils.ProcessPicUtil;
import com.garrador.utils.SdUtils;
import com.garrador.utils.StringUtils;
import com.garrador.utils.TimeUtils;
import com.garrador.view.BaseSurfaceView;
import com.garrador.view.RoundProgressBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The activity is its own surface, preview, autofocus, handler and click callback, so the camera
 * and views call straight back into the fields below.
 */
public class GarraDorActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, Camera.AutoFocusCallback, Handler.Callback,
		View.OnClickListener {

	private final String TAG = GarraDorActivity.class.getSimpleName();

	/**
	 * Also the index of the action now prompted: showPromptMessage(ntimes) and positions[ntimes]
	 * read it, so preGarraDorStart resets it to 0 before the first prompt.
	 */
	private int ntimes = 0;// 已完成的动作次数
	/**
	 * Delay in milliseconds between the progress thread's 1001 steps, taken from the configured
	 * single-action time. A value of 10 gives about 10 s per action. Zero marks the action as
	 * ended, so the thread then reports no timeout.
	 */
	private int sleepTime;// 进度条每一步的休眠时间

	private SurfaceHolder mSurfaceHolder;
	/**
	 * Created on the main thread with this activity as its callback. handleMessage handles
	 * nothing, so it serves only to post and delay runnables on the UI thread.
	 */
	private Handler mHandler;

	/**
	 * Set when an action other than the last one passes. The action-voice completion callback then
	 * plays the next-one voice, and the next-one callback clears it.
	 */
	private boolean hasActionSuccess;

	// 正脸图片按质量排序保存，动作图片按队列保存
	private SortedPicturePool frontPool = new SortedPicturePool(
			ValueUtils.getMaxImgNum());
	/**
	 * Filled only while currentAction is 1. processPic searches it from its last entry backwards.
	 */
	private QueuePicturePool shakePool = new QueuePicturePool(3);
	/**
	 * Filled only while currentAction is 2, and searched by processPic the same way as shakePool.
	 */
	private QueuePicturePool nodPool = new QueuePicturePool(1);

	/**
	 * Set by releaseForCommon. Once true, preview frames, prompts and most voice callbacks return
	 * at once.
	 */
	private boolean isPause;

	/**
	 * Display size read in initView. The preview height is derived from the width.
	 */
	private int widthPixels;
	private int heightPixels;

	/**
	 * Also the payload of a success: toSuccess reports check_pass true exactly when this is
	 * non-null.
	 */
	private byte[] picbyte; // 单次动作获取的可用彩图
	/**
	 * One-letter code of the last prompted action (g, s, n, l or r), set in showPromptMessage and
	 * sent with every failure result. It stays o when no action was ever prompted.
	 */
	private String mMove = "o";

	/**
	 * Holds action codes 0 to 4, which the switches below map to gaze, shake, nod, left and right.
	 * initPositions may shuffle and shorten it.
	 */
	private int[] positions; // 动作顺序 precondition: positions.length>0

	/**
	 * Besides gaze (0), values 1 and 2 send frames to shakePool and nodPool, and 6 marks the idle
	 * method used during the guide and between actions.
	 */
	private int currentAction;// 当前动作，目前用来控制凝视效果

	/**
	 * Loop flag of the progress thread. releaseThreadForProgress clears it, and the thread leaves
	 * its loop after its current step.
	 */
	private boolean isProgressRun;
	/**
	 * Progress steps done for the current action, from 0 to 1001. It is shared between the
	 * progress thread, showProgressbar and onPause.
	 */
	private int mCount;
	/**
	 * Failure reason sent under the key mRezion. The value 0 means no reason recorded yet, and the
	 * no-face and multi-face listeners act only while it is still 0.
	 */
	private String mReason = "0";
	/**
	 * Gates action detection in onPreviewFrame after the guide. It is cleared when the surface
	 * changes or a result begins, and set again one second after each action prompt.
	 */
	private boolean isLiveDetectstart = true;

	private boolean isFirstPlay;// 引导过程首次播放完成，去掉首次动作检测在引导过程显示时的卡顿。
	/**
	 * onPreviewFrame sets it when the first post-guide voice has finished, and frames reach the
	 * detector only once it is true.
	 */
	private boolean isPlayOver;// 引导过程首次播放完成，后续动作均不去走播放逻辑。

	// 声明控件
	private ImageView ivFaceRect, ivGuider;
	private RoundProgressBar mRoundProgressBar;
	private LinearLayout llStart, llShake, llGaze, llLeft, llRight,
			llNod;

	private TextView txtMessage;
	private ImageView ivReturn;
	private ImageView imgShake, imgNod, imgleft, imgright;
	/**
	 * Frame animations taken from the action icons' backgrounds in initView. showPromptMessage
	 * starts them and stopAnimation stops them.
	 */
	private AnimationDrawable adShake, adLeft, adRight, adNod;
	/**
	 * One flip-out animation shared by all action panels. showPromptMessageForOut swaps its
	 * listener before each use, so the listener set by the latest call is the one that runs.
	 */
	private Animation animationForR2LOut;
	/**
	 * Lighting tip banner, shown by the exposure callbacks and hidden by the quality callbacks.
	 */
	private RelativeLayout rlForTip;
	private TextView tvGaze;
	private TextView tvTip;
	private ImageView ivStart;// 开始按钮

	/**
	 * Built in code rather than found in the layout. It plays every voice prompt, and its
	 * completion callbacks drive the action sequence.
	 */
	private BaseSurfaceView mBaseSurfaceView;

	/**
	 * Reused by showToast, so a new message replaces the text of the shown toast instead of
	 * stacking a second one.
	 */
	private Toast mToast;

	private SurfaceView mSurfaceView;

	/**
	 * 一次动作结束
	 */
	private boolean isOnly = true;
	/**
	 * 一次失败结束
	 */
	private boolean isFailOnly = true;
	/**
	 * 时间结束
	 */
	private boolean isProgressOver = true;

	/**
	 * 数据流完成（活检失败）
	 */
	private boolean isFinished;
	/**
	 * 引导阶段完成
	 */
	private boolean isGuidePassed;
	/**
	 * 引导阶段添加内部声音提示是否已完成，用于避免由于连续性导致的问题；
	 */
	private boolean isGuiVoiceOver = false;
	/**
	 * 活体检测完成（活体检测成功）
	 */
	private boolean isLivePassed;
	/**
	 * 已结束所有工作
	 */
	private boolean hasFinishStart;
	/**
	 * 结果成功播放中
	 */
	private boolean isSuccessPlaying;
	/**
	 * 结果失败播放中
	 */
	private boolean isFailPlaying;

	/**
	 * Used by addedByPgpV1_2 to register a saved file. It is created only after the SD card check
	 * in initForCreate.
	 */
	private MediaScanner mMediaScanner;
	/**
	 * Keeps the camera-failure toast to one showing. When it and hasXmlParsed are both set,
	 * releaseForCommon only finishes.
	 */
	private boolean hasToastShowed;

	/**
	 * 防止退出后主线程还在获取抓拍的图像
	 */
	private boolean notSkipBack;

	/**
	 * The camera-failure paths in surfaceCreated clear it again, so their finish runs once.
	 */
	private boolean hasXmlParsed; // 是否已经解析了Xml文件

	/**
	 * 引导过程的脸部框坐标
	 */
	private FaceDetect.FaceRect guideTHIDFaceRect;

	/**
	 * 进度条线程
	 */
	private Thread threadForProgress;

	// 图片保存路径及文件名
	private static String dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
	private static String dirPicSave1 = FileUtils.getSdcardPath() + "/DCIM/pic/pic1.jpg";
	private static String dirPicSave2 = FileUtils.getSdcardPath() + "/DCIM/pic/pic2.jpg";
	private static String dirPicSave3 = FileUtils.getSdcardPath() + "/DCIM/pic/pic3.jpg";
	/**
	 * File names joined to dirPicSave: the best front photo, the photo that carries one action
	 * photo's data, the photo that carries both, and the encrypted shake and nod photos.
	 */
	private static String sdcardPath = "bestPic.jpg";
	private static String sdcardPath1 = "bestPic1.jpg";
	private static String sdcardPath2 = "bestPic2.jpg";
	private static String shakePath = "shakePic.jpg";
	private static String nodPath = "nodPic.jpg";

	// 以下为引导过程部分

	/**
	 * 引导框是否可以闪烁
	 */
	private boolean flickerable = false;

	/**
	 * Guide image. onResume stores its background frame animation in backgroundAnim, which
	 * flickers on quality failures once flickerable is set.
	 */
	private ImageView imgGuider;
	/**
	 * Stays null until onResume's delayed runnable runs. The quality listeners start and stop it.
	 */
	AnimationDrawable backgroundAnim = null;

	private ImageView imgSucceed;
	/**
	 * Reloaded from imgSucceed's background each time startSucceedAnim runs.
	 */
	AnimationDrawable succeedAnim = null;// 活体成功后的动画

	/**
	 * Reset in preGarraDorStart. When it reaches positions.length the whole check passes.
	 */
	private int nSuccessCnt;// 统计成功完成的动作数量
	private LogcatFileManager log;
	private String currTime;

	/**
	 * 是否忽略引导过程中的连续性检测。用于处理引导过程中缓存的问题。
	 */
	private boolean ignorBadContinuity = true;

	/**
	 * 引导过程提示声音是否已经开始播放；
	 */
	private boolean isGuidVoiceStart = false;

	/**
	 * 第一次执行动作播放次数计数，因为要去掉出现第一个动作已经检测到质检成功时的异常误判
	 */
	private boolean firstActionPlayCount = true;

	/**
	 * 是否出现曝光不足
	 */
	private boolean isUnderExposure = false;

	/**
	 * 当前动作的文字提示
	 */
	private String actionHint;

	/**
	 * Order matters here: the configuration must be parsed before initForCreate, since
	 * initPositions reads the action list and counts from ValueUtils. The model strings set at the
	 * end decide which devices also get their preview flipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the static DCIM default with a folder in the app cache. processPic appends a
		// dated subfolder to it and puts this value back before it returns.
		dirPicSave = getCacheDir().getPath() + "/dravelin/";

		mHandler = new Handler(this);

		FileUtils.init(this);

		hasXmlParsed = false;
		// 获取配置参数
		XmlParserHelper.getInstance().getConfigData(this, null);
		// Single-action mode forces the selected count to 1, so initPositions keeps only the first
		// action.
		if (ValueUtils.isAction_single()) {
			ValueUtils.setSelectActionsNum("1");
		}

		// initForCreate may finish the activity when the detector fails to start or the camera or
		// SD card is missing. The steps below still run.
		initForCreate();

		hasXmlParsed = true;

		initLiveDectCallback();

		// Model names with spaces removed, compared in onPreviewFrame. mHuaWei keeps a
		// three-character prefix only for one manufacturer and stays empty otherwise.
		model = Build.MODEL;
		mNexus6 = model.replaceAll(" ", "");

		// OPPO定义
		modelForOppo = Build.MODEL;
		oppon5207 = modelForOppo.replaceAll(" ", "");
		oppoN1 = Build.MODEL.replaceAll(" ", "");

		//华为定义
		if(Build.MODEL.length()>3 && Build.MANUFACTURER.equalsIgnoreCase("huawei"))
		{
			mHuaWei = Build.MODEL.substring(0,3);
		}

		// isOPPON1 is true only when the manufacturer check passes and the space-free model name
		// equals the literal below, ignoring case.
		if((oppoN1.length()>=6&&Build.MANUFACTURER.equalsIgnoreCase("oppo")))
		{
			if(oppoN1.equalsIgnoreCase("oppon1"))
			{
				isOPPON1 = true;
			}
			else {
				isOPPON1 = false;
			}

		}
		else {
			isOPPON1 = false;
		}
	}


	/**
	 * Starts writing logcat to log.txt in a folder named by the current formatted time under the
	 * crash log path, creating the folder first. onPause stops the writer whenever log is set.
	 */
	private void openLog() {
		log = LogcatFileManager.getInstance();
		if(log!=null){
			currTime = TimeUtils.getDateFormat(2);
			File mfile=new File(FileUtils.getCrashLogPath()+currTime+"/");
			if(!mfile.exists()){
				mfile.mkdirs();
			}
			log.start(mfile.getAbsolutePath()+"/"+"log.txt");
		}
	}

	/**
	 * 活检异常回调处理
	 */
	private void initLiveDectCallback() {

		// 3d结构判断错误
		GarraDorHelper
				.setBad3DListener(new GarraDorHelper.Bad3DStructureListener() {

					// Like the colour, continuity, movement and not-live listeners, this one
					// ignores the guide phase and any call made after a result or failure has
					// begun (isOnly or isFailOnly cleared). It only stops the progress bar and
					// records isFinished and a reason. The next frame's processGarraDorResult
					// sends the failure.
					@Override
					public void onBad3DStructureResult() {

						if (!isGuidePassed) {
							return;
						}
						if (!isOnly || !isFailOnly) {
							return;
						}
						LogUtil.i(TAG, "3D异常回调处理 isOnly" + mReason);
						// 引导结束

						isFinished = true;

						stopProgressBar(false);

						// With reason distinction turned off, this kind of failure reports -1
						// instead of its own code.
						if (ValueUtils.isDistingguishReason()) {
							mReason = "7";
						} else {
							mReason = "-1";
						}

						LogUtil.i(TAG, "243 mRezion = " + mReason);

					}
				});

		// 颜色检测结果
		GarraDorHelper
				.setBadColorListener(new GarraDorHelper.BadColorListener() {

					@Override
					public void onBadColorResult() {

						if (!isGuidePassed) {
							return;
						}

						if (!isOnly || !isFailOnly) {
							return;
						}

						isFinished = true;

						stopProgressBar(false);

						if (ValueUtils.isDistingguishReason()) {
							mReason = "8";
						} else {
							mReason = "-1";
						}

						LogUtil.i(TAG, "onBadColorResult(), mRezion = " + mReason);
					}
				});

		// 连续性判断结果
		GarraDorHelper
				.setBadContinuityListener(new GarraDorHelper.BadContinuityListener() {

					// During the guide, callbacks in the first second are dropped through
					// ignorBadContinuity. A break while the guide voice is playing restarts the
					// guide instead of failing.
					@Override
					public void onBadContinuityResult() {
						// 处理引导过程中快速回退的问题，忽略第一次的连续性回调
						if (!isGuidePassed && ignorBadContinuity) {
							return;
						}
						if (!isGuidePassed && isGuidVoiceStart
								&& !isGuiVoiceOver) {
							resetGuide();
							return;
						}

						if (!isOnly || !isFailOnly) {
							return;
						}

						if (!isGuidePassed) {
							return;
						} else {
							// 引导结束
							isFinished = true;

							stopProgressBar(false);

							if (ValueUtils.isDistingguishReason()) {
								mReason = "9";
							} else {
								mReason = "-1";
							}

							LogUtil.i(TAG, "onBadContinuityResult(), mRezion = " + mReason);
						}
					}
				});

		// 运动轨迹（运动类型）判断
		GarraDorHelper
				.setBadMovementListener(new GarraDorHelper.BadMovementTypeListener() {

					@Override
					public void onBadMovementTypeResult() {
						if (!isGuidePassed) {
							return;
						}
						if (!isOnly || !isFailOnly) {
							return;
						}

						isFinished = true;

						stopProgressBar(false);

						mReason = "4";

						LogUtil.i(TAG, "onBadMovementTypeResult(), mRezion = " + mReason);
					}
				});

		// 无脸回调
		GarraDorHelper.setNoFaceListener(new GarraDorHelper.NoFaceListener() {

			@Override
			public void onNoFaceResult() {
				// 单次动作中的连续无脸提示
				if (!isGuidePassed) {
					return;
				}
				// The no-face and multi-face callbacks act only while mReason is still "0", so the
				// first recorded reason is kept. Unlike the other failure callbacks, they send the
				// failure message themselves.
				if (!StringUtils.isStrEqual(mReason, "0")) {
					return;
				}
				// Clearing isLiveDetectstart stops onPreviewFrame from processing more frames.
				// isProgressOver false keeps the progress thread from reporting a timeout on top
				// of this failure.
				isLiveDetectstart = false;

				stopProgressBar(false);

				isFinished = true;

				mReason = "1";

				sendFailMsg(false);

				isProgressOver = false;
			}
		});

		// 单次动作中的活体回调提示
		GarraDorHelper.setGarraDorListener(new GarraDorHelper.GarraDorListener() {

			public void onNotLiveCallback() {

				if (!isGuidePassed) {
					return;
				}
				if (!isOnly || !isFailOnly) {
					return;
				}

				isFinished = true;// 后台检测失败

				stopProgressBar(false);

				mReason = "3";

				LogUtil.i(TAG, "onNotLiveCallback(), mRezion = " + mReason);
			}
		});

		// 检测到多人脸异常回调处理
		GarraDorHelper
				.setNotSingleFaceListener(new GarraDorHelper.NotSingleFaceListener() {

					@Override
					public void onNotSingleFaceResult() {
						// 单次动作中的多人脸提示
						if (!isGuidePassed) {
							return;
						}
						if (!StringUtils.isStrEqual(mReason, "0")) {
							return;
						}

						isLiveDetectstart = false;

						stopProgressBar(false);

						isFinished = true;

						mReason = "2";

						sendFailMsg(false);

						isProgressOver = false;
					}
				});

		// 当前活体检测通过
		GarraDorHelper
				.setLivePassListener(new GarraDorHelper.GarraDorPassListener() {

					// Runs once per passed action. When the count reaches positions.length the
					// check passes, but only if frontPool holds at least one frame. With an empty
					// pool it ends as failure reason 6. With positions {1,2}, the second call ends
					// the check.
					@Override
					public void onGarraDorPass() {
						if (!isOnly || !isFailOnly) {
							return;
						}

						hasActionSuccess = true;// 当前活检成功
						isFinished = false;// 当前活检成功
						
						nSuccessCnt++;

						isProgressOver = false;

						LogUtil.i(TAG, "onGarraDorPass(), nSuccessCnt = "
								+ nSuccessCnt);

						if (positions.length <= nSuccessCnt) {
							hasActionSuccess = false;// 相应控制值还原
							if (frontPool.getPictruePool().size() > 0) {
								isLivePassed = true;// 全部活检成功
							} else {
								mReason = "6";
								hasFinishStart = true;
								isFinished = true;
							}
						} else {// 进入下一动作，切换为闲置动作
							// For an earlier action, sleepTime 0 lets the progress thread run out
							// without a timeout, and the detector drops to the idle method 6 until
							// the next prompt sets the next action.
							stopProgressBar(true);
							
							// If the action voice has already finished, the next-one voice starts
							// here. Otherwise the action completion callback starts it, because
							// hasActionSuccess stays set.
							if (mBaseSurfaceView.getStatus() == BaseSurfaceView.STATE_OVER) {
								hasActionSuccess = false;
								mBaseSurfaceView.play(BaseSurfaceView.AUDIO_NEXT_ONE, 1);
								startSucceedAnim();
								Log.d(TAG, "startSucceedAnim,活检动作结束后，闲置动作之前，nextone 语音之后");
							}
							
							final int[] methods = new int[1];
							methods[0] = 6;
							GarraDorHelper.setMethodIndex(methods);
							currentAction = 6;
						}

					}
				});
		// 对于光照检测的处理回调
		GarraDorHelper
				.setUnderExposureListener(new GarraDorHelper.UnderExposureListener() {

					// isUnderExposure also holds back the guide's first voice prompt in
					// startFaceInRunnable until a quality callback clears it.
					@Override
					public void onUnderExposure() {
						isUnderExposure = true;
						updateUIOnUnderExposure();
					}
				});

		// 对于光照检测的处理回调
		GarraDorHelper
				.setCallbackListener(new GarraDorHelper.GarraDorListener() {

					public void onOverExposure() {
						updateUIOnOverExposure();
					}
				});

		// 质检不符合要求回调
		GarraDorHelper
				.setQualityFailListener(new GarraDorHelper.QualityCheckFailListener() {

					// Flickers the guide frame only after the first voice prompt has started, then
					// hides the lighting tip.
					@Override
					public void onQualityCheckFail() {
						if (flickerable) {
							backgroundAnim.start();
						}
						updateUIOnQualityCheckFail();
					}
				});

		// 引导过程中质检成功，开始活检
		GarraDorHelper
				.setQualitySuccessListener(new GarraDorHelper.QualityCheckSuccessListener() {

					// A quality pass during the guide ends the guide and starts action detection,
					// unless the guide voice is still playing. startLiveDectAfterGuide acts only
					// on its first call.
					@Override
					public void onQualityCheckSucess() {
						Log.e(TAG, "引导过程中的质检已经成功     !isGuidePassed = " + !isGuidePassed
								+ " !hasFinishStart = " + !hasFinishStart
								+ "  isGuidVoiceStart = " + isGuidVoiceStart
								+ " isGuiVoiceOver =" + isGuiVoiceOver);

						if (!isGuidePassed && !hasFinishStart) {
							if (isGuidVoiceStart && !isGuiVoiceOver) {
								return;
							}
							Log.d(TAG, "引导过程结束，开始动作检测");
							startLiveDectAfterGuide();
						}
					}
				});
		// 质检成功回调,opencv质检通过后更新UI
		GarraDorHelper
				.setQualityValidListener(new GarraDorHelper.QualityCheckValidListener() {

					// Stops the guide flicker and hides the tip. Unlike the failure callback, it
					// keeps the tip's space in the layout (INVISIBLE rather than GONE).
					@Override
					public void onQualityCheckValid() {
						backgroundAnim.stop();
						if (null != rlForTip) {
							isUnderExposure = false;
							rlForTip.setVisibility(View.INVISIBLE);
						}

					}
				});
	}

	/**
	 * Leaving the screen ends the session. releaseForCommon may first produce a result, then the
	 * progress bar stops, the camera stops, forced-live mode is turned off, the detector wrapper
	 * is released and all three frame pools are cleared.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mRoundProgressBar.setProgressRunnable(false);
		releaseForCommon();
		try {
			CameraUtils.stopCamera();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "摄像头关闭失败！", Toast.LENGTH_LONG).show();
		}
		GarraDorHelper.setForceLive(false);
		mCount = 0;
		GarraDorHelper.releaseWrapper(null);

		frontPool.clear();
		shakePool.clear();
		nodPool.clear();

		if (log != null) {
			log.stop();
		}

		FileUtils.setmContext(null);

		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * The frame is mirrored in place at a fixed 640x480 size and flipped on the listed models.
	 * After the guide it goes to detection and pooling, otherwise to the guide's quality check.
	 * Flags set by listeners are acted on through processGarraDorResult.
	 */
	@Override
	public void onPreviewFrame(byte[] dataArrayIn, Camera camera) {
		if (isPause) {
			return;
		}

		// 镜像处理预览数据，部分机型还需要翻转
		UvcInputAPI.UVCYuvSPMirror(640, 480, dataArrayIn, 90, 1);

		// The extra flip applies only to the listed model names. Every check compares strings
		// derived in onCreate.
		if(isOPPON1|| oppon5207.equalsIgnoreCase("OPPON3") || oppon5207.equalsIgnoreCase("OPPON5117")||oppon5207.equalsIgnoreCase("OPPON5209") || oppon5207.equalsIgnoreCase("OPPON5207")
				|| mNexus6.equalsIgnoreCase("Nexus6") || Build.MODEL.equals("ATH-TL00") || Build.MODEL.equals("ATH-UL00")
				|| Build.MODEL.equals("ATH-AL00") || Build.MODEL.equals("ATH AL00") || Build.MODEL.equals("N1T") || mHuaWei.equals("ATH") || Build.MODEL.equals("20151129Q")){
			UvcInputAPI.UVCYuvFlip(640, 480, dataArrayIn);
		}

		try {
			if (isGuidePassed) {// 引导结束之后
				if (!isLiveDetectstart) {
					return;
				}

				// 首次播放完成通知
				if (isFirstPlay) {
					if (mBaseSurfaceView.getStatus() == BaseSurfaceView.STATE_OVER) {
						isFirstPlay = false;
						isPlayOver = true;
					}
				}

				// Frames reach the detector only after the first voice has finished, and stop once
				// a pass or a failure is flagged.
				if (!isLivePassed && isPlayOver && !isFinished) {
					int frameCount = GarraDorHelper.getPassCount();
					GarraDorHelper.processFrame(dataArrayIn);

					// Gaze frames are quality-scored and pooled only when the helper's pass count is
					// even. It is written back unchanged and a pass resets it to 0: always even.
					if (currentAction == 0 && frameCount%2== 0) {
						Log.d("gaze","fps%2==0  && currentAction = " + currentAction);
						// 对正在检测的动作进行抓拍
						SharedPrefs mQualityScore = GarraDorHelper.checkQuality
								(guideTHIDFaceRect, dataArrayIn, false);
						if (mQualityScore != null) {
							frontPool.updatePicturePool(new FaceQualityScoreCompare(mQualityScore),
									dataArrayIn);
						}
					}
					// Shake and nod frames are pooled on every frame without scoring. The pools
					// decide which frames they keep.
					if (currentAction == 1) {
						shakePool.updatePicturePool(dataArrayIn);
					}
					if (currentAction == 2) {
						nodPool.updatePicturePool(dataArrayIn);
					}
					GarraDorHelper.setPassCount(frameCount);
				}
				// Runs even when no frame was processed, so a flag set by a listener or the
				// progress thread is acted on at the next preview frame.
				processGarraDorResult();
			} else {// 引导过程
				// The guide holds the detector on the idle method. After the first second it
				// scores every frame against the guide rectangle into frontPool. The quality
				// listeners decide when the guide ends.
				if (ValueUtils.isNeedGuide()) {

					int[] methods = new int[1];
					methods[0] = 6;
					GarraDorHelper.setMethodIndex(methods);
					currentAction = 6;

					SharedPrefs mQualityScore=null;
					
					Log.e("引导过程", "引导过程中的活检启动");
					GarraDorHelper.processFrame(dataArrayIn);
					if (!ignorBadContinuity) {// 处理引导过程中缓存的问题
						mQualityScore = GarraDorHelper.checkQuality(guideTHIDFaceRect, dataArrayIn,
								true);
						if (mQualityScore != null) {
							frontPool.updatePicturePool(new FaceQualityScoreCompare(mQualityScore),
									dataArrayIn);
						}
					}

				} else {// 不需要引导，直接开始动作检测
					if (isPause) {
						return;
					}

					// Without a guide, the first frame starts the action sequence. liveStart sets
					// isGuidePassed, so later frames take the branch above.
					liveStart();
				}
			}

		} catch (OutOfMemoryError e) {// 捕获内存溢出
			Toast.makeText(this, "内存不足", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			isFinished = true;// 相当于失败了
		}
	}

	/**
	 * 引导过程第一个动作声音提示
	 */
	private Runnable startFaceInRunnable = new Runnable() {

		// Plays the guide's first voice once. While the lighting is too dark it reposts itself at
		// once, so it keeps retrying on the UI thread until isUnderExposure clears or the guide
		// ends.
		@Override
		public void run() {
			if (isGuidePassed || isPause) {
				return;
			}
			
			if(isGuidVoiceStart){
				return;
			}

			if (!isUnderExposure) {
				flickerable = true;
				isGuidVoiceStart = true;
				isGuiVoiceOver = false;
				mBaseSurfaceView.play(BaseSurfaceView.AUDIO_FACE_IN, 2);
				Log.e("引导过程", "引导过程中的声音提示已启动");
			} else {
				mHandler.post(startFaceInRunnable);
			}
		}
	};

	/**
	 * Each surface change pauses detection, resets the saved-bitmap indexes and restarts the
	 * preview. A start failure marks the camera forbidden, shows one toast and finishes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
		isLiveDetectstart = false;

		FileUtils.setmSaveBitmapIndex(0); // 重置bmp文件的序号
		FileUtils.setTmpIndex(0); // 重置bmp文件的序号

		try {
			CameraUtils.startPreView(this, GarraDorActivity.this, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
			CameraUtils.setHasForbidden(true);
			if (!hasToastShowed) {
				hasToastShowed = true;
				showToast(getResources().getString(
						FileUtils.getResIdByTypeAndName("string",
								"htjc_camera_not_start")));
			}
			finish();
		}
	}

	/**
	 * A successful open starts the guide timeline: continuity failures are ignored for the first
	 * second, and the first voice is tried after two seconds.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			LogUtil.i(TAG, "openCameranew before");
			if (CameraUtils.openCamera(this, mSurfaceHolder)) {
				mSurfaceHolder.setKeepScreenOn(true);// 保持屏幕亮度
				CameraUtils.setHasForbidden(false);
				hasToastShowed = false;

				isFirstPlay = true;// 首次启动引导

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ignorBadContinuity = false;
						Log.e("引导过程", "不在忽略连续性失败");
					}
				}, 1000l);

				mHandler.postDelayed(startFaceInRunnable, 2 * 1000l); // 延迟两秒播放第一句提示

				LogUtil.i(TAG, "openCameranew after");
			} else {// 打开相机失败
				// hasXmlParsed lets this failure path run only once. Setting hasFinishStart here
				// also keeps releaseForCommon from producing a result when the activity finishes.
				if (hasXmlParsed) {
					hasXmlParsed = false;
					CameraUtils.setHasForbidden(true);
					if (!hasToastShowed) {
						hasToastShowed = true;
						showToast(getResources().getString(
								FileUtils.getResIdByTypeAndName("string",
										"htjc_camera_not_start")));
					}
					hasFinishStart = true;
					finish();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (hasXmlParsed) {
				hasXmlParsed = false;
				CameraUtils.setHasForbidden(true);
				if (!hasToastShowed) {
					hasToastShowed = true;
					showToast(getResources().getString(
							FileUtils.getResIdByTypeAndName("string",
									"htjc_camera_not_start")));
				}
				finish();
			}
		}
	}

	/**
	 * Removes this callback and stops the camera. A stop failure is treated like a camera failure
	 * and finishes the activity.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(false);
			mSurfaceHolder.removeCallback(this);
		}
		try {
			CameraUtils.stopCamera();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "摄像头关闭失败！", Toast.LENGTH_LONG).show();
			CameraUtils.setHasForbidden(true);
			if (!hasToastShowed) {
				hasToastShowed = true;
				showToast(getResources().getString(
						FileUtils.getResIdByTypeAndName("string",
								"htjc_camera_not_start")));
			}
			finish();
		}

		Log.d(TAG, "surfaceDestroyed() , stopCameranew");
	}

	@Override
	public void onAutoFocus(boolean b, Camera camera) {

	}

	/**
	 * Returning false means no message is handled here, so the handler is used only for posted
	 * runnables.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}

	/**
	 * 光照不均匀等原因引起的质检失败回调，主要用来恢复UI显示
	 */
	private void updateUIOnQualityCheckFail() {
		if (null != rlForTip) {
			isUnderExposure = false;
			rlForTip.setVisibility(View.GONE);// 光照处理
		}
	}

	/**
	 * 质检成功回调用来恢复UI显示
	 */
	private void updateUIOnQualityCheckSucess() {
		if (null != rlForTip) {
			rlForTip.setVisibility(View.GONE);// 光照处理
		}
		if (ivStart != null) {
			ivStart.setBackgroundResource(FileUtils.getResIdByTypeAndName(
					"drawable", "htjc_normal"));
		}
	}

	/**
	 * 曝光过度回调
	 */
	private void updateUIOnOverExposure() {
		if (null != rlForTip) {
			rlForTip.setVisibility(View.VISIBLE);
		}
		if (null != tvTip) {
			tvTip.setText(getResources().getString(
					FileUtils.getResIdByTypeAndName("string",
							"htjc_guide_remind_bright")));
		}
	}

	/**
	 * 曝光不足回调
	 */
	private void updateUIOnUnderExposure() {
		if (null != rlForTip) {
			rlForTip.setVisibility(View.VISIBLE);
		}
		if (null != tvTip) {
			tvTip.setText(getResources().getString(
					FileUtils.getResIdByTypeAndName("string",
							"htjc_guide_remind_dark")));
		}
	}

	/**
	 * Polled from every post-guide preview frame. Nothing happens until a failure (isFinished) or
	 * a full pass (isLivePassed) is flagged. Then hasFinishStart is set, and once actions have
	 * begun (notSkipBack) the single result path starts. isFinished is cleared so a failure is
	 * handled only once.
	 */
	private void processGarraDorResult() {

		if (isFinished || isLivePassed)
			hasFinishStart = true;
		else
			return;

		if (isFinished) {// 后台检测失败
			isFinished = false;
			if (notSkipBack) {
				setExtraForIntentV1_2(false);
			}

		}

		if (isLivePassed) {// 全部活检成功
			Log.d("result",
					"算法活检成功与最后的声音提示之间有较长的等待，等待中3");
			if (notSkipBack) {
				setExtraForIntentV1_2(false);
			}

		}
	}

	/**
	 * 停止进度条线程
	 */
	private void stopProgressBar(boolean isGarraDorSuccess) {
		// Both cases set sleepTime to 0, so the thread reports no timeout. A failure also stops
		// the thread at once, while a pass lets it run out.
		if (isGarraDorSuccess) {
			sleepTime = 0;
		} else {
			releaseThreadForProgress();// 进度条释放
			sleepTime = 0;// 回置为0,表示该动作结束
		}
	}

	@Override
	public void onClick(View view) {

		// hasFinishStart stops a second tap from finishing again and tells releaseForCommon that
		// no result is pending, so leaving this way sends no failure.
		if (view.getId() == FileUtils.getResIdByTypeAndName("id", "iv_return")) {// 快速返回
			if (!hasFinishStart) {
				hasFinishStart = true;
				finish();
			}
		}
	}

	/**
	 * 基本的初始化UI成分
	 */
	private void initForCreate() {

		// positions must be filled before init, which receives the action list. currentAction then
		// starts at the first action.
		initPositions();

		int nRet = GarraDorHelper.init(this, positions);

		currentAction = positions[0];

		Intent intentForFail;
		// Uses the same keys as toFail, but mMove still holds its initial value because no action
		// has been prompted.
		Bundle bundleForFail = new Bundle();
		bundleForFail.putByteArray("pic_result", null);
		bundleForFail.putBoolean("check_pass", false);
		bundleForFail.putString("mMove", mMove);
		// An init failure returns RESULT_OK with check_pass false and reason "11" for -10, or
		// reason "10" for any other nonzero code. The activity then finishes before any view is
		// set up.
		if (nRet == -10) {
			bundleForFail.putString("mRezion", "11");
			intentForFail = new Intent();
			intentForFail.putExtra("result", bundleForFail);
			GarraDorActivity.this.setResult(Activity.RESULT_OK, intentForFail);
			finish();
			return;
		}

		if (nRet != 0) {

			bundleForFail.putString("mRezion", "10");
			intentForFail = new Intent();
			intentForFail.putExtra("result", bundleForFail);
			GarraDorActivity.this.setResult(Activity.RESULT_OK, intentForFail);
			finish();
			return;

		} else {
			// On success the views, camera check, SD card check, scanner and voice view are set up
			// in that order. initBaseSurfaceView needs mBaseSurfaceView, so it comes last.
			initView();

			GarraDorHelper.setForceLive(false);

			if (!CameraUtils.checkCameraHardware(this)) {

				CameraUtils.setHasForbidden(true);
				if (!hasToastShowed) {
					hasToastShowed = true;
					showToast(getResources().getString(
							FileUtils.getResIdByTypeAndName("string",
									"htjc_camera_not_start")));
				}
				finish();
			}

			if (!SdUtils.isSDCardEnable()) {
				Toast.makeText(this, "sdcard无法打开", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}

			mMediaScanner = new MediaScanner(getApplicationContext());

			mBaseSurfaceView = new BaseSurfaceView(this, null);

			initBaseSurfaceView();
		}
	}

	/**
	 * 初始化动作顺序
	 */
	private void initPositions() {
		// Parses the configured action list, shuffles it when randomness is on, then keeps the
		// first N entries, where N is the selected count and -1 keeps them all. A list of three
		// actions with count 2 keeps positions[0] and positions[1] of the shuffled list.
		positions = StringUtils.stringToInts(ValueUtils.getActions());

		// 是否打乱顺序
		Log.i("aaaa", " -- 105 -- actions = " + ValueUtils.getActions());
		if (ValueUtils.isRandomable()) {
			changePosition();
		}
		String selectActionsNumString = ValueUtils.getSelectActionsNum();
		if (!selectActionsNumString.equals("-1")) {
			int selectActionsNumInt = Integer.parseInt(selectActionsNumString);
			int[] arr = new int[selectActionsNumInt];
			// A count larger than the list only shows a toast and leaves the full list in place.
			if (arr.length > positions.length) {
				Toast.makeText(getApplicationContext(),
						"selectActionsNum不应大于actions,使用默认值-1", Toast.LENGTH_LONG)
						.show();
			} else {
				for (int i = 0; i < arr.length; i++) {
					arr[i] = positions[i];
				}
				positions = arr;
			}
		}
	}

	/**
	 * 将动作列表随机化
	 */
	private void changePosition() {
		// Each index i, counted down from the end, swaps with a random index in 0..i, so every
		// order is equally likely. For length 3, i=2 swaps with 0, 1 or 2, then i=1 with 0 or 1,
		// and i=0 with itself.
		Random random = new Random();
		int m = positions.length - 1;
		// Fisher-Yates洗牌算法
		for (int i = m; i >= 0; i--) {
			int randomNum = random.nextInt(i + 1);
			exchange(randomNum, i);
		}
	}

	/**
	 * 交换动作的顺序，主要被随机化调用
	 * 
	 * @param k 交换的下标1
	 * @param m 交换的下标2
	 */
	private void exchange(int k, int m) {
		int tempk = positions[k];
		positions[k] = positions[m];
		positions[m] = tempk;
	}

	/**
	 * 设置语音播放完成后的各个回调
	 */
	private void initBaseSurfaceView() {

		// The completion callbacks of the voice view drive the sequence. UI changes inside them
		// are posted to mHandler.
		mBaseSurfaceView
				.setActionCompletionCallback(new BaseSurfaceView.ActionCompletionCallback() {

					@Override
					public void onActionCompletion() {
						if (isPause) {
							return;
						}
						// After an action voice, the next-one voice follows only if that action
						// has already passed. Otherwise onGarraDorPass starts it when the pass
						// arrives.
						if (hasActionSuccess) {
							mBaseSurfaceView.play(BaseSurfaceView.AUDIO_NEXT_ONE, 3);
							mHandler.post(new Runnable(){

								@Override
								public void run() {
									startSucceedAnim();
									Log.d(TAG, "hasActionSuccess 动作声音结束,  nextone声音结束");
								}});
						}
					}
				});

		mBaseSurfaceView
				.setFaceInCompletionCallback(new BaseSurfaceView.FaceInCompletionCallback() {

					@Override
					public void onFaceInCompletion() {
						if (isPause) {
							return;
						}
						Log.e(TAG, "引导过程中的活检已结束");
						// Ending the guide voice lets the next quality pass end the guide.
						// isFirstPlay makes post-guide frames wait for the voice status to reach
						// STATE_OVER.
						isGuidVoiceStart = false;
						isGuiVoiceOver = true;
						// 首次播放结束
						isFirstPlay = true;
					}
				});

		mBaseSurfaceView
				.setFailCompletionCallback(new BaseSurfaceView.FailCompletionCallback() {

					@Override
					public void onFailCompletionCallback() {
						if (isPause) {
							return;
						}
						if (mHandler != null) {
							// When sendFailMsg played the fail voice, the end of that voice is
							// what delivers the failure result.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									failResult();
								}
							});
						}
					}
				});

		mBaseSurfaceView
				.setNextOneCompletionCallback(new BaseSurfaceView.NextOneCompletionCallback() {

					@Override
					public void onNextOneCompletion() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								stopSucceedAnim();
							}
						});
						if (isPause) {
							return;
						}
						// Each next-one voice advances ntimes. Counts 1 to 4 flip out the previous
						// action's panel, and the end of that animation prompts action ntimes.
						// After the first action passes, ntimes becomes 1, panel positions[0]
						// flips out and showPromptMessage(1) follows.
						ntimes = ntimes + 1;
						if (1 == ntimes || 2 == ntimes || 3 == ntimes
								|| 4 == ntimes) {
							hasActionSuccess = false;// 在onCompletion中设置一个，保证这里为false；
							// 进入下一动作时，释放计时线程
							releaseThreadForProgress();
							mHandler.post(new Runnable() {

								@Override
								public void run() {

									showPromptMessageForOut(ntimes - 1);
								}
							});
							LogUtil.i(TAG, "+++++++ 1281 ++++++++");
						}
					}
				});

		mBaseSurfaceView
				.setPassCompletionCallback(new BaseSurfaceView.PassCompletionCallback() {

					@Override
					public void onPassCompletionCallback() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								stopSucceedAnim();
							}
						});
						if (isPause) {
							return;
						}

						// The end of the pass voice delivers the success result.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								toSuccess();
							}
						});
						hasFinishStart = true;
						isSuccessPlaying = false;

					}
				});

	}

	/**
	 *  初始化相关控件
	 */
	private void initView() {
		// Every view is found by name through FileUtils, so renaming a layout id or resource needs
		// the matching string here.
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		widthPixels = metric.widthPixels;
		heightPixels = metric.heightPixels;

		setContentView(FileUtils.getResIdByTypeAndName("layout",
				"htjc_activity_garrador"));

		mSurfaceView = (SurfaceView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "sfv_preview"));
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = widthPixels;
		// Full width with a 4:3 portrait height. 1080 px wide gives 1080*640/480 = 1440 px high.
		lp.height = lp.width * 640 / 480;

		if(lp.width >widthPixels){
			lp.width = widthPixels;
		}

		mSurfaceView.setLayoutParams(lp);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);

		// 引导过程的脸部区域
		FaceGuide mDrawRectRange = new FaceGuide(this);
		// This guide rectangle is the region passed to every checkQuality call.
		guideTHIDFaceRect = mDrawRectRange.getGuideRect();

		// 找到组件
		llShake = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_shake"));
		llNod = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_nod"));

		llGaze = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_gaze3"));
		llLeft = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_left"));
		llRight = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_right"));

		imgShake = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"img_shake"));
		imgNod = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"img_nod"));
		imgleft = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"img_left"));
		imgright = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"img_right"));

		imgGuider = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"iv_guider"));

		imgSucceed = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_succeed"));

		// These casts need the layout to give each action icon a frame-animation background.
		adShake = (AnimationDrawable) imgShake.getBackground();
		adNod = (AnimationDrawable) imgNod.getBackground();
		adLeft = (AnimationDrawable) imgleft.getBackground();
		adRight = (AnimationDrawable) imgright.getBackground();

		ivFaceRect = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_facerect"));

		ivGuider = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"iv_guider"));// 中部图片引导

		mRoundProgressBar = (RoundProgressBar) findViewById(FileUtils
				.getResIdByTypeAndName("id", "roundProgressBar"));
		llStart = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_start"));
		ivStart = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"iv_start"));
		ivReturn = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"iv_return"));
		ivReturn.setOnClickListener(this);
		ivReturn.setVisibility(View.GONE);

		// 底部提示信息
		txtMessage = (TextView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "txt_message"));

		tvGaze = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"tv_gaze"));

		rlForTip = (RelativeLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "rl_tip"));
		tvTip = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"tv_tip"));

		initAnim();
	}

	/**
	 * Builds a 300 ms half turn (0 to 180 degrees) that pivots on the centre of a 140 dp square,
	 * speeds up as it goes and is not kept after it ends.
	 */
	private void initAnim() {
		// 进行动画
		int width = DensityUtils.dp2px(GarraDorActivity.this, 140);
		int height = DensityUtils.dp2px(GarraDorActivity.this, 140);
		animationForR2LOut = new Rotate3dAnimation(0, 180, width / 2.0F, height / 2, 0,
				false);
		animationForR2LOut.setDuration(300);
		animationForR2LOut.setFillAfter(false);
		animationForR2LOut.setInterpolator(new AccelerateInterpolator());
	}

	/**
	 * 返回的结果
	 * 
	 * @param isSkipBack 为true时不播放失败语音，直接返回结果
	 */
	private void setExtraForIntentV1_2(boolean isSkipBack) {
		if (!isOnly) {// 结束只有一次
			return;
		}
		// Clearing isOnly also silences the failure listeners and onGarraDorPass, which check it,
		// so the session has one outcome. Later calls return at once.
		isOnly = false;

		isLiveDetectstart = false;

		if (!isFinishing()) {
			// stopAnimation indexes positions with ntimes, so ntimes must still be a valid action
			// index here.
			stopAnimation(ntimes);
		}

		boolean isCheck = false;
		// 根据是否需要提取照片处理
		isCheck = ValueUtils.isNeedCheck() ? processPic5ik(isSkipBack) : processPic(isSkipBack);
		if (isCheck) {// 处理完成, 直接返回，不走下边的逻辑
			return;
		}

		// A pass that produced no usable photo is reported as reason 6.
		if (isLivePassed) {
			mReason = "6";
		}
		sendFailMsg(isSkipBack);

	}

	/**
	 * 处理抓拍的图片
	 * 
	 * @return 是否得到符合要求的图片
	 */
	private boolean processPic(boolean isSkipBack) {
		// For a full pass, front frames are tried in the pool's sort order. Each is saved, checked
		// for JPEG start and end markers, combined with the action photos' data and signed. The
		// first frame whose result stays under 100 KB wins. The dated folder is emptied and
		// dirPicSave reset on both exits.
		TreeMap<CompareScoreInterface, byte[]> mfrontMap = frontPool
				.getPictruePool();
		Iterator<Map.Entry<CompareScoreInterface, byte[]>> iterator = mfrontMap
				.entrySet().iterator();

		List<String> picPaths = FileUtils.getPicPath();
		FileInputStream fisForShake = null;
		String shakePicPath = null;
		int shakeIndex = shakePool.getPictruePool().size() - 1;
		// The loop walks the shake frames from the highest index down. The first frame whose face
		// passes cropAndSaveFace is kept as an open stream, and the loop stops there. If no frame
		// passes, fisForShake stays null.
		for(; shakeIndex>=0 ;){
			byte[] value = shakePool.getPictruePool().get(shakeIndex);
			// Cleared so that index 0 afterwards is the path the save call adds to this shared
			// list.
			picPaths.removeAll(picPaths);

			//考虑到人脸交互，首先保存大图，不是cache下的图片
			FileUtils.saveActionPic(value);

			byte[] bmpForShakeAfterPreProcess = FileUtils.imageToByte(picPaths
					.get(0));

			Bitmap BitmapTmp = BitmapFactory.decodeByteArray(
					bmpForShakeAfterPreProcess, 0,
					bmpForShakeAfterPreProcess.length);

			//人脸在裁剪范围内就使用，不在的就遍历下一个。
			boolean checkRectBoolean = GarraDorHelper.cropAndSaveFace(BitmapTmp, picPaths
					.get(0));

			if(checkRectBoolean){
				try {
					fisForShake = new FileInputStream(picPaths.get(0));
					shakePicPath = picPaths.get(0);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
			shakeIndex--;
		}

		FileInputStream fisForNod = null;
		String nodPicPath = null;
		int nodIndex = nodPool.getPictruePool().size() - 1;
		// The nod frames get the same search as the shake frames. If no frame passes, fisForNod
		// stays null, and the branch below that matches the remaining streams is taken.
		for(; nodIndex>=0 ;){
			byte[] value = nodPool.getPictruePool().get(nodIndex);
			picPaths.removeAll(picPaths);
			//考虑到人脸交互，首先保存大图，不是cache下的图片
			FileUtils.saveActionPic(value);
			byte[] bmpForNodAfterPreProcess = FileUtils.imageToByte(picPaths
					.get(0));

			Bitmap BitmapTmp2 = BitmapFactory.decodeByteArray(
					bmpForNodAfterPreProcess, 0,
					bmpForNodAfterPreProcess.length);

			//人脸在裁剪范围内就使用，不在的就遍历下一个。
			boolean checkRectBoolean = GarraDorHelper.cropAndSaveFace(BitmapTmp2, picPaths
					.get(0));

			if(checkRectBoolean){
				try {
					fisForNod = new FileInputStream(picPaths.get(0));
					nodPicPath = picPaths.get(0);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}

			nodIndex--;

		}

		boolean isWaterOk = true;
		if (isLivePassed) {

			// Each run writes into a new folder, named by the current formatted time, under the
			// cache folder. Every exit of this method resets the field.
			dirPicSave = dirPicSave + TimeUtils.getDateFormat(2) + "/";

			File file = new File(dirPicSave);
			if (!file.exists()) {
				boolean isOk = file.mkdirs();
				Log.d(TAG, "file.mkdirs() = " + isOk);
			}

			while (iterator.hasNext()) {
				// 选择的图片
				Map.Entry<CompareScoreInterface, byte[]> mapValue = iterator.next();
				byte[] value = mapValue.getValue();

				if (isLivePassed && value.length > 0) {

					picPaths.removeAll(picPaths);

					FileUtils.savePicByBlur(value, null);
					picbyte = FileUtils.imageToByte(picPaths.get(0));


					Bitmap BitmapTmp = FileUtils.getBitmapByPath(picPaths
							.get(0));
					if (BitmapTmp != null) {
						GarraDorHelper.detectBitmap(BitmapTmp);
						BitmapTmp.recycle();
						BitmapTmp = null;
					}

					if (picbyte != null && picbyte.length > 0) {
						// 检查JPEG文件的起止标记
						if (((picbyte[0] & 0xFF) == 0xFF)
								&& ((picbyte[1] & 0xFF) == 0xD8)
								&& ((picbyte[picbyte.length - 2] & 0xFF) == 0xFF)
								&& ((picbyte[picbyte.length - 1] & 0xFF) == 0xD9)) {
							Log.i("test1", "ok");
							// The checked bytes are written as the best photo, then watermarked in
							// place when watermarking is on and both its title and positions are
							// set.
							FileUtils.saveImageByByteAndPath(picbyte, dirPicSave + sdcardPath);

							if (ValueUtils.isWaterable()
									&& StringUtils.isNotNull(ValueUtils.getWaterTitle())
									&& StringUtils.isNotNull(ValueUtils.getWaterPositions())) {
								int[] position = StringUtils.stringToInts(ValueUtils.getWaterPositions());
								FileUtils.addWatermark(dirPicSave + sdcardPath, null, ValueUtils.getWaterTitle(), position);
							}
							String encPhotoPath = null;
							try {
								FileInputStream fisForSdcardPath = new FileInputStream(dirPicSave + sdcardPath);
								// A front frame tried before (isWaterOk false) has read and closed
								// the action photos' streams, so they are opened again.
								if (!isWaterOk && shakePicPath != null)
									fisForShake = new FileInputStream(shakePicPath);
								if (!isWaterOk && nodPicPath != null)
									fisForNod = new FileInputStream(nodPicPath);

								// With both action photos, the shake data is added to the best
								// photo first. The nod photo is then encrypted with the byte array
								// {2}, and its bytes are added to that result to give sdcardPath2.
								if (fisForShake != null && fisForNod != null) {

									//添加运动拍照图片的加密信息
									String addPicInfo = addShakePicInfo(fisForShake, fisForSdcardPath);
									PgpUtil.encPhotoInfo(fisForNod, new byte[]{2}, dirPicSave + nodPath);
									fisForNod.close();
									fisForNod = null;

									//添加点头拍照图片的加密信息
									byte[] nodBytes = FileUtils.imageToByte(dirPicSave + nodPath);
									FileInputStream fisAddPicInfo = new FileInputStream(addPicInfo);
									PgpUtil.encPhotoInfo(fisAddPicInfo, nodBytes,
											dirPicSave + sdcardPath2);
									fisAddPicInfo.close();
									fisAddPicInfo = null;

									encPhotoPath = dirPicSave + sdcardPath2;
								}

								else if (fisForShake != null && fisForNod == null) {
									encPhotoPath = addShakePicInfo(fisForShake, fisForSdcardPath);
								} else if (fisForShake == null && fisForNod != null) {
									encPhotoPath = addNodPicInfo(fisForNod, fisForSdcardPath);
								} else if (fisForShake == null && fisForNod == null) {
									// With no action photo, the watermarked best photo itself is
									// signed.
									encPhotoPath = dirPicSave + sdcardPath;
									fisForSdcardPath.close();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// 生成水印和加密
							isWaterOk = waterAndPgpV1_2(encPhotoPath, isSkipBack);
							if (isWaterOk) {
								isSuccessPlaying = true;
								stopProgressBar(true);
								// 更新底部提示信息
								updateTxtMessage();

								// 播放成功语音
								mBaseSurfaceView
										.play(BaseSurfaceView.AUDIO_PASS, 4);

								//释放掉当前目录中的图片
								FileUtils.deleteFile(dirPicSave, null);
								//复制正确的图到另一个文件夹
								saveSucessPic();
								dirPicSave = getCacheDir().getPath() + "/dravelin/";
								try {
									// Blocks the calling thread for half a second after the pass
									// voice starts.
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								Log.i("test1", "符合");
								return true;
							}

						} else {
							Log.i("test1", "no");
						}
					}


				}
			}
			Log.i("test1", "no2");
			//释放掉当前目录中的图片
			FileUtils.deleteFile(dirPicSave, null);
		}
		// The action photos' streams stay open when no front frame read them.
		FileUtils.closeStreams(fisForShake, fisForNod);
		dirPicSave = getCacheDir().getPath() + "/dravelin/";
		return false;
	}

	/**
	 * 复制包含成功的图片到另外一个路径
	 */
	private void saveSucessPic()
	{
		// Recreates the dated folder that was just emptied and writes picbyte there under the best
		// photo name.
		File file = new File(dirPicSave);
		if (!file.exists()) {
			file.mkdirs();
		}
		FileUtils.saveImageByByteAndPath(picbyte, dirPicSave + sdcardPath);
	}


	/**
	 * 先添加点头拍照的信息，再添加最优拍照的信息
	 * @return 加密后图片的路径
	 * @throws IOException
	 */
	private String addNodPicInfo(FileInputStream fisForNod,
								 InputStream fisForSdcardPath) throws IOException {
		// Encrypts the nod photo with the byte array {2} into nodPath, then adds those bytes to
		// the best photo stream to write sdcardPath1. Both streams passed in are closed here, so
		// the caller must not read them again.
		String encPhotoPath;
		PgpUtil.encPhotoInfo(fisForNod, new byte[]{2}, dirPicSave + nodPath);
		fisForNod.close();
		fisForNod = null;

		//添加最优拍照图片的加密信息
		byte[] nodBytes = FileUtils.imageToByte(dirPicSave + nodPath);
		PgpUtil.encPhotoInfo(fisForSdcardPath, nodBytes,
				dirPicSave + sdcardPath1);
		fisForSdcardPath.close();
		fisForSdcardPath = null;

		encPhotoPath = dirPicSave + sdcardPath1;
		return encPhotoPath;
	}



	/**
	 * 先添加运动拍照的信息，再添加最优拍照的信息
	 * @return 加密后图片的路径
	 * @throws IOException
	 */
	private String addShakePicInfo(FileInputStream fisForShake, InputStream fisForSdcardPath) throws IOException {
		// Encrypts the shake photo with the byte array {1} into shakePath, then adds those bytes
		// to the best photo stream to write sdcardPath1. Both streams passed in are closed here.
		String encPhotoPath;
		PgpUtil.encPhotoInfo(fisForShake, new byte[]{1}, dirPicSave + shakePath);
		fisForShake.close();
		fisForShake = null;

		//添加最优拍照图片的加密信息
		byte[] shakeBytes = FileUtils.imageToByte(dirPicSave + shakePath);
		PgpUtil.encPhotoInfo(fisForSdcardPath, shakeBytes,
				dirPicSave + sdcardPath1);
		fisForSdcardPath.close();
		fisForSdcardPath = null;

		encPhotoPath = dirPicSave + sdcardPath1;
		return encPhotoPath;
	}

	/**
	 * Hands all three pools to ProcessPicUtil and counts any non-empty result as a success. It
	 * then starts the pass voice, whose end calls toSuccess.
	 */
	private boolean processPic5ik(boolean isSkipBack) {
		if (isLivePassed) {

			// 处理图片
			picbyte = ProcessPicUtil.getInstance().processPic5ik(frontPool,
					shakePool, nodPool, mMediaScanner);

			if (picbyte != null && picbyte.length > 0) {
				isSuccessPlaying = true;
				stopProgressBar(true);
				// 更新底部提示信息
				updateTxtMessage();

				// 播放成功语音
				mBaseSurfaceView.play(BaseSurfaceView.AUDIO_PASS, 5);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return true;
			}
		} else {
			Log.d(TAG, "processPic5ik(), isLivePassed is false");
		}
		return false;
	}

	/**
	 * 更新底部提示信息
	 */
	private void updateTxtMessage() {
		if (txtMessage != null) {
			txtMessage.setText("");
		}
	}

	/**
	 * 发送失败消息
	 * 
	 */
	private void sendFailMsg(boolean isSkipBack) {
		// isFailOnly lets only the first failure through. With isSkipBack = true the failure result
		// is sent at once, and with isSkipBack = false the failure voice plays and failResult follows
		// when it completes.
		if (!isFailOnly) {
			return;
		}
		isFailOnly = false;
		stopProgressBar(false);
		if (isSkipBack) {
			LogUtil.i(TAG, " +++++ 752 LIVE_CALLBACK_12 ++++");
			// The leave-screen path reports reason 0, whatever reason was recorded before.
			mReason = "0";
			failResult();
		} else {
			isFailPlaying = true;
			LogUtil.i(TAG, " +++++ 760 LIVE_CALLBACK_12 ++++");
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_FAIL, 6);
		}
	}

	/**
	 * 返回传值
	 */
	private void failResult() {
		// Sends the failure and clears isFailPlaying, so dealResult does not send it a second
		// time.
		toFail();
		hasFinishStart = true;
		isFailPlaying = false;
	}

	/**
	 * 水印和加密
	 * 
	 * @return 图片是否有效且小于100KB
	 */
	private boolean waterAndPgpV1_2(String path, boolean isSkipBack) {
		Log.e("result",
				"算法活检成功与最后的声音提示之间有较长的等待，等待中1");
		boolean isWaterOk = true;

		// Reads the photo, signs it in memory when that is enabled, and accepts it only if the
		// final size divided by 1024 is under 100. 102399 bytes gives 99 and passes, while 102400
		// gives 100 and fails.
		picbyte = FileUtils.imageToByte(path);
		if (picbyte != null && picbyte.length > 0) {
			addedByPgpV1_2(picbyte, path);
		}

		if (picbyte == null || picbyte.length <= 0
				|| picbyte.length / 1024 >= 100) {
			isWaterOk = false;
		}
		return isWaterOk;
	}

	/**
	 * 播放当前动作提示的翻转退出动画
	 * 
	 * @param i 当前动作序号
	 */
	private void showPromptMessageForOut(int i) {
		// Flips out the panel of action i. The listener's onAnimationEnd hides the panel and
		// prompts action ntimes. Codes outside 0 to 4 start no animation, so no next prompt
		// follows.
		LogUtil.i(TAG, " 535 positions[index] = " + positions[i]);
		switch (positions[i]) {
		case 0:

			animationForR2LOut.setAnimationListener(animationListenerGaze);
			llGaze.startAnimation(animationForR2LOut);
			break;
		case 1:

			animationForR2LOut.setAnimationListener(animationListenerShake);
			llShake.startAnimation(animationForR2LOut);
			break;
		case 2:

			animationForR2LOut.setAnimationListener(animationListenerNod);
			llNod.startAnimation(animationForR2LOut);
			break;
		case 3:

			animationForR2LOut.setAnimationListener(animationListenerLeft);
			llLeft.startAnimation(animationForR2LOut);
			break;
		case 4:

			animationForR2LOut.setAnimationListener(animationListenerRight);
			llRight.startAnimation(animationForR2LOut);
			break;
		}
	}

	/**
	 * 显示提示信息 自动播放动画，切换提示信息 CurrentAction
	 * 
	 * @param index 当前动作序号
	 */
	private void showPromptMessage(int index) {
		Log.d(TAG, "showPromptMessage() , index(ntimes) = " + index
				+ ", positions[index] = " + positions[index]);
		if (isPause) {
			return;
		}
		// Shows the panel, animation and voice for the action at index and records mMove. It then
		// starts the progress bar, and one second later switches the detector to that action and
		// turns detection back on.
		actionHint = null;
		switch (positions[index]) {
		case 0:
			llGaze.setVisibility(View.VISIBLE);
			actionHint = "请注视屏幕";
			Log.e("gaze", "凝视语音和字母开始");
			//凝视语音提示
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_GAZE, 7);
			mMove = "g";
			break;
		case 1:
			llShake.setVisibility(View.VISIBLE);
			adShake.start();
			actionHint = "请缓慢摇头";
			mBaseSurfaceView
					.play(BaseSurfaceView.AUDIO_SHAKE, 8);
			mMove = "s";
			break;
		case 2:
			llNod.setVisibility(View.VISIBLE);
			adNod.start();
			actionHint = "请缓慢点头";
			mBaseSurfaceView
					.play(BaseSurfaceView.AUDIO_NOD, 9);
			mMove = "n";
			break;
		case 3:
			llLeft.setVisibility(View.VISIBLE);
			adLeft.start();
			actionHint = "请左转头摆正";
			// 添加动作语音提示
			mBaseSurfaceView
					.play(BaseSurfaceView.AUDIO_LEFT, 10);
			mMove = "l";
			break;
		case 4:
			llRight.setVisibility(View.VISIBLE);
			adRight.start();
			actionHint = "请右转头摆正";
			// 添加动作语音提示
			mBaseSurfaceView
					.play(BaseSurfaceView.AUDIO_RIGHT, 11);
			mMove = "r";
			break;

		}
		// The hint text is not shown once a failure voice is playing or a result has begun.
		if (!isFailPlaying && !hasFinishStart) {
			txtMessage.setText(actionHint);
			txtMessage.invalidate();
			Log.d(TAG, "更新动作提示");
		}

		showProgressbar();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The delayed step reads ntimes at run time rather than index. The two match
				// unless ntimes changes within that second.
				if (GarraDorHelper.getFaceGarraDorWrapper() != null) {
					final int[] methods = new int[1];
					methods[0] = positions[ntimes];
					GarraDorHelper.setMethodIndex(methods);
					currentAction = positions[ntimes];
					
					postDelayGazeSucceed();

					isLiveDetectstart = true;

				}
			}
		}, 1 * 1000);

	}
	
	private void postDelayGazeSucceed(){
		// Three seconds after detection switches to gaze, the helper is told to force a live
		// result. onPause sets it back to false.
		if (currentAction == 0) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					GarraDorHelper.setForceLive(true);
					Log.e("gaze", "凝视动作（定时提醒），应该比动作检测慢2.5秒");
				}
			}, 3000);
		}
	}

	/**
	 * 根据positons[动作]，停止对应动作图片播放
	 * 
	 * @param i 需要停止的动作位置
	 */
	private void stopAnimation(int i) {
		// Gaze (0) has no frame animation, so only codes 1 to 4 stop one.
		switch (positions[i]) {
		case 1:
			adShake.stop();
			break;
		case 2:
			adNod.stop();
			break;
		case 3:
			adLeft.stop();
			break;
		case 4:
			adRight.stop();
			break;

		}

	}

	/**
	 * 进度条动画显示
	 */
	private void showProgressbar() {
		// Each action gets a new thread that steps mCount from 0 to 1001, sleeping sleepTime ms
		// per step. Reaching 1001 with a non-zero sleepTime while isProgressOver is still true
		// counts as a timeout with reason 5. A sleepTime of 10 times out after about 10 s.
		isProgressOver = true;
		mCount = 0;
		sleepTime = getSleepTime();
		mRoundProgressBar.setMax(1000);

		mRoundProgressBar.setProgress(mCount);
		threadForProgress = new Thread() {

			@Override
			public void run() {

				// The loop also ends early when releaseThreadForProgress clears isProgressRun.
				while (isProgressRun) {
					if (mCount <= 1000) {
						mCount += 1;
						if (mRoundProgressBar != null) {
							mRoundProgressBar.setProgress(mCount);
						}

						if (threadForProgress != null) {
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						if (mCount == 1001) {// 进度走完，判断是否超时
							// sleepTime为0表示该动作已结束，不再按超时处理
							if (sleepTime != 0) {
								if (isProgressOver) {// 避开一次动作结束后，快速进入第二次动作结束中闲置

									isLiveDetectstart = false;
									// 动作检测时间结束
									mReason = "5";
									LogUtil.i(TAG, "showProgressbar(), mRezion = "
											+ mReason);
									hasFinishStart = true;

									if (notSkipBack) {
										// isFailOnly is reset so that the timeout failure is sent
										// even if an earlier failure had already cleared it.
										isFailOnly = true;
										sendFailMsg(false);
									}

								}
							}
							releaseThreadForProgress();

							break;
						}
					}
				}
			}
		};
		isProgressRun = true;
		threadForProgress.start();
	}

	/**
	 * 活检结束，释放进度进程
	 */
	private void releaseThreadForProgress() {
		// Only clears the flag and the reference. The thread stops after its current step, and the
		// null reference also skips its next sleep.
		if (threadForProgress != null) {
			isProgressRun = false;
			threadForProgress = null;
		}
	}

	/**
	 * 引导结束，显示第一个动作提示并启动动作检测
	 */
	private void liveStart() {

		// Ends the guide and shows the first action's panel. After a 1 ms post, preGarraDorStart
		// starts the sequence.
		isGuidePassed = true;// 引导结束

		ivFaceRect.setVisibility(View.VISIBLE);
		ivGuider.setVisibility(View.GONE);
		llStart.setVisibility(View.GONE);

		if (positions[0] == 0) {
			llGaze.setVisibility(View.VISIBLE);
		} else if (1 == positions[0]) {
			llShake.setVisibility(View.VISIBLE);
		} else if (2 == positions[0]) {
			llNod.setVisibility(View.VISIBLE);
		} else if (3 == positions[0]) {
			llLeft.setVisibility(View.VISIBLE);
		} else if (4 == positions[0]) {
			llRight.setVisibility(View.VISIBLE);
		}
		// 为了更好的衔接动画
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				preGarraDorStart();
			}
		}, 1);

	}

	/**
	 * 公共的页面等信息的释放， A:停止进度条动画 B:动画停止 释放资源文件
	 */
	private void releaseForCommon() {
		// If the camera-failure toast was shown after the configuration loaded, the activity only
		// finishes.
		if (hasToastShowed && hasXmlParsed) {
			finish();
			return;
		}
		LogUtil.i(TAG, " +++++ 706 releaseForCommon ++++ notSkipBack = "
				+ notSkipBack + " hasFinishStart = " + hasFinishStart);
		// From here on, frames, prompts and most voice callbacks are ignored.
		isPause = true;

		releaseThreadForProgress();

		FileUtils.deleteFile(FileUtils.getCachePath(), null);

		FileUtils.setmSaveBitmapIndex(0); // 重置bmp文件的序号
		FileUtils.setTmpIndex(0); // 重置bmp文件的序号
		GarraDorHelper.setDebugMode(false);

		if (mBaseSurfaceView != null) {
			mBaseSurfaceView.stop();
		}

		// If detection is under way and no result has been produced yet, leaving the screen
		// produces a failure. isSkipBack = true sets mReason to "0" and returns without playing the
		// failure voice. If detection has not started yet, the activity just finishes.
		if (!hasFinishStart) {
			if (notSkipBack) {
				notSkipBack = false;
				LogUtil.i(TAG, "+++++ 1033 LIVE_CALLBACK_12 ++++");
				setExtraForIntentV1_2(true);
			} else {
				finish();
			}
		}

		// A result whose voice was still playing is delivered now, because that voice's completion
		// callback returns early once isPause is set.
		dealResult();
	}

	/**
	 * 处理语音播放中尚未返回的结果
	 */
	private void dealResult() {
		if (isFailPlaying) {
			toFail();
		}
		if (isSuccessPlaying) {
			toSuccess();
		}
	}

	/**
	 * 返回成功消息
	 */
	private void toSuccess() {

		// Carries picbyte as pic_result. If a SuccessActivity class loads, it is started with the
		// bundle. Otherwise the bundle becomes this activity's RESULT_OK data. Either way the
		// working folder is deleted and the activity finishes.
		Intent intentForSuccess = null;
		Bundle bunleForResult = new Bundle();
		// 处理需要回传的信息
		bunleForResult.putByteArray("pic_result", picbyte);
		if (picbyte != null) {
			bunleForResult.putBoolean("check_pass", true);
		} else {
			bunleForResult.putBoolean("check_pass", false);
		}

		ClassLoader loader = GarraDorActivity.class.getClassLoader();
		try {
			Class<?> classForName = loader
					.loadClass("com.garrador.SuccessActivity");
			intentForSuccess = new Intent(this, classForName);
			intentForSuccess.putExtra("result", bunleForResult);
			startActivity(intentForSuccess);
			LogUtil.i(TAG, "toSuccess() mRezion = " + mReason);

		} catch (ClassNotFoundException e1) {
			intentForSuccess = new Intent();
			intentForSuccess.putExtra("result", bunleForResult);
			GarraDorActivity.this.setResult(Activity.RESULT_OK,
					intentForSuccess);
			LogUtil.i(TAG, "toSuccess()_RESULT_OK mRezion = " + mReason);
		}

		FileUtils.deleteFile(dirPicSave, null);

		finish();
	}

	/**
	 * 返回失败消息
	 */
	private void toFail() {
		// Delivers the same way as toSuccess, with pic_result null and check_pass false, plus
		// mMove and the reason under the key mRezion.
		Intent intentForFail = null;
		Bundle bundleForFail = new Bundle();
		bundleForFail.putByteArray("pic_result", null);
		bundleForFail.putBoolean("check_pass", false);
		bundleForFail.putString("mMove", mMove);
		bundleForFail.putString("mRezion", mReason);

		ClassLoader loader = GarraDorActivity.class.getClassLoader();
		try {
			Class<?> classForName = loader
					.loadClass("com.garrador.FailActivity");
			intentForFail = new Intent(this, classForName);
			intentForFail.putExtra("result", bundleForFail);
			startActivity(intentForFail);
			LogUtil.i(TAG, "toFail() mRezion = " + mReason);
		} catch (ClassNotFoundException e) {
			intentForFail = new Intent();
			intentForFail.putExtra("result", bundleForFail);
			GarraDorActivity.this.setResult(Activity.RESULT_OK,
					intentForFail);
			LogUtil.i(TAG, "toFail()_RESULT_OK mRezion = " + mReason);
		}

		FileUtils.deleteFile(dirPicSave, null);

		finish();
	}

	/**
	 * 给图片加上PGP信息
	 * 
	 * @param picture 图片数据
	 * @param savePath 保存路径
	 */
	private synchronized void addedByPgpV1_2(byte[] picture, String savePath) {
		// Runs only when rectangle adding is on. The photo bytes go through buildPGPFromStream
		// with their length and the JPG type, and picbyte is replaced by the output. When enabled,
		// the output is saved over savePath and passed to the media scanner. The method is
		// synchronized on the activity, so two calls never replace picbyte at the same time.
		if (ValueUtils.isAddRectable()) {
			ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(
					picture);
			ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
			PgpUtil.buildPGPFromStream(mByteArrayInputStream,
					mByteArrayOutputStream, picture.length, "JPG");
			picbyte = mByteArrayOutputStream.toByteArray();// 加上水印和layer
			if(ValueUtils.isPgpSaveSdcard()){
				FileUtils.saveImageByByteAndPath(picbyte, savePath);
				mMediaScanner.scanFile(savePath, "image/*");
			}

			if (mByteArrayInputStream != null) {
				try {
					mByteArrayInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mByteArrayOutputStream != null) {
				try {
					mByteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 显示Toast
	 */
	private void showToast(CharSequence text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	/**
	 * 隐藏Toast
	 */
	private void hideToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * 提示翻转动画结束后，显示下一个动作的提示
	 */
	private Animation.AnimationListener animationListenerGaze = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		// The next-one callback has already advanced ntimes, so this prompts the following action.
		// The gaze text is hidden as well.
		@Override
		public void onAnimationEnd(Animation animation) {
			llGaze.setVisibility(View.GONE);
			tvGaze.setVisibility(View.GONE);
			showPromptMessage(ntimes);
		}
	};

	/**
	 * 提示翻转动画结束后，显示下一个动作的提示
	 */
	private Animation.AnimationListener animationListenerNod = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llNod.setVisibility(View.GONE);
			showPromptMessage(ntimes);
		}
	};

	/**
	 * 提示翻转动画结束后，显示下一个动作的提示
	 */
	private Animation.AnimationListener animationListenerShake = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llShake.setVisibility(View.GONE);
			showPromptMessage(ntimes);
		}
	};

	/**
	 * 提示翻转动画结束后，显示下一个动作的提示
	 */
	private Animation.AnimationListener animationListenerLeft = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llLeft.setVisibility(View.GONE);
			showPromptMessage(ntimes);
		}
	};

	/**
	 * 提示翻转动画结束后，显示下一个动作的提示
	 */
	private Animation.AnimationListener animationListenerRight = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llRight.setVisibility(View.GONE);
			showPromptMessage(ntimes);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// The guide animation is fetched 50 ms later on the UI thread. Until then backgroundAnim
		// is null.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mRoundProgressBar.setVisibility(View.VISIBLE);

				backgroundAnim = (AnimationDrawable) imgGuider.getBackground();
				backgroundAnim.stop();
			}
		}, 50);
	}

	/**
	 * The progress bar's per-step delay comes straight from the configuration.
	 */
	private int getSleepTime() {
		return ValueUtils.getSingleActionDectTime();
	}

	/**
	 * 动作完成后，开启一个动画来给用户反馈。
	 */
	private void startSucceedAnim() {
		imgSucceed.setVisibility(View.VISIBLE);
		succeedAnim = (AnimationDrawable) imgSucceed.getBackground();
		succeedAnim.start();
	}

	/**
	 * 停止完成动作动画
	 */
	protected void stopSucceedAnim() {
		// Hides the success image without stopping its animation.
		imgSucceed.setVisibility(View.GONE);
	}

	/**
	 * 引导过后，活检之前，初始化一些变量
	 */
	private void preGarraDorStart() {
		if (isPause) {
		return;
		}

		// Counting restarts from the first action. notSkipBack is set after the first prompt, and
		// from then on processGarraDorResult and releaseForCommon produce a result.
		nSuccessCnt = 0;// 成功动作数目置为0

		ntimes = 0;
		showPromptMessage(ntimes); // 动作检测方法的传入在其中

		notSkipBack = true;
	}

	/**
	 * 引导过程结束后，激活动作检测
	 */
	private void startLiveDectAfterGuide() {
		// firstActionPlayCount ends the guide only once, even if the quality-success listener
		// fires again.
		if (firstActionPlayCount) {
			firstActionPlayCount = false;
			
			updateUIOnQualityCheckSucess();

			isLiveDetectstart = true;
			notSkipBack = true;

			liveStart();

			Log.e(TAG, "引导过程结束，启动动作检测 ");
		}

	}

	/**
	 * 重置引导
	 */
	private void resetGuide() {
		// Drops the frames pooled during the guide and resets the helper's valid count, so the
		// guide's quality check starts over.
		frontPool.clear();
		GarraDorHelper.resetValidCount();
		Log.e(TAG, "引导过程在声音提示时出现连续性异常");
	}

	/**
	 * Device strings set in onCreate and tested in onPreviewFrame. Their empty defaults mean the
	 * comparisons there never meet null.
	 */
	String model = "";
	String mNexus6 = "";
	String mHuaWei = "";

	 // OPPO定义
	 String modelForOppo = "";
	 String oppon5207 = "";
	 String oppoN1 = "";
	 boolean isOPPON1 = false;

}
