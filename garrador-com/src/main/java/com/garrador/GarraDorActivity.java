/*
 * Runs a face liveness check on camera preview frames and reports the outcome through a result
 * bundle. onCreate checks a serial from the intent extras against a device ID, picks the ordered
 * action codes, starts the detector and builds the view. Each frame is cropped to 640×480, turned
 * into YUV and sent either to a guide phase, which runs quality checks until a success callback
 * starts the actions, or to an action phase that fills per-action picture pools. Detector
 * listeners set shared flags such as isFinished, isLivePassed and mReason, which
 * processGarraDorResult turns into a report on the next frame. Voice completion callbacks move to
 * the next prompt and finally open a success or fail screen, or set this activity's result; isOnly
 * and isFailOnly keep each kind of report to one, and a 60-second timer fails a guide that never
 * ends.
 */
package com.garrador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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

import com.dravelin.FaceSDK.FaceQualityScoreCompare;
import com.dravelin.FaceSDK.QueuePicturePool;
import com.dravelin.FaceSDK.SortedPicturePool;
import com.dravelin.a.animation.Rotate3dAnimation;
import com.dravelin.a.detect.GarraDorHelper;
import com.dravelin.display.FaceGuide;
import com.dravelin.FaceSDK.CompareScoreInterface;
import com.dravelin.prefs.SharedPrefs;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.matching.UvcInputAPI;
import com.garrador.data.ConstantValues.BAD_REASON;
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
import com.garrador.utils.ToolUtils;
import com.garrador.utils.Util;
import com.garrador.view.BaseSurfaceView;
import com.garrador.view.RoundProgressBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

public class GarraDorActivity extends Activity implements Camera.AutoFocusCallback,
		Camera.PreviewCallback, Handler.Callback, SurfaceHolder.Callback,
		android.view.View.OnClickListener{

	private final String TAG = GarraDorActivity.class.getSimpleName();

	/**
	 * Set only by releaseForCommon during onPause; once true, onPreviewFrame drops every frame,
	 * the guide timer stops at its next tick and the voice completion callbacks return without
	 * acting.
	 */
	private boolean isPause;
	/**
	 * Set by liveStart. It switches onPreviewFrame from the guide branch to the action branch and
	 * arms most detector failure listeners, which ignore results while it is false.
	 */
	private boolean isGuidePassed;
	/**
	 * Set by onGarraDorPass when every action passed and frontPool holds at least one frame; the
	 * next frame then reports through processGarraDorResult.
	 */
	private boolean isLivePassed;
	/**
	 * True once the face-in voice has ended; with isGuidVoiceStart it tells the continuity and
	 * quality-success listeners whether that voice is still playing.
	 */
	private boolean isGuiVoiceOver = false;
	/**
	 * Raised when the camera opens and again when the face-in voice ends; the action branch turns
	 * it into isPlayOver at the first frame on which the audio view reports STATE_OVER.
	 */
	private boolean isFirstPlay;
	/**
	 * Action frames reach the detector and the pools only once this is true, so nothing is
	 * processed while the first voice is still playing.
	 */
	private boolean isPlayOver;
	/**
	 * True while an action's progress bar counts; the timeout at the bar's end fires only while it
	 * is still true, so pass, no-face and several-faces results clear it to keep the timeout from
	 * reporting a second time.
	 */
	private boolean isProgressOver = true;
	/**
	 * Cleared by the first call of setExtraForIntentV1_2, so a result is built at most once; the
	 * failure and pass listeners also stop acting once it is false.
	 */
	private boolean isOnly = true;
	/**
	 * Cleared by the first sendFailMsg so only one fail voice or fail result starts; the action
	 * timeout sets it back to true before sending its own failure.
	 */
	private boolean isFailOnly = true;
	/**
	 * Set by failure listeners and by memory errors; processGarraDorResult clears it on the next
	 * action frame after starting the report.
	 */
	private boolean isFinished;
	/**
	 * Gate for the action branch of onPreviewFrame: cleared when the surface changes and on each
	 * failure, set again one second after each prompt so the detector is switched to the new
	 * action before frames reach it.
	 */
	private boolean isLiveDetectstart = true;
	private boolean isProgressRun;
	/**
	 * False until the action phase starts. processGarraDorResult reports only while it is true,
	 * and releaseForCommon uses it to choose between reporting and a plain finish.
	 */
	private boolean notSkipBack;
	/**
	 * Marks that a result is under way or delivered; it blocks the return icon, the
	 * quality-success listener, the prompt text and the pause-time report.
	 */
	private boolean hasFinishStart;
	/**
	 * True from the start of the pass voice to its completion; if the activity pauses in between,
	 * dealResult delivers the success at once.
	 */
	private boolean isSuccessPlaying;
	/**
	 * Counterpart of isSuccessPlaying for the fail voice started by sendFailMsg.
	 */
	private boolean isFailPlaying;
	/**
	 * Keeps the camera error toast to one showing; reset when the camera opens.
	 */
	private boolean hasToastShowed;
	/**
	 * False during onCreate until initForCreate returns. The camera-open failure path in
	 * surfaceCreated acts only while it is true and clears it, so that path reports once.
	 */
	private boolean hasXmlParsed;
	/**
	 * Set when a non-final action passes while its voice is still playing; onActionCompletion then
	 * plays the next-one voice. It is cleared whenever the next-one voice is started.
	 */
	private boolean hasActionSuccess;

	/**
	 * Number of actions passed so far, compared with positions.length in onGarraDorPass.
	 */
	private int nSuccessCnt;
	/**
	 * Index into positions of the current action; preGarraDorStart sets it to 0 and each completed
	 * next-one voice adds one.
	 */
	private int ntimes = 0;
	/**
	 * Milliseconds the progress thread sleeps per step. Zero makes the bar run to its end at once
	 * and keeps the timeout from firing.
	 */
	private int sleepTime;
	/**
	 * Progress steps of the current action, counted from 0 up to 1001 by the progress thread.
	 */
	private int mCount;
	private int widthPixels;
	private int heightPixels;

	/**
	 * Action codes in the order they are prompted, built by initPositions; showPromptMessage maps
	 * 0, 1, 2, 3, 4, 7 and 9 to prompts, and code 6 is set on the detector during the guide and
	 * between actions.
	 */
	private int[] positions;

	/**
	 * Bytes of the image sent back as pic_result; replaced by processPic, processPicFail,
	 * processPic5ik and waterAndPgpV1_2.
	 */
	private byte[] picbyte;
	/**
	 * Label of the last prompted action, sent as mMove in failure bundles.
	 */
	private String mMove = "";
	/**
	 * mReason starts at "-1011". The no-face and several-faces listeners act only while it still
	 * holds that value, so they never overwrite a reason set earlier.
	 */
	private String mReason = BAD_REASON.CHECK_ABNORMALITY_FAILED;

	private SurfaceHolder mSurfaceHolder;
	private Handler mHandler;

	private Toast mToast;

	private ImageView imgShake;
	private ImageView imgNod;
	private ImageView imgleft;
	private ImageView imgright;
	private ImageView imgblink;
	private ImageView imgopenmoutch;
	private ImageView ivFaceRect;
	private ImageView ivGuider;
	private ImageView ivStart;
	private ImageView ivReturn;
	private TextView tvGaze;
	private TextView txtMessage;
	private TextView tvTip;
	private LinearLayout llStart;
	private LinearLayout llShake;
	private LinearLayout llGaze;
	private LinearLayout llLeft;
	private LinearLayout llRight;
	private LinearLayout llNod;
	private LinearLayout ll_Blink;
	private LinearLayout ll_Openmouth;
	private RelativeLayout rlForTip;

	private Animation animationForR2LOut;

	private AnimationDrawable adShake;
	private AnimationDrawable adLeft;
	private AnimationDrawable adRight;
	private AnimationDrawable adNod;
	private AnimationDrawable adBlink;
	private AnimationDrawable adOpenMouth;
	private SurfaceView mSurfaceView;
	private BaseSurfaceView mBaseSurfaceView;
	private RoundProgressBar mRoundProgressBar;

	/**
	 * Guide rectangle from FaceGuide, passed to every checkQuality call.
	 */
	private FaceDetect.FaceRect guideTHIDFaceRect;
	private Thread threadForProgress;
	private MediaScanner mMediaScanner;
	/**
	 * Front-face frames ranked by FaceQualityScoreCompare, built with capacity getMaxImgNum;
	 * filled during the guide and on gaze frames, and read in TreeMap order by processPic and
	 * processPicFail.
	 */
	private SortedPicturePool frontPool = new SortedPicturePool(
			ValueUtils.getMaxImgNum());
	/**
	 * Action pools built with capacity 3 for shake and 1 for the others; processPic reads each
	 * from its highest index down. failPool takes every processed action frame for processPicFail.
	 */
	private QueuePicturePool shakePool = new QueuePicturePool(3);
	private QueuePicturePool nodPool = new QueuePicturePool(1);
	private QueuePicturePool blinkPool = new QueuePicturePool(1);
	private QueuePicturePool openMouthPool = new QueuePicturePool(1);
	private QueuePicturePool gazePool = new QueuePicturePool(1);
	private QueuePicturePool failPool = new QueuePicturePool(1);

	/**
	 * Action code the detector is set to; onPreviewFrame uses it to choose which pool receives a
	 * frame.
	 */
	private int currentAction;

	/**
	 * 是否把图片保存到sd卡（默认为false）
	 */
	private boolean isSaveSd = false;
	/**
	 * Output directory. processPic and processPicFail append a date folder for one call and set it
	 * back to the cache or DCIM path on both exits; onCreate points it at the cache unless
	 * isSaveSd is on.
	 */
	private static String dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
	private static String dirPicSave1 = FileUtils.getSdcardPath() + "/DCIM/pic/pic1.jpg";
	private static String dirPicSave2 = FileUtils.getSdcardPath() + "/DCIM/pic/pic2.jpg";
	private static String dirPicSave3 = FileUtils.getSdcardPath() + "/DCIM/pic/pic3.jpg";

	/**
	 * File names joined to dirPicSave: bestPic.jpg is the saved front image, bestPic1.jpg carries
	 * one embedded action image and bestPic2.jpg carries two.
	 */
	private static String sdcardPath = "bestPic.jpg";
	private static String sdcardPath1 = "bestPic1.jpg";
	private static String sdcardPath2 = "bestPic2.jpg";

	/**
	 * Names of the tagged action images written by addActionPicInfo and getSavePicPath.
	 */
	private static String shakePath = "shakePic.jpg";
	private static String nodPath = "nodPic.jpg";
	private static String GazePath = "gazePic.jpg";
	private static String blinkPath = "blinkPic.jpg";
	private static String failPath = "failPic.jpg";
	private static String openMouthPath = "openMouthPic.jpg";

	/**
	 * Set when the face-in voice starts; after that each quality failure restarts the guide
	 * animation.
	 */
	private boolean flickerable = false;
	private ImageView imgGuider;
	/**
	 * Fetched from the guide image 50 ms after onResume; it is null until then.
	 */
	AnimationDrawable backgroundAnim = null;

	private ImageView imgSucceed;
	AnimationDrawable succeedAnim = null;

	private LogcatFileManager log;
	private String currTime;

	/**
	 * True for the first second after the camera opens; during the guide it drops continuity
	 * results and keeps checkQuality from running.
	 */
	private boolean ignorBadContinuity = true;
	/**
	 * True while the face-in voice plays; startFaceInRunnable sets it and onFaceInCompletion
	 * clears it.
	 */
	private boolean isGuidVoiceStart = false;

	/**
	 * Keeps startLiveDectAfterGuide to a single run.
	 */
	private boolean firstActionPlayCount=true;
	/**
	 * Set on under exposure and cleared on a valid or failed quality check; while set,
	 * startFaceInRunnable reposts itself instead of playing the face-in voice.
	 */
	private boolean isUnderExposure = false;
	/**
	 * Sets up the run: checks the serial, loads action settings, starts the detector and views,
	 * works out whether frames must be flipped and starts the guide timeout. Early exits finish
	 * with a failed result before the camera opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		Date d1 = new Date(System.currentTimeMillis());
		// Start time; each result bundle reports the milliseconds since this as timeConsuming.
		timeConsuming = d1.getTime();
		ValueUtils.setDebug(true);
		// Clears the app cache directory before any output is written.
		FileUtils.deleteFile(getCacheDir().getPath(), null);

		// With isSaveSd off, output goes to a folder under the app cache; dirPicSave is static, so
		// this also holds for later instances.
		if (!isSaveSd) {
			dirPicSave = getCacheDir().getPath() + "/dravelin/";
		}
		mHandler = new Handler(this);
		FileUtils.init(this);

		hasXmlParsed = false;
		XmlParserHelper.getInstance().getConfigData(this, null);
		Bundle extraBundle = getIntent().getBundleExtra("comprehensive_set");

		// A missing bundle gives a null serial, which fails the check below.
		String entryptedStr = extraBundle != null ? extraBundle.getString("SerialNumber") : null;
		// Hex of an X.509-encoded RSA public key, parsed by decryptRsaString.
		String key = "305c300d06092a864886f70d0101010500034b003048024100"
				+ "f39c2f3721722d0caeddeefbd82d0442" + "091bfb13fdf008ebad4992d3948dc00e"
				+ "f09e53db4802b4d7b8c768e3ca949bfb"
				+ "32a398f262de4b3e7a006701cfc15c67" + "0203010001";
		String decryptedStr = decryptRsaString(entryptedStr, key);

		String SerialNumber = getDeviceUuid();
		// The decrypted serial must equal getDeviceUuid for this device; otherwise the activity
		// returns check_pass false with reason "-1000" before any view or camera is set up.
		if (decryptedStr == null || !SerialNumber.equals(decryptedStr)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("check_pass", false);
			bundle.putString("mRezion", "-1000");
			intent.putExtra("result", bundle);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			return;
		}

		// With extras, the count from selectActionsNum (default "3") goes to
		// ToolUtils.setActionNum. Without them fixed defaults apply: random order over "01279",
		// two actions and 8 per action, which getSleepTime uses as ms per step, so a bar lasts
		// about 1001 × 8 ms ≈ 8 s.
		if (extraBundle != null) {
			ToolUtils.getInstance().setActionNum(extraBundle,
					Integer.parseInt(extraBundle.getString("selectActionsNum",
							"3")));
		} else {
			ValueUtils setter = new ValueUtils();
			setter.setRandomable(true);
			setter.setActions("01279");
			ValueUtils.setSelectActionsNum("2");
			ValueUtils.setSingleActionDectTime(8);
			setter.setWaterable(false);
			ValueUtils.setOpenSound(true);
		}
		// May finish the activity when the detector fails to start; hasXmlParsed is set right
		// after either way.
		initForCreate();
		hasXmlParsed = true;
		initLiveDectCallback();
		
		// Model strings with spaces removed, compared with a fixed list of models below.
		mNexus6 = Build.MODEL.replaceAll(" ", "");
		oppoModel  = Build.MODEL.replaceAll(" ", "");		
		phoneModel = Build.MODEL.replaceAll(" ", "");
		// For one manufacturer, the first three characters of the model are also compared with the
		// list.
		if(Build.MODEL.length()>3 && Build.MANUFACTURER.equalsIgnoreCase("huawei"))
		{
			mHuaWei =  Build.MODEL.substring(0, 3);
		}
		// mUpsideDown4 ends false only when a front camera exists and the model is outside the
		// list; when true, onPreviewFrame passes each frame through UVCYuvFlip.
		if(hasFrontFacingCamera()
				&&!(mNexus6.equalsIgnoreCase("Nexus6P")
						||mNexus6.equalsIgnoreCase("Nexus6")
						||mNexus6.equalsIgnoreCase("Nexus6p")
						||Build.MODEL.equals("ATH-TL00")
						||Build.MODEL.equals("ATH-UL00")
						||Build.MODEL.equals("ATH-AL00")
						||Build.MODEL.equals("ATH AL00")
						||Build.MODEL.equals("N1T")
						||mHuaWei.equals("ATH")
						||Build.MODEL.equals("20151129Q")
						||oppoModel.equalsIgnoreCase("OPPON3")
						||oppoModel.equalsIgnoreCase("OPPON5117")
						||oppoModel.equalsIgnoreCase("OPPON5209")
						||oppoModel.equalsIgnoreCase("OPPON5207")
						||oppoModel.equalsIgnoreCase("oppon1")
						)
			)
		{
			mUpsideDown4 = false;
		}
		else
		{
			mUpsideDown4 = true;
		}
		// mUpsideDown2 comes from the first seven characters of models at least eight characters
		// long; shorter models keep false.
		if(phoneModel.length() >= 8)
		{
			String subPhoneName;
			subPhoneName = phoneModel.substring(0, 7);
			mUpsideDown2 = subPhoneName.equalsIgnoreCase("x98plus");
		}

		// Devices with only a back camera get flipped frames.
		if( !CameraUtils.hasFrontFacingCamera() && CameraUtils.hasBackFacingCamera())
			mUpsideDown4 = true;
		// The field initializer already built the 60-second timer, so normally only start() runs
		// here; a new one is made if the field was cleared.
		if(mMyTimeCount!=null){
			mMyTimeCount.start();
		}else{
			mMyTimeCount=new MyTimeCount(60000,1000);
			mMyTimeCount.start();
		}

	}

	/**
	 * Starts the log file manager writing log.txt in a folder named by the current date under the
	 * crash log path, creating the folder first.
	 */
	private void openLog() {
		log = LogcatFileManager.getInstance();
		if (log != null) {
			currTime = TimeUtils.getDateFormat(2);
			File file = new File(FileUtils.getCrashLogPath() + currTime + "/");
			if (!file.exists()) {
				file.mkdirs();
			}
			log.start(file.getAbsolutePath() + "/log.txt");
		}
	}

	/**
	 * Registers the detector callbacks. Failure callbacks that only set isFinished are reported on
	 * the next frame by processGarraDorResult. The no-face and several-faces callbacks report at
	 * once through sendFailMsg.
	 */
	private void initLiveDectCallback() {
		// The listeners are registered through static setters; the instance made here is not kept.
		new GarraDorHelper();
		// The bad 3D, skin color, movement and not-live listeners share one pattern: they act only
		// after the guide and before any report, stop the progress thread, and pick a detailed
		// reason only when isDistingguishReason is on, else the generic one.
		GarraDorHelper.setBad3DListener(new GarraDorHelper.Bad3DStructureListener() {

			@Override
			public void onBad3DStructureResult() {
				if (isGuidePassed && isOnly && isFailOnly) {
					isFinished = true;
					stopProgressBar(false);
					if (ValueUtils.isDistingguishReason()) {
						mReason = BAD_REASON.CHECK_3D_FAILED;
					} else {
						mReason = BAD_REASON.CHECK_ABNORMALITY_FAILED;
					}
					LogUtil.i(TAG, "243 mRezion = " + mReason);
				}
			}
		});
		GarraDorHelper.setBadColorListener(new GarraDorHelper.BadColorListener() {

			@Override
			public void onBadColorResult() {
				if (isGuidePassed && isOnly && isFailOnly) {
					isFinished = true;
					stopProgressBar(false);
					if (ValueUtils.isDistingguishReason()) {
						mReason = BAD_REASON.CHECK_SKIN_COLOR_FAILED;
					} else {
						mReason = BAD_REASON.CHECK_ABNORMALITY_FAILED;
					}
					LogUtil.i(TAG, "onBadColorResult(), mRezion = " + mReason);
				}
			}
		});
		GarraDorHelper
				.setBadContinuityListener(new GarraDorHelper.BadContinuityListener() {

					@Override
					public void onBadContinuityResult() {
						// During the guide, continuity failures are dropped in the first second,
						// restart the guide while the face-in voice plays, and are otherwise
						// ignored; after the guide they fail the run like the other listeners.
						if (!isGuidePassed && ignorBadContinuity)
							return;
						else if (!isGuidePassed && isGuidVoiceStart
								&& !isGuiVoiceOver) {
							resetGuide();
						} else {
							if (isOnly && isFailOnly) {
								if (isGuidePassed) {
									isFinished = true;
									stopProgressBar(false);
									if (ValueUtils.isDistingguishReason()) {
										mReason = BAD_REASON.CHECK_CONTINUITY_COLOR_FAILED;
									} else {
										mReason = BAD_REASON.CHECK_ABNORMALITY_FAILED;
									}
									LogUtil.i(TAG,
											"onBadContinuityResult(), mRezion = "
													+ mReason);
								}
							}
						}
					}

				});
		GarraDorHelper
				.setBadMovementListener(new GarraDorHelper.BadMovementTypeListener() {

					@Override
					public void onBadMovementTypeResult() {
						if (isGuidePassed && isOnly && isFailOnly) {
							isFinished = true;
							stopProgressBar(false);
							mReason = BAD_REASON.BAD_MOVEMENT_TYPE;
							LogUtil.i(TAG,
									"onBadMovementTypeResult(), mRezion = "
											+ mReason);
						}
					}
				});
		GarraDorHelper.setNoFaceListener(new GarraDorHelper.NoFaceListener() {

			@Override
			public void onNoFaceResult() {
				if (isGuidePassed && StringUtils.isStrEqual(mReason, BAD_REASON.CHECK_ABNORMALITY_FAILED)) {
					// Detection stops first so no more frames reach the detector, and
					// isProgressOver is cleared so the action timeout stays silent.
					isLiveDetectstart = false;
					stopProgressBar(false);
					isFinished = true;
					mReason = BAD_REASON.NO_FACE;
					sendFailMsg(false);
					isProgressOver = false;
				}
			}
		});
		GarraDorHelper.setGarraDorListener(new GarraDorHelper.GarraDorListener() {

			public void onNotLiveCallback() {
				if (isGuidePassed && isOnly && isFailOnly) {
					isFinished = true;
					stopProgressBar(false);
					mReason = BAD_REASON.NOT_LIVE;
					LogUtil.i(TAG, "onNotLiveCallback(), mRezion = " + mReason);
				}
			}
		});
		GarraDorHelper
				.setNotSingleFaceListener(new GarraDorHelper.NotSingleFaceListener() {

					@Override
					public void onNotSingleFaceResult() {
						if (isGuidePassed
								&& StringUtils.isStrEqual(mReason, BAD_REASON.CHECK_ABNORMALITY_FAILED)) {
							// Same steps as the no-face listener, with the several-faces reason.
							isLiveDetectstart = false;
							stopProgressBar(false);
							isFinished = true;
							mReason = BAD_REASON.MORE_FACE;
							sendFailMsg(false);
							isProgressOver = false;
						}
					}
				});
		GarraDorHelper
				.setLivePassListener(new GarraDorHelper.GarraDorPassListener() {

					@Override
					public void onGarraDorPass() {
						// Counts the pass. With two actions, the first pass gives nSuccessCnt 1 <
						// 2 and moves on; the second gives 2, ends the run and marks it passed if
						// frontPool holds a frame, else it fails with GET_PGP_FAILED.
						if (isOnly && isFailOnly) {
							hasActionSuccess = true;
							isFinished = false;
							nSuccessCnt++;
							isProgressOver = false;

							LogUtil.i(TAG, "onGarraDorPass(), nSuccessCnt = "
								+ positions.length + "----" + nSuccessCnt);

							if (positions.length <= nSuccessCnt) {
								hasActionSuccess = false;
								if (frontPool.getPictruePool().size() > 0) {
									isLivePassed = true;
									LogUtil.i("cccc","活检通过"+isLivePassed);
								} else {
									mReason = BAD_REASON.GET_PGP_FAILED;
									hasFinishStart = true;
									isFinished = true;
								}
							} else {
								// Zeroing sleepTime lets the current bar run out at once without a
								// timeout.
								stopProgressBar(true);
								// If the action's voice has ended, the next-one voice starts now;
								// otherwise hasActionSuccess stays true and onActionCompletion
								// starts it.
								if(mBaseSurfaceView.getStatus()==BaseSurfaceView.STATE_OVER)
								{
									hasActionSuccess = false;
									mBaseSurfaceView
											.play(BaseSurfaceView.AUDIO_NEXT_ONE, 1);
									startSucceedAnim();
									LogUtil.i("cccc","startSucceedAnim,活检动作结束后，闲置动作之前，nextone 语音之后");
								}
								else
									LogUtil.i("cccc","nextone 语音未结束");
								// Between actions the detector stays on code 6 until the next
								// prompt's delayed runnable sets the new action.
								int[] index = {6};
								GarraDorHelper.setMethodIndex(index);
								currentAction = 6;
							}
						}

					}
				});
		// Under exposure shows the dark-light tip and, through isUnderExposure, holds back the
		// face-in voice.
		GarraDorHelper.setUnderExposureListener(new GarraDorHelper.UnderExposureListener() {

			@Override
			public void onUnderExposure() {
				// 暗光
				GarraDorActivity.this.isUnderExposure = true;
				GarraDorActivity.this.updateUIOnUnderExposure();
			}
		});

		// Over exposure only shows the bright-light tip; no flag changes.
		GarraDorHelper.setCallbackListener(new GarraDorHelper.GarraDorListener() {
			public void onOverExposure() {
				// 强光处理
				GarraDorActivity.this.updateUIOnOverExposure();
			}
		});
		GarraDorHelper.setQualityFailListener(new GarraDorHelper.QualityCheckFailListener() {

			@Override
			public void onQualityCheckFail() {
				// Before the face-in voice starts, flickerable is false and the guide animation
				// stays still.
				if (flickerable) {
					backgroundAnim.start();
				}
				LogUtil.i("noface", "wurenlian");
				// Each quality failure toggles mUpsideDown4, so while no face is found later
				// frames alternate between flipped and unflipped input.
				if (!mUpsideDown4) {
					mUpsideDown4 = true;
				} else {
					mUpsideDown4 = false;
				}
				GarraDorActivity.this.updateUIOnQualityCheckFail();
			}
		});
		GarraDorHelper
				.setQualitySuccessListener(new GarraDorHelper.QualityCheckSuccessListener() {

					@Override
					public void onQualityCheckSucess() {
						// Ignored after the guide, once a result is under way, and while the
						// face-in voice plays; the first other success starts the actions.
						if (isGuidePassed || hasFinishStart || (isGuidVoiceStart && !isGuiVoiceOver)){
							return;
						}
						LogUtil.i(TAG, "引导过程结束，开始动作检测");
						startLiveDectAfterGuide();
					}

				});

		GarraDorHelper.setQualityValidListener(new GarraDorHelper.QualityCheckValidListener() {

			@Override
			public void onQualityCheckValid() {
				// A valid quality check stops the guide animation and hides the exposure tip;
				// backgroundAnim must have been set by onResume's delayed runnable.
				backgroundAnim.stop();
				if (rlForTip != null) {
					isUnderExposure = false;
					rlForTip.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Pausing ends the run: releaseForCommon may report first, then the camera, detector, pools,
	 * log and guide timer are released, so a report can still read the pools.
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
		// Undoes the force-live switch a gaze action may have set.
		GarraDorHelper.setForceLive(false);
		mCount = 0;

		GarraDorHelper.releaseWrapper(null);
		frontPool.clear();
		shakePool.clear();
		nodPool.clear();
		blinkPool.clear();
		openMouthPool.clear();
		gazePool.clear();
		failPool.clear();
		if (log != null) {
			log.stop();
		}
		if(mMyTimeCount!=null){
			mMyTimeCount.stopTimer();
			mMyTimeCount=null;
		}

		FileUtils.setmContext(null);
		System.gc();
	}

	/**
	 * Stops the timer if onPause did not, then deletes cached output and drops view and pool
	 * references.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMyTimeCount!=null){
			mMyTimeCount.stopTimer();
			mMyTimeCount=null;
		}
		clearReferences();
		System.gc();

	}

	/**
	 * When either flag is true, each frame is passed through UVCYuvFlip after mirroring;
	 * mUpsideDown4 is set in onCreate and toggled by quality failures.
	 */
	private boolean mUpsideDown4 = false;
	private boolean mUpsideDown2 = false;
	String mHuaWei = "";
	String mNexus6 = "";
	String oppoModel = "";
	String phoneModel = "";
	String oppoN2 = "";
	/**
	 * Synchronized on the activity, so frames are handled one at a time. The frame is cropped to a
	 * 640×480 bitmap, converted back to YUV, mirrored and maybe flipped, then sent to the guide or
	 * the action branch.
	 */
	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera camera) {

		if (isPause)
			return;

		Bitmap bitmap = null;
		try {
			// The decode size comes from getPictureSize, not the preview size; with a null camera
			// both stay 0.
			int width = 0;
			int height = 0;
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPictureSize();
				width = size.width;
				height = size.height;
			}
			Bitmap bmp = null;
			// A frame that fails to decode or rotate is skipped.
			if ((bmp = Util.byteToBitmap(data, width, height)) == null) {
				Log.e("abc", "onpreview frame 22222");
				return;
			}
			if ((bmp = Util.rotateBitmap(bmp, 90.0F)) == null) {
				Log.e("abc", "onpreview frame 3333");
				return;
			}

			// Narrow frames are scaled by 640/480 from their top-left 480×640 region and
			// center-cropped: 480×640 becomes about 640×853, and the crop starts at y = (853 −
			// 480) / 2 = 186. Wider frames are only center-cropped; 720×1280 starts at (40, 400).
			if (bmp.getWidth() <= 640) {
				Matrix matrix = new Matrix();
				float widthRatio = 640.0f / 480;
				float heightRatio = 640.0f / 480;
				matrix.postScale(widthRatio, heightRatio);
				bmp = Bitmap.createBitmap(bmp, 0, 0, 480, 640, matrix, true);
				bitmap = Bitmap.createBitmap(bmp, 0, (bmp.getHeight() - 480) / 2, 640, 480);
			} else {
				bitmap = Bitmap.createBitmap(bmp, (bmp.getWidth() - 640) / 2, (bmp.getHeight() - 480) / 2, 640, 480);
			}
			Log.e("abc", "onpreview frame 4444 ");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The detector sees only this buffer, mirrored by UVCYuvSPMirror with the arguments shown
		// and flipped when a device flag asks for it.
		byte[] workbuf = Util.getYUVByBitmap(bitmap);
		UvcInputAPI.UVCYuvSPMirror(640, 480, workbuf, 90, 1);
        if(mUpsideDown2 || mUpsideDown4)
             UvcInputAPI.UVCYuvFlip(640, 480, workbuf);
		try {
			// Action branch. The guide timeout is dropped at the first frame here.
			if (isGuidePassed) {
				if(mMyTimeCount!=null){
					mMyTimeCount.stopTimer();
					mMyTimeCount=null;
				}
				if (!isLiveDetectstart)
					return;
				if (isFirstPlay
						&& (mBaseSurfaceView.getStatus() == BaseSurfaceView.STATE_OVER)) {
					isFirstPlay = false;
					isPlayOver = true;
				}

				// Frames feed the detector only before a pass or failure and after the first
				// voice. frameCount is read before processFrame and written back after it; gaze
				// frames with an even count get a quality check and may enter frontPool.
				if (!isLivePassed && isPlayOver && !isFinished) {
					int frameCount = GarraDorHelper.getPassCount();
					GarraDorHelper.processFrame(workbuf);
					if (currentAction == 0) {
						if ((frameCount % 2) == 0) {
							SharedPrefs garraDorResult = GarraDorHelper
									.checkQuality(guideTHIDFaceRect, workbuf,
											false);
							if (garraDorResult != null) {
								frontPool
										.updatePicturePool(
												new FaceQualityScoreCompare(
														garraDorResult),
												workbuf);
							}
						}
					}
					// Each action code sends the frame to its own pool; codes 3 and 4 have none.
					// failPool takes every processed frame.
					if (currentAction == 1) {
						shakePool.updatePicturePool(workbuf);
					}
					if (currentAction == 2) {
						nodPool.updatePicturePool(workbuf);
					}
					if (currentAction == 9) {
						blinkPool.updatePicturePool(workbuf);
					}
					if (currentAction == 7) {
						openMouthPool.updatePicturePool(workbuf);
					}
					if (currentAction == 0) {
						gazePool.updatePicturePool(workbuf);
					}
					failPool.updatePicturePool(workbuf);
					GarraDorHelper.setPassCount(frameCount);
				}
				// Runs on every action-phase frame, processed or not, so a flag set by a listener
				// is reported on the next frame.
				processGarraDorResult();
			} else {
				// Guide branch: the detector runs with code 6 and, after the first second,
				// quality-checked frames go into frontPool. Without a guide, the first frame
				// starts the actions.
				if (ValueUtils.isNeedGuide()) {
					int[] index = { 6 };
					GarraDorHelper.setMethodIndex(index);
					currentAction = 6;
					GarraDorHelper.processFrame(workbuf);
					if (!ignorBadContinuity) {
						SharedPrefs garraDorResult = GarraDorHelper
								.checkQuality(guideTHIDFaceRect, workbuf, true);
						if (garraDorResult != null) {
							frontPool.updatePicturePool(
									new FaceQualityScoreCompare(
											garraDorResult), workbuf);
						}
					}
				} else {
					if(isPause) return;
					liveStart();
				}
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(this, "内存不足", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			isFinished = true;
		}
	}

	/**
	 * Posted two seconds after the camera opens. It plays the face-in voice once; while under
	 * exposure it reposts itself to the handler, and it does nothing once the guide passed, the
	 * activity paused or the voice already started.
	 */
	private Runnable startFaceInRunnable = new Runnable() {

		@Override
		public void run() {
			if (isGuidePassed || isPause)
				return;
			if (isGuidVoiceStart)
				return;
			if (!isUnderExposure) {
				flickerable = true;
				isGuidVoiceStart = true;
				isGuiVoiceOver = false;
				mBaseSurfaceView.play(BaseSurfaceView.AUDIO_FACE_IN, 2);
			} else {
				mHandler.post(startFaceInRunnable);
			}
		}
	};

	/**
	 * Restarts the preview with this activity as the frame callback and resets the FileUtils save
	 * counters; detection stays off until a prompt or the guide's end turns it on again. A start
	 * failure shows the camera toast once and finishes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		isLiveDetectstart = false;
		FileUtils.setmSaveBitmapIndex(0);
		FileUtils.setTmpIndex(0);
		try {
			CameraUtils.startPreView(this, this, mHandler);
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
	 * Opens the camera. On success, continuity results are ignored for one second and the face-in
	 * voice is queued for two seconds. The failure path runs only while hasXmlParsed is true and
	 * clears it, so it toasts and finishes once.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			LogUtil.i(TAG, "openCameranew before");
			if (CameraUtils.openCamera(this, mSurfaceHolder)) {
				mSurfaceHolder.setKeepScreenOn(true);
				CameraUtils.setHasForbidden(false);
				hasToastShowed = false;
				isFirstPlay = true;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						ignorBadContinuity = false;
					}
				}, 1000);
				mHandler.postDelayed(startFaceInRunnable, 2000);
				LogUtil.i(TAG, "openCameranew after");
			} else {
				if (!hasXmlParsed)
					return;
				hasXmlParsed = false;
				CameraUtils.setHasForbidden(true);
				if (!hasToastShowed) {
					hasToastShowed = true;
					showToast(getResources().getString(
							FileUtils.getResIdByTypeAndName("string",
									"htjc_camera_not_start")));
				}
				// hasFinishStart keeps releaseForCommon from reporting a failure during this
				// finish.
				hasFinishStart = true;
				finish();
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
	 * Detaches this callback and stops the camera; a failure there shows toasts and finishes.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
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

	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	/**
	 * No message is handled; the handler is used only for posted runnables.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(final Message msg) {

		return false;
	}

	/**
	 * Hides the exposure tip and clears the dark flag, so the face-in voice is no longer held
	 * back.
	 */
	private void updateUIOnQualityCheckFail() {
		if (rlForTip != null) {
			isUnderExposure = false;
			rlForTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the tip and resets the start icon when the actions begin.
	 */
	private void updateUIOnQualityCheckSucess() {
		if (rlForTip != null) {
			rlForTip.setVisibility(View.GONE);
		}
		if (ivStart != null) {
			ivStart.setBackgroundResource(FileUtils.getResIdByTypeAndName(
					"drawable", "htjc_normal"));
		}
	}

	/**
	 * The bright and dark tips are shown here and hidden again by a valid or failed quality check.
	 */
	private void updateUIOnOverExposure() {
		if (rlForTip != null) {
			rlForTip.setVisibility(View.VISIBLE);
		}
		if (tvTip != null) {
			tvTip.setText(getResources().getString(
					FileUtils.getResIdByTypeAndName("string",
							"htjc_guide_remind_bright")));
		}
	}

	private void updateUIOnUnderExposure() {
		if (rlForTip != null) {
			rlForTip.setVisibility(View.VISIBLE);
		}
		if (tvTip != null) {
			tvTip.setText(getResources().getString(
					FileUtils.getResIdByTypeAndName("string",
							"htjc_guide_remind_dark")));
		}
	}

	/**
	 * Called for each frame after the guide. Once the run is finished or passed, hasFinishStart
	 * keeps the return icon and releaseForCommon from reporting again. A failure is reported only
	 * after the guide ended (notSkipBack), as is a pass.
	 */
	private void processGarraDorResult() {
		if (isFinished || isLivePassed) {
			hasFinishStart = true;
			if (isFinished) {
				isFinished = false;
				if (notSkipBack) {
					setExtraForIntentV1_2(false);
				}
			}
			if (isLivePassed && notSkipBack) {
				setExtraForIntentV1_2(false);
			}
		}
	}

	/**
	 * @param isIgnor
	 *            : 为true时只把sleepTime清零，不释放进度线程
	 */
	private void stopProgressBar(boolean isIgnor) {
		// A zero sleepTime makes the progress thread run out at once and skip the timeout; with
		// false, isProgressRun is also cleared so the loop ends at its next check.
		if (isIgnor) {
			sleepTime = 0;
		} else {
			releaseThreadForProgress();
			sleepTime = 0;
		}
	}

	/**
	 * The return icon, hidden in initView, finishes once; hasFinishStart keeps onPause from
	 * reporting afterwards.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == FileUtils.getResIdByTypeAndName("id", "iv_return")) {
			if (!hasFinishStart) {
				hasFinishStart = true;
				finish();
			}
		}

	}

	/**
	 * GarraDorHelper.init returns 0 on success. A return of -10 ends with "-1013" and any other
	 * value ends with "-1012", before any view is set.
	 */
	private void initForCreate() {
		initPositions();
		int value = GarraDorHelper.init(this, positions);
		// The first action code; the detector gets the whole list through init.
		currentAction = positions[0];
		Date d2 = new Date(System.currentTimeMillis());
		// Elapsed time since onCreate, for the failure bundle built below.
		long timeConsuming = (d2.getTime() - this.timeConsuming);
		Bundle bundle = new Bundle();
		bundle.putLong("timeConsuming", timeConsuming);
		bundle.putByteArray("pic_result", null);
		bundle.putBoolean("check_pass", false);
		bundle.putString("mMove", mMove);
		if (value == -10) {
			bundle.putString("mRezion", BAD_REASON.LIVE_DETECT_ENGINE_EXPIRES);
			Intent intent = new Intent();
			intent.putExtra("result", bundle);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			return;
		} else if (value != 0) {
			bundle.putString("mRezion", BAD_REASON.LIVE_DETECT_ENGINE_INIT_ERROR);
			Intent intent = new Intent();
			intent.putExtra("result", bundle);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			return;
		}
		initView();
		GarraDorHelper.setForceLive(false);
		// A device without camera hardware shows the camera toast and finishes.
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
		// With isSaveSd on, a card that cannot be opened ends the run.
		if (!SdUtils.isSDCardEnable() && isSaveSd) {
			Toast.makeText(this, "sdcard无法打开", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mMediaScanner = new MediaScanner(getApplicationContext());
		// The audio view is created here and its completion callbacks wired next.
		mBaseSurfaceView = new BaseSurfaceView(this, null);
		initBaseSurfaceView();
	}

	/**
	 * Turns the action string into codes, shuffles them when random order is set, then keeps the
	 * first selectActionsNum codes unless it is "-1". Example: "01279" shuffled to [7, 0, 9, 2, 1]
	 * with "2" gives [7, 0]. A count above the list length keeps the whole list and shows a toast;
	 * a non-numeric count throws.
	 */
	private void initPositions() {
		String action = ValueUtils.getActions();
		String selectActionsNum = ValueUtils.getSelectActionsNum();
		positions = StringUtils.stringToInts(action);
		if (ValueUtils.isRandomable()) {
			changePosition();
		}
		if (!selectActionsNum.equals("-1")) {
			int selectActionsNumInt = Integer.parseInt(selectActionsNum);
			int[] p = new int[selectActionsNumInt];
			if (p.length <= positions.length) {
				for (int i = 0; i < p.length; i++) {
					p[i] = positions[i];
				}
				this.positions = p;
			} else {
				Toast.makeText(getApplicationContext(),
						"selectActionsNum不应大于actions,使用默认值-1", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Fisher–Yates shuffle: from the last index down, a random index in [0, i] is swapped with i,
	 * so each order is equally likely; at i = 0 the swap is with itself.
	 */
	private void changePosition() {
		Random r = new Random();
		for (int i = positions.length - 1; i >= 0; i--) {
			int randomIndex = r.nextInt(1 + i);
			exchange(randomIndex, i);
		}
	}

	private void exchange(int i, int j) {
		int tmp = positions[i];
		positions[i] = positions[j];
		positions[j] = tmp;
	}

	/**
	 * Wires the voice callbacks that drive the run: face-in ends the guide voice, next-one moves
	 * to the next prompt, fail and pass deliver results. Their acting parts are skipped when
	 * paused, since releaseForCommon and dealResult handle results then.
	 */
	private void initBaseSurfaceView() {
		mBaseSurfaceView
				.setActionCompletionCallback(new BaseSurfaceView.ActionCompletionCallback() {

					@Override
					public void onActionCompletion() {
						// Plays the next-one voice after an action's voice ends, but only if the
						// action passed while that voice was playing. Otherwise onGarraDorPass
						// has already started it.
						if(isPause) return;
						if (hasActionSuccess) {
							mBaseSurfaceView.play(BaseSurfaceView.AUDIO_NEXT_ONE, 3);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									startSucceedAnim();
									LogUtil.e("cccc", "hasActionSuccess"+"--------------"+"动作声音结束," +
											"  nextone" + "声音结束");
								}
							});
							
						}
					}
				});

		mBaseSurfaceView
				.setFaceInCompletionCallback(new BaseSurfaceView.FaceInCompletionCallback() {

					@Override
					public void onFaceInCompletion() {
						if (isPause)
							return;
						// Ending the voice re-arms isFirstPlay and lets a quality success start
						// the actions.
						isGuidVoiceStart = false;
						isGuiVoiceOver = true;
						isFirstPlay = true;

					}
				});

		mBaseSurfaceView
				.setFailCompletionCallback(new BaseSurfaceView.FailCompletionCallback() {

					@Override
					public void onFailCompletionCallback() {
						if (isPause)
							return;
						// failResult is posted so the result is built on the handler's thread.
						if (mHandler != null) {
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
				// The success animation is hidden before the pause check, so it also goes away
				// when paused.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						stopSucceedAnim();
					}
				});
				if (isPause)
					return;
				
				// Counts finished next-one voices; after the k-th, ntimes is k, the prompt of
				// action k−1 flips out and its animation end shows action k. Example: positions
				// [1, 9]: after shake passes, ntimes becomes 1, the shake prompt flips out and the
				// blink prompt follows. Only the first seven counts act.
				ntimes++;
				if( 1 == ntimes || 2 == ntimes || 3 == ntimes
						|| 4 == ntimes || 5 == ntimes || 6 == ntimes
						|| 7 ==ntimes)
				{
					hasActionSuccess = false;
					// Stops the finished action's progress thread before the next prompt starts a
					// new one.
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
				if (isPause)
					return;
				// toSuccess is posted to the handler; hasFinishStart then blocks any later report.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						 toSuccess();
					}
				});
				hasFinishStart = true;// 一系列活体动作完成后，也把hasFinishStart置为真。
				isSuccessPlaying = false;

			}
		});
	}

	/**
	 * Loads the layout by name through FileUtils, sizes the preview to screen width at 4:3, finds
	 * the prompt views and takes their AnimationDrawable backgrounds; the casts throw unless the
	 * layout gives these views animation-list backgrounds.
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		setContentView(FileUtils.getResIdByTypeAndName("layout",
				"htjc_activity_garrador"));
		mSurfaceView = (SurfaceView) findViewById(FileUtils
				.getResIdByTypeAndName("id", "sfv_preview"));
		ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
		// Height follows 640:480: a 1920-pixel-wide screen gives 1920 × 480 / 640 = 1440.
		layoutParams.width = widthPixels;
		layoutParams.height = layoutParams.width * 480 / 640;
		if (layoutParams.width > widthPixels) {
			layoutParams.width = widthPixels;
		}
		mSurfaceView.setLayoutParams(layoutParams);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		FaceGuide guide = new FaceGuide(this);
		guideTHIDFaceRect = guide.getGuideRect();
		ivFaceRect = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_facerect"));
		ivGuider = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_guider"));
		mRoundProgressBar = (RoundProgressBar) findViewById(FileUtils
				.getResIdByTypeAndName("id", "roundProgressBar"));
		llStart = (LinearLayout) findViewById(FileUtils
				.getResIdByTypeAndName("id", "ll_start"));
		ivStart = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_start"));
		ivReturn = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_return"));
		ivReturn.setOnClickListener(this);
		// The return icon starts hidden.
		ivReturn.setVisibility(View.GONE);
		txtMessage = (TextView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "txt_message"));
		tvGaze = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"tv_gaze"));
		rlForTip = (RelativeLayout) findViewById(FileUtils
				.getResIdByTypeAndName("id", "rl_tip"));
		tvTip = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"tv_tip"));
		imgShake = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "img_shake"));
		imgNod = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id",
				"img_nod"));
		imgleft = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "img_left"));
		imgright = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "img_right"));
		imgblink = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "img_blink"));
		imgopenmoutch = (ImageView) findViewById(FileUtils
				.getResIdByTypeAndName("id", "img_openmouth"));
		llShake = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_shake"));
		llNod = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_nod"));

		ll_Blink = (LinearLayout) findViewById(FileUtils
				.getResIdByTypeAndName("id", "ll_blink"));
		ll_Openmouth = (LinearLayout) findViewById(FileUtils
				.getResIdByTypeAndName("id", "ll_openmouth"));
		llGaze = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_gaze3"));
		llLeft = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_left"));
		llRight = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "ll_right"));
		// Same id as ivGuider; onResume reads the guide animation from this reference.
		imgGuider = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_guider"));
		imgSucceed = (ImageView) findViewById(FileUtils.getResIdByTypeAndName(
				"id", "iv_succeed"));

		adShake = (AnimationDrawable) imgShake.getBackground();
		adNod = (AnimationDrawable) imgNod.getBackground();
		adLeft = (AnimationDrawable) imgleft.getBackground();
		adRight = (AnimationDrawable) imgright.getBackground();
		adBlink = (AnimationDrawable) imgblink.getBackground();
		adOpenMouth = (AnimationDrawable) imgopenmoutch.getBackground();

		initAnim();
	}

	/**
	 * Builds one 300 ms accelerating Rotate3dAnimation from 0 to 180 with half of 140 dp as both
	 * center values; showPromptMessageForOut swaps its listener before each use.
	 */
	private void initAnim() {
		int px1 = DensityUtils.dp2px(this, 140f);
		int px2 = DensityUtils.dp2px(this, 140f);
		animationForR2LOut = new Rotate3dAnimation(0, 180f, px1 / 2f, px2 / 2,
				0, false);
		animationForR2LOut.setDuration(300);
		animationForR2LOut.setFillAfter(false);
		animationForR2LOut.setInterpolator(new AccelerateInterpolator());
	}

	/**
	 * Reports the outcome once. If processPic (processPic5ik when isNeedCheck is on) returns true,
	 * a success result follows through the success voice. Otherwise a pass without a usable image becomes "-1007", and the failure is
	 * sent, with isSkipBack deciding whether the fail voice plays first.
	 */
	private void setExtraForIntentV1_2(boolean isSkipBack) {
		if (isOnly) {
			isOnly = false;
			isLiveDetectstart = false;
			if (!isFinishing()) {
				stopAnimation(ntimes);
			}
			if (ValueUtils.isNeedCheck() ? processPic5ik(isSkipBack) : processPic(isSkipBack)) {
				return;
			}
			if (isLivePassed) {
				mReason = BAD_REASON.GET_PGP_FAILED;
			}
			sendFailMsg(isSkipBack);
		}
	}

	// 活体通过后，把动作图片的信息加入最佳正脸图片
	private boolean processPic(boolean isSkipBack) {
		// picPath is the list FileUtils fills on each save; it is emptied before each save so
		// get(0) is the file just written.
		TreeMap<CompareScoreInterface, byte[]> treeMap = frontPool.getPictruePool();
		Iterator<Map.Entry<CompareScoreInterface, byte[]>> it = treeMap.entrySet().iterator();
		List<String> picPath = FileUtils.getPicPath();
		FileInputStream isShake = null;

		// Each shake frame is saved, cropped to the face and written back to its file; the loop
		// runs from the highest index down, so the stream kept is the one for index 0, and each
		// earlier one is closed.
		for (int i = shakePool.getPictruePool().size() - 1; i >= 0; i--) {
			picPath.removeAll(picPath);
			FileUtils.saveActionPic(shakePool.getPictruePool().get(i));
			byte[] shakeBytes = FileUtils.imageToByte(picPath.get(0));
			Bitmap shakeBitmap = BitmapFactory.decodeByteArray(shakeBytes, 0,
					shakeBytes.length);
			boolean filesave= GarraDorHelper.cropAndSaveFace(shakeBitmap, picPath.get(0));

			if (filesave) {
				try {
					if (isShake != null) {
						isShake.close();
					}
					isShake = new FileInputStream(picPath.get(0));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// The nod, blink, open-mouth and gaze pools follow the same steps; each stream stays null
		// when its pool is empty or the crop did not save.
		FileInputStream isNod = null;
		for (int i = nodPool.getPictruePool().size() - 1; i >= 0; i--) {
			picPath.removeAll(picPath);
			FileUtils.saveActionPic(nodPool.getPictruePool().get(i));
			byte[] nodBytes = FileUtils.imageToByte(picPath.get(0));
			Bitmap nodBitmap = BitmapFactory.decodeByteArray(nodBytes, 0,
					nodBytes.length);
			boolean filesave= GarraDorHelper.cropAndSaveFace(nodBitmap, picPath.get(0));
			if (filesave) {
				try {
					isNod = new FileInputStream(picPath.get(0));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}
		FileInputStream isBlink = null;
		for (int i = blinkPool.getPictruePool().size() - 1; i >= 0; i--) {
			picPath.removeAll(picPath);
			FileUtils.saveActionPic(blinkPool.getPictruePool().get(i));
			byte[] blinkBytes = FileUtils.imageToByte(picPath.get(0));
			Bitmap blinkBitmap = BitmapFactory.decodeByteArray(blinkBytes, 0,
					blinkBytes.length);
			boolean filesave= GarraDorHelper.cropAndSaveFace(blinkBitmap, picPath.get(0));
			if (filesave) {
				try {
					isBlink = new FileInputStream(picPath.get(0));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}
		FileInputStream isopenMouth = null;
		for (int i = openMouthPool.getPictruePool().size() - 1; i >= 0; i--) {
			picPath.removeAll(picPath);
			FileUtils.saveActionPic(openMouthPool.getPictruePool().get(i));
			byte[] openmouthBytes = FileUtils.imageToByte(picPath.get(0));
			Bitmap openmouthBitmap = BitmapFactory.decodeByteArray(
					openmouthBytes, 0, openmouthBytes.length);
			boolean filesave= GarraDorHelper.cropAndSaveFace(openmouthBitmap, picPath.get(0));
			if (filesave) {
				try {
					isopenMouth = new FileInputStream(picPath.get(0));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}

		FileInputStream isGaze = null;
		for (int i = gazePool.getPictruePool().size() - 1; i >= 0; i--) {
			picPath.removeAll(picPath);
			FileUtils.saveActionPic(gazePool.getPictruePool().get(i));
			byte[] gazeBytes = FileUtils.imageToByte(picPath.get(0));
			Bitmap gazeBitmap = BitmapFactory.decodeByteArray(gazeBytes, 0,
					gazeBytes.length);
			boolean filesave= GarraDorHelper.cropAndSaveFace(gazeBitmap, picPath.get(0));
			if (filesave) {
				try {
					isGaze = new FileInputStream(picPath.get(0));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}

		// Runs only after a pass. Front frames are tried in turn until one yields a result; the
		// date folder is appended to dirPicSave for this call.
		if (isLivePassed) {
			dirPicSave = dirPicSave + TimeUtils.getDateFormat(2) + "/";
			File file = new File(dirPicSave);
			if (!file.exists()) {
				file.mkdirs();
			}

			while (it.hasNext()) {
				Map.Entry<CompareScoreInterface, byte[]> entry = it.next();
				byte[] frontPic = entry.getValue();
				if (isLivePassed && frontPic.length > 0) {
					picPath.removeAll(picPath);
					// Relies on savePicByBlur putting the written path in picPath; detectBitmap
					// runs on the decoded copy before it is recycled.
					FileUtils.savePicByBlur(frontPic, null);
					picbyte = FileUtils.imageToByte(picPath.get(0));
					Bitmap bitmap = FileUtils.getBitmapByPath(picPath
							.get(0).toString());
					if(bitmap!=null){
						GarraDorHelper.detectBitmap(bitmap);
						bitmap.recycle();
					}
					if (picbyte != null && picbyte.length > 0) {
						// The file must start with the JPEG start marker FF D8 and end with the
						// end marker FF D9; anything else is skipped.
						int firstTwoByte = picbyte[0] & 0xFF;
						int secondTwoByte = picbyte[1] & 0xFF;
						int lastSecondeTwoByte = picbyte[picbyte.length - 2] & 0xFF;
						int lastTwoByte = picbyte[picbyte.length - 1] & 0xFF;

						if (firstTwoByte == 0xFF && secondTwoByte == 0xD8
								&& lastSecondeTwoByte == 0xFF
								&& lastTwoByte == 0xD9) {
							// Saved as bestPic.jpg, then watermarked in place when watermarking is
							// on and a title and positions are set.
							FileUtils.saveImageByByteAndPath(picbyte,
									dirPicSave + sdcardPath);
							if (ValueUtils.isWaterable()
									&& StringUtils.isNotNull(ValueUtils
											.getWaterTitle())
									&& StringUtils.isNotNull(ValueUtils
											.getWaterPositions())) {
								int[] waterPositions = StringUtils
										.stringToInts(ValueUtils
												.getWaterPositions());
								FileUtils
										.addWatermark(dirPicSave + sdcardPath,
												null,
												ValueUtils.getWaterTitle(),
												waterPositions);
							}
							FileInputStream fileInputStream = null;
							String resultPath = null;
							try {
								fileInputStream = new FileInputStream(
										dirPicSave + sdcardPath);
								// Picks action images by which streams are open: two go through
								// getSavePicPath, one through addActionPicInfo, none gives
								// bestPic.jpg as is. Each of the 32 open/closed patterns has its
								// own branch. Example: gaze and blink only embeds blink (code 9)
								// first and gaze (code 0) second.
								if (isGaze != null && isShake != null
										&& isNod != null
										&& isopenMouth != null
										&& isBlink == null) {
									resultPath = getSavePicPath(isShake,
											fileInputStream, (byte) 1,
											shakePath, isNod,
											new byte[] { 2 }, nodPath);

								} else if (isGaze == null && isShake != null
										&& isNod != null && isopenMouth != null
										&& isBlink != null) {

									resultPath = getSavePicPath(isShake,
											fileInputStream, (byte) 1,
											shakePath, isNod,
											new byte[] { 2 }, nodPath);
								} else if (isGaze != null && isShake == null
										&& isNod != null
										&& isopenMouth != null
										&& isBlink != null) {
									resultPath = getSavePicPath(isNod,
											fileInputStream, (byte) 2, nodPath,
											isBlink, new byte[] { 9 },
											blinkPath);
								} else if (isGaze != null && isShake != null
										&& isNod == null && isopenMouth != null
										&& isBlink != null) {
									resultPath = getSavePicPath(isShake,
											fileInputStream, (byte) 1,
											shakePath, isBlink,
											new byte[] { 9 }, blinkPath);
								} else if (isGaze != null && isShake != null
										&& isNod != null
										&& isopenMouth == null && isBlink != null) {
									resultPath = getSavePicPath(isShake,
											fileInputStream, (byte) 1,
											shakePath, isNod,
											new byte[] { 2 }, nodPath);
								} else if (isGaze != null && isShake != null
										&& isNod != null && isopenMouth != null
										&& isBlink != null) {
									resultPath = getSavePicPath(isShake,
											fileInputStream, (byte) 1,
											shakePath, isNod,
											new byte[] { 2 }, nodPath);
								} else if (isGaze != null && isShake != null
										&& isNod == null
										&& isopenMouth == null && isBlink == null) {
									resultPath = getSavePicPath(isShake,
											fileInputStream, (byte) 1,
											shakePath, isGaze,
											new byte[] { 0 }, GazePath);

								} else if (isGaze != null && isShake == null
										&& isNod != null
										&& isopenMouth == null && isBlink == null) {
									resultPath = getSavePicPath(isNod,
											fileInputStream, (byte) 2, nodPath,
											isGaze, new byte[] { 0 }, GazePath);

								} else if (isGaze != null && isShake == null
										&& isNod == null
										&& isopenMouth != null && isBlink == null) {
									resultPath = getSavePicPath(isopenMouth,
											fileInputStream, (byte) 7,
											openMouthPath, isGaze,
											new byte[] { 0 }, GazePath);

								} else if (isGaze != null && isShake == null
										&& isNod == null
										&& isopenMouth == null && isBlink != null) {
									resultPath = getSavePicPath(isBlink,
											fileInputStream, (byte) 9,
											blinkPath, isGaze,
											new byte[] { 0 }, GazePath);

								} else if (isGaze == null && isShake != null
										&& isNod != null && isopenMouth == null
										&& isBlink == null) {
									resultPath = getSavePicPath(isShake,
											fileInputStream, (byte) 1,
											shakePath, isNod,
											new byte[] { 2 }, nodPath);

								} else if (isGaze == null && isShake != null
										&& isNod == null
										&& isopenMouth != null && isBlink == null) {
									resultPath = getSavePicPath(isopenMouth,
											fileInputStream, (byte) 7,
											openMouthPath, isShake,
											new byte[] { 1 }, shakePath);

								} else if (isGaze == null && isShake != null
										&& isNod == null && isopenMouth == null
										&& isBlink != null) {
									resultPath = getSavePicPath(isShake,
											fileInputStream, (byte) 1,
											shakePath, isBlink,
											new byte[] { 9 }, blinkPath);

								} else if (isGaze == null && isShake == null
										&& isNod != null
										&& isopenMouth != null && isBlink == null) {
									resultPath = getSavePicPath(isopenMouth,
											fileInputStream, (byte) 7,
											openMouthPath, isNod,
											new byte[] { 2 }, nodPath);

								} else if (isGaze == null && isShake == null
										&& isNod != null && isopenMouth == null
										&& isBlink != null) {
									resultPath = getSavePicPath(isBlink,
											fileInputStream, (byte) 9,
											blinkPath, isNod,
											new byte[] { 2 }, nodPath);

								} else if (isGaze == null && isShake == null
										&& isNod == null
										&& isopenMouth != null && isBlink != null) {
									resultPath = getSavePicPath(isopenMouth,
											fileInputStream, (byte) 7,
											openMouthPath, isBlink,
											new byte[] { 9 }, blinkPath);

								}
								// 添加只包含一个动作图片的pgp信息
								else if (isNod != null && isGaze == null
										&& isopenMouth == null
										&& isShake == null && isBlink == null) {
									resultPath = addActionPicInfo(isNod,
											fileInputStream, (byte) 2, nodPath);

								} else if (isNod == null && isGaze != null
										&& isopenMouth == null
										&& isShake == null && isBlink == null) {
									resultPath = addActionPicInfo(isGaze,
											fileInputStream, (byte) 0, GazePath);

								} else if (isNod == null && isGaze == null
										&& isopenMouth != null
										&& isShake == null && isBlink == null) {
									resultPath = addActionPicInfo(isopenMouth,
											fileInputStream, (byte) 7,
											openMouthPath);
								} else if (isNod == null && isGaze == null
										&& isopenMouth == null
										&& isShake != null && isBlink == null) {
									resultPath = addActionPicInfo(isShake,
											fileInputStream, (byte) 1,
											shakePath);
								} else if (isNod == null && isGaze == null
										&& isopenMouth == null
										&& isShake == null && isBlink != null) {
									resultPath = addActionPicInfo(isBlink,
											fileInputStream, (byte) 9,
											blinkPath);
								}
								// ------------------- 包含三个动作-------------------
								 else if (isGaze != null && isNod != null
								 && isShake != null && isBlink == null
								 && isopenMouth == null) {
								 resultPath = getSavePicPath(isShake,
								 fileInputStream, (byte) 1, shakePath,
								 isNod, new byte[] { 2 }, nodPath);
								
								 } else if (isGaze != null && isNod != null
								 && isopenMouth != null && isShake == null
								 && isBlink == null) {
								 resultPath = getSavePicPath(isGaze,
								 fileInputStream, (byte) 0, GazePath, isNod,
								 new byte[] { 2 }, nodPath);
								 } else if (isGaze != null && isNod != null
								 && isBlink != null && isShake == null
								 && isopenMouth == null) {
								 resultPath = getSavePicPath(isBlink,
								 fileInputStream, (byte) 9, blinkPath, isNod,
								 new byte[] { 2 }, nodPath);
								 }
								
								 else if (isGaze != null && isShake != null
								 && isopenMouth != null && isNod == null
								 && isBlink == null) {
								 resultPath = getSavePicPath(isShake,
								 fileInputStream, (byte) 1, shakePath,
								 isGaze, new byte[] { 0 }, GazePath);
								 }

								 else if (isGaze != null && isShake != null
								 && isBlink != null && isNod == null
								 && isopenMouth == null) {
								 resultPath = getSavePicPath(isShake,
								 fileInputStream, (byte) 1, shakePath,
								 isBlink, new byte[] { 9 }, blinkPath);
								 }
								
								 else if (isGaze != null && isopenMouth !=
								 null
								 && isBlink != null && isNod == null
								 && isShake == null) {
								 resultPath = getSavePicPath(isGaze,
								 fileInputStream, (byte) 0, GazePath,
								 isBlink, new byte[] { 9 }, blinkPath);
								 }
								
								 else if (isNod != null && isShake != null
								 && isopenMouth != null && isBlink == null
								 && isGaze == null) {
								 resultPath = getSavePicPath(isShake,
								 fileInputStream, (byte) 1, shakePath,
								 isNod, new byte[] { 2 }, nodPath);
								 }
								
								 else if (isNod != null && isShake != null
								 && isBlink != null && isopenMouth == null
								 && isGaze == null) {
								 resultPath = getSavePicPath(isShake,
								 fileInputStream, (byte) 1, shakePath,
								 isNod, new byte[] { 2 }, nodPath);
								 }
								
								 else if (isNod != null && isopenMouth !=
								 null
								 && isBlink != null && isShake == null
								 && isGaze == null) {
								 resultPath = getSavePicPath(isBlink,
								 fileInputStream, (byte) 9, blinkPath,
								 isNod, new byte[] { 2 }, nodPath);
								 }
								
								 else if (isShake != null && isopenMouth !=
								 null
								 && isBlink != null && isNod == null
								 && isGaze == null) {
								 resultPath = getSavePicPath(isShake,
								 fileInputStream, (byte) 1, shakePath,
								 isBlink, new byte[] { 9 }, blinkPath);
								 }
								

								else if (isGaze == null && isShake == null
										&& isNod == null && isopenMouth == null
										&& isBlink == null) {
									fileInputStream.close();
									resultPath = dirPicSave + sdcardPath;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							// resultPath is still null if no branch matched or the embedding
							// threw; then this front image is passed over.
							boolean isSuccess = resultPath != null
									&& waterAndPgpV1_2(resultPath, isSkipBack);

							if (isSuccess) {

								// Success: the pass voice starts, bestPic.jpg is rewritten with
								// picbyte, dirPicSave is restored and the streams closed; the 500
								// ms sleep blocks the calling thread.
								isSuccessPlaying = true;
								stopProgressBar(true);
								updateTxtMessage();
								mBaseSurfaceView.play(BaseSurfaceView.AUDIO_PASS,
										4);
								saveSucessPic();
								if (isSaveSd) {
									dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
								} else {
									dirPicSave = getCacheDir().getPath() + "/dravelin/";
								}
								FileUtils.closeStreams(isGaze, isShake, isNod, isopenMouth, isBlink);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
								return true;
							}

						}

					}
				}
			}
		}
		// No front frame gave a usable image: dirPicSave is restored and the streams closed before
		// returning false.
		if (isSaveSd) {
			dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
		} else {
			dirPicSave = getCacheDir().getPath() + "/dravelin/";
		}
		FileUtils.closeStreams(isGaze, isShake, isNod, isopenMouth, isBlink);

		return false;
	}

	/**
	 * Writes picbyte as bestPic.jpg in dirPicSave, creating the folder; callers run it before
	 * restoring dirPicSave, so it lands in that call's date folder.
	 */
	private void saveSucessPic() {

		File file = new File(dirPicSave);
		if (!file.exists()) {
			file.mkdirs();
		}
		FileUtils.saveImageByByteAndPath(picbyte, dirPicSave + sdcardPath);

	}

	/**
	 * Same two steps as addActionPicInfo with code 2 and nodPath, but the nod stream is closed
	 * instead of rewound.
	 */
	private String addNodPicInfo(FileInputStream isNod, InputStream fileInputStream) throws IOException {
		PgpUtil.encPhotoInfo(isNod, new byte[] { 2 }, dirPicSave + nodPath);
		isNod.close();
		byte[] pgpNodPic = FileUtils.imageToByte(dirPicSave + nodPath);
		PgpUtil.encPhotoInfo(fileInputStream, pgpNodPic, dirPicSave + sdcardPath1);
		fileInputStream.close();
		return dirPicSave + sdcardPath1;
	}

	/**
	 * Same two steps with code 1 and shakePath, closing the shake stream.
	 */
	private String addShakePicInfo(FileInputStream isShake, InputStream fileInputStream) throws IOException {
		PgpUtil.encPhotoInfo(isShake, new byte[] { 1 }, dirPicSave + shakePath);
		isShake.close();
		byte[] pgpshakePic = FileUtils.imageToByte(dirPicSave + shakePath);
		PgpUtil.encPhotoInfo(fileInputStream, pgpshakePic, dirPicSave + sdcardPath1);
		fileInputStream.close();
		return dirPicSave + sdcardPath1;
	}

	/**
	 * Two-step embed. The action image is tagged with a one-byte action code and written to path,
	 * then its bytes are embedded into the front image, which is written to bestPic1.jpg. The front
	 * stream is closed. The action stream is rewound, not closed, so it can be embedded into
	 * another front image; the caller closes it. bestPic1.jpg is returned.
	 */
	private String addActionPicInfo(FileInputStream actionStream,
			InputStream fileInputStream, byte actionCode, String path) throws IOException {
		PgpUtil.encPhotoInfo(actionStream, new byte[] { actionCode }, dirPicSave + path);
		actionStream.getChannel().position(0);
		byte[] pgpActionPic = FileUtils.imageToByte(dirPicSave + path);
		PgpUtil.encPhotoInfo(fileInputStream, pgpActionPic, dirPicSave + sdcardPath1);
		fileInputStream.close();
		return dirPicSave + sdcardPath1;
	}

	/**
	 * Used instead of processPic when isNeedCheck is on; ProcessPicUtil builds the image from the
	 * front, shake and nod pools only. A non-empty result plays the pass voice and waits 500 ms;
	 * before a pass it returns false without touching picbyte.
	 */
	private boolean processPic5ik(boolean isSkipBack) {

		if (isLivePassed) {
			picbyte = ProcessPicUtil.getInstance().processPic5ik(frontPool,
					shakePool,nodPool,mMediaScanner);
			if (picbyte != null && picbyte.length > 0) {
				isSuccessPlaying = true;
				stopProgressBar(true);
				updateTxtMessage();
				mBaseSurfaceView.play(BaseSurfaceView.AUDIO_PASS, 5);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the prompt text once a result is reached.
	 */
	private void updateTxtMessage() {
		if(txtMessage!=null){
			txtMessage.setText("");
		}

	}

	/**
	 * Starts the failure once. With isSkipBack, used when pausing, the reason goes back to its
	 * initial value and the result is sent at once; otherwise the fail voice plays and its
	 * completion callback posts failResult.
	 */
	private void sendFailMsg(boolean isSkipBack) {
		if (isFailOnly) {
			isFailOnly = false;
			stopProgressBar(false);
			if (isSkipBack) {
				LogUtil.i(TAG, " +++++ 752 LIVE_CALLBACK_12 ++++");
				mReason = BAD_REASON.CHECK_ABNORMALITY_FAILED;
				failResult();
			} else {
				isFailPlaying = true;
				LogUtil.i(TAG, " +++++ 760 LIVE_CALLBACK_12 ++++");
				mBaseSurfaceView.play(BaseSurfaceView.AUDIO_FAIL, 6);
			}
		}
	}

	/**
	 * Sends the failure through toFail, then marks the run finished and the fail voice over.
	 */
	private void failResult() {
		toFail();
		hasFinishStart = true;
		isFailPlaying = false;
	}

	/**
	 * Reads the built file into picbyte, lets addedByPgpV1_2 replace it when isAddRectable is on,
	 * and accepts it only under 100 KB: 102399 bytes gives 99 and passes, 102400 gives 100 and
	 * fails, so processPic moves on to the next front frame. A null or empty read gives false.
	 */
	private boolean waterAndPgpV1_2(String advPicPath, boolean isSkipBack) {
		picbyte = FileUtils.imageToByte(advPicPath);
		if (picbyte != null && picbyte.length > 0) {
			addedByPgpV1_2(picbyte, advPicPath);
		}
		if (picbyte != null && picbyte.length > 0 && (picbyte.length / 1024) < 100) {
			return true ;
		} else {
			return false;
		}
	}

	/**
	 * Flips the prompt of the action at index times out; the listener chosen here hides it and
	 * shows the prompt at ntimes. Codes outside the switch get no animation.
	 */
	private void showPromptMessageForOut(int times) {
		LogUtil.i(TAG, " 535 positions[index] = " + positions[times]);
		switch (positions[times]) {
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
		case 7:
			animationForR2LOut.setAnimationListener(animationListenerOpenMouth);
			ll_Openmouth.startAnimation(animationForR2LOut);
			break;
		case 9:
			animationForR2LOut.setAnimationListener(animationListenerBlink);
			ll_Blink.startAnimation(animationForR2LOut);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the prompt for positions[times]: layout, drawable, voice, hint and mMove label. The
	 * hint is set only before any result, the progress bar starts, and one second later the
	 * detector is switched to the action and detection enabled, provided the detector wrapper
	 * still exists.
	 */
	private void showPromptMessage(int times) {
		if (isPause) return;

		actionHint = null;
		switch (positions[times]) {
		case 0:
			llGaze.setVisibility(View.VISIBLE);
			actionHint = "请注视屏幕";
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_GAZE, 7);
			mMove = "凝视";
			break;
		case 1:
			llShake.setVisibility(View.VISIBLE);
			adShake.start();
			actionHint = "请缓慢摇头";
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_SHAKE, 8);
			mMove = "摇头";
			break;
		case 2:
			llNod.setVisibility(View.VISIBLE);
			adNod.start();
			actionHint = "请缓慢点头";
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_NOD, 9);
			mMove = "点头";
			break;
		case 3:
			llLeft.setVisibility(View.VISIBLE);
			adLeft.start();
			actionHint = "请左转头摆正";
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_LEFT, 10);
			mMove = "l";

			break;
		case 4:
			llRight.setVisibility(View.VISIBLE);
			adRight.start();
			actionHint = "请右转头摆正";
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_RIGHT, 11);
			mMove = "r";
			break;
		case 7:
			ll_Openmouth.setVisibility(View.VISIBLE);
			adOpenMouth.start();
			actionHint = "请张下嘴";
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_OPENMOUTCH, 13);
			mMove = "张嘴";
			break;
		case 9:
			ll_Blink.setVisibility(View.VISIBLE);
			adBlink.start();
			actionHint = "请眨下眼";
			mBaseSurfaceView.play(BaseSurfaceView.AUDIO_BLINK, 12);
			mMove = "眨眼";
			break;

		default:
			break;
		}

		if (!isFailPlaying && !hasFinishStart) {
			txtMessage.setText(actionHint);
			txtMessage.invalidate();
		}
		showProgressbar();

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (GarraDorHelper.getFaceGarraDorWrapper() != null) {
					// ntimes is read when this runs, one second after the prompt.
					int[] index = { positions[ntimes] };
					GarraDorHelper.setMethodIndex(index);
					currentAction = positions[ntimes];
					postDelayGazeSucceed();
					isLiveDetectstart = true;
				}
			}
		}, 1000);

	}

	/**
	 * For gaze, which has no movement, setForceLive(true) is set on the detector three seconds
	 * after the action starts; onPause sets it back.
	 */
	private void postDelayGazeSucceed() {
		if (currentAction == 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					GarraDorHelper.setForceLive(true);
				}
			}, 3000);
		}
	}

	/**
	 * Stops the drawable of the action at index times; gaze has none.
	 */
	private void stopAnimation(int times) {
		switch (positions[times]) {
		case 0:
			break;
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
		case 7:
			adOpenMouth.stop();
			break;
		case 9:
			adBlink.stop();
			break;
		default:
			break;
		}
	}

	/**
	 * Each of these listeners hides its action's prompt when the flip ends and shows the next
	 * prompt through showPromptMessage(ntimes); the gaze one also hides tvGaze.
	 */
	private Animation.AnimationListener animationListenerGaze = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			llGaze.setVisibility(View.GONE);
			tvGaze.setVisibility(View.GONE);
			showPromptMessage(ntimes);
		}
	};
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
	private Animation.AnimationListener animationListenerBlink = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ll_Blink.setVisibility(View.GONE);
			showPromptMessage(ntimes);
		}
	};
	private Animation.AnimationListener animationListenerOpenMouth = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ll_Openmouth.setVisibility(View.GONE);
			showPromptMessage(ntimes);
		}
	};

	/**
	 * The progress bar is shown and the guide animation fetched 50 ms after resuming.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
	 * Starts a thread that counts mCount from 0 to 1001, sleeping sleepTime ms per step; at 8 ms a
	 * full bar takes about 8 s. At step 1001 it times the action out unless sleepTime was zeroed
	 * or isProgressOver cleared.
	 */
	private void showProgressbar() {
		isProgressOver = true;
		mCount = 0;
		sleepTime = getSleepTime();
		mRoundProgressBar.setMax(1000);
		mRoundProgressBar.setProgress(mCount);

		threadForProgress = new Thread() {
			@Override
			public void run() {
				// The loop ends when releaseThreadForProgress clears isProgressRun; the thread is
				// not interrupted, so it may finish one sleep first.
				while (isProgressRun) {
					if (mCount <= 1000) {
						mCount++;
						if (mRoundProgressBar != null) {
							mRoundProgressBar.setProgress(mCount);
						}
						// After release threadForProgress is null, so remaining steps skip the
						// sleep.
						if (threadForProgress != null) {
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (mCount == 1001) {
							// Timeout: the reason becomes TIME_OUT and isFailOnly is forced back
							// to true so sendFailMsg plays the fail voice; it reports only after
							// the guide ended.
							if (!(sleepTime == 0 || !isProgressOver)) {
								isLiveDetectstart = false;
								mReason = BAD_REASON.TIME_OUT;
								LogUtil.i(TAG, "showProgressbar(), mRezion = "
										+ mReason);
								hasFinishStart = true;
								if (notSkipBack) {
									isFailOnly = true;
									sendFailMsg(false);
								}
							}
							releaseThreadForProgress();
							return;
						}
					}
				}
			}
		};
		isProgressRun = true;
		threadForProgress.start();
	}

	/**
	 * Asks the current progress thread to stop by clearing isProgressRun and drops the reference.
	 */
	private void releaseThreadForProgress() {
		if (threadForProgress != null) {
			isProgressRun = false;
			threadForProgress = null;
		}
	}

	/**
	 * Marks the guide as passed, so the next frame takes the action branch, shows the face frame
	 * and the first action's layout, then posts preGarraDorStart.
	 */
	private void liveStart() {
		isGuidePassed = true;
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
		} else if (7 == positions[0]) {
			ll_Openmouth.setVisibility(View.VISIBLE);

		} else if (9 == positions[0]) {
			ll_Blink.setVisibility(View.VISIBLE);

		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				preGarraDorStart();
			}
		}, 1);
	}

	/**
	 * Run from onPause. After a camera error it only finishes. Otherwise it stops frames and the
	 * progress thread, deletes cached output, stops audio and, with no result under way, reports
	 * through setExtraForIntentV1_2(true) if the actions had started or just finishes if not.
	 * dealResult then delivers any result whose voice was cut off.
	 */
	private void releaseForCommon() {

		if (hasToastShowed && hasXmlParsed) {
			finish();
			return;
		}
		LogUtil.i(TAG, " +++++ 706 releaseForCommon ++++ notSkipBack = "
				+ notSkipBack + " hasFinishStart = " + hasFinishStart);
		isPause = true;
		releaseThreadForProgress();
		// Removes images left in the cache folders before pausing.
		FileUtils.deleteFile(FileUtils.getCachePath(), null);
		FileUtils.deleteFile(getCacheDir().getPath() + "/dravelin/", null);
		FileUtils.setmSaveBitmapIndex(0);
		FileUtils.setTmpIndex(0);
		GarraDorHelper.setDebugMode(false);

		if (mBaseSurfaceView != null) {
			mBaseSurfaceView.stop();
		}

		if (!hasFinishStart) {
			if (notSkipBack) {
				notSkipBack = false;
				LogUtil.i(TAG, "+++++ 1033 LIVE_CALLBACK_12 ++++");
				setExtraForIntentV1_2(true);
			} else {
				finish();
			}
		}
		System.gc();
		dealResult();
	}

	/**
	 * The pass and fail voice callbacks return early when paused, so a result whose voice was
	 * still playing is delivered here instead.
	 */
	private void dealResult() {
		if (isFailPlaying) {
			toFail();
		}
		if (isSuccessPlaying) {
			Toast.makeText(getApplicationContext(), "dealResult", Toast.LENGTH_SHORT).show();
			toSuccess();
		}
	}

	/**
	 * check_pass is true only when picbyte is set. SuccessActivity is looked up by name; when the
	 * class exists it is started with the bundle, otherwise the bundle becomes this activity's
	 * result. The output folder is deleted either way.
	 */
	private void toSuccess() {
		Intent intent;
		Bundle bundle = new Bundle();
		bundle.putByteArray("pic_result", picbyte);
		if (picbyte != null) {
			bundle.putBoolean("check_pass", true);
		} else {
			bundle.putBoolean("check_pass", false);
		}
		Date d2 = new Date(System.currentTimeMillis());
		long timeConsuming = (d2.getTime() - this.timeConsuming);
		bundle.putLong("timeConsuming", timeConsuming);
		ClassLoader loader = GarraDorActivity.class.getClassLoader();
		try {
			Class<?> loadClass = loader
					.loadClass("com.garrador.SuccessActivity");
			intent = new Intent(this, loadClass);
			intent.putExtra("result", bundle);
			startActivity(intent);
			LogUtil.i(TAG, "toSuccess() mRezion = " + mReason);
		} catch (java.lang.ClassNotFoundException e) {
			intent = new Intent();
			intent.putExtra("result", bundle);
			this.setResult(Activity.RESULT_OK, intent);
			LogUtil.i(TAG, "toSuccess()_RESULT_OK mRezion = " + mReason);
		}
		FileUtils.deleteFile(dirPicSave, null);
		finish();
	}

	/**
	 * processPicFail runs first so pic_result can carry the front image with the last action
	 * frame; then the same lookup as toSuccess with FailActivity, adding mMove and mRezion.
	 */
	private void toFail() {
		processPicFail(false);
		Intent intent;
		Bundle bundle = new Bundle();

		if (picbyte != null) {
			bundle.putByteArray("pic_result", picbyte);
		}
		Date d2 = new Date(System.currentTimeMillis());
		long timeConsuming = (d2.getTime() - this.timeConsuming);
		bundle.putLong("timeConsuming", timeConsuming);
		bundle.putBoolean("check_pass", false);
		bundle.putString("mMove", mMove);
		bundle.putString("mRezion", mReason);
		ClassLoader loader = GarraDorActivity.class.getClassLoader();
		try {
			Class<?> loadClass = loader
					.loadClass("com.garrador.FailActivity");
			intent = new Intent(this, loadClass);
			intent.putExtra("result", bundle);
			startActivity(intent);
			LogUtil.i(TAG, "toFail() mRezion = " + mReason);
		} catch (java.lang.ClassNotFoundException e) {
			intent = new Intent();
			intent.putExtra("result", bundle);
			this.setResult(Activity.RESULT_OK, intent);
			LogUtil.i(TAG, "toFail()_RESULT_OK mRezion = " + mReason);
		}
		FileUtils.deleteFile(dirPicSave, null);
		finish();
	}

	/**
	 * Acts only with isAddRectable on: picbyte is replaced by what PgpUtil.buildPGPFromStream
	 * writes, optionally saved back to path and passed to the media scanner. Synchronized on the
	 * activity, like onPreviewFrame.
	 */
	private synchronized void addedByPgpV1_2(byte[] aData, String path) {

		if (ValueUtils.isAddRectable()) {
			ByteArrayInputStream inputStream = null;
			ByteArrayOutputStream outputStream = null;
			inputStream = new ByteArrayInputStream(aData);
			outputStream = new ByteArrayOutputStream();
			PgpUtil.buildPGPFromStream(inputStream, outputStream, aData.length,
					"JPG");
			picbyte = outputStream.toByteArray();
			if (ValueUtils.isPgpSaveSdcard()) {
				FileUtils.saveImageByByteAndPath(picbyte, path);
				mMediaScanner.scanFile(path, "image/*");

			}
			try {
				inputStream.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				outputStream.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses one Toast, bottom-centered 200 px up, so repeated calls change its text.
	 */
	private void showToast(CharSequence s) {
		if (mToast == null) {
			mToast = Toast.makeText(this, s, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 200);
		} else {
			mToast.setText(s);
		}
		mToast.show();
	}

	private void hideToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * The configured single-action time, used as milliseconds per progress step.
	 */
	private int getSleepTime() {
		return ValueUtils.getSingleActionDectTime();
	}

	/**
	 * Shows the success image and starts its background animation.
	 */
	private void startSucceedAnim() {
		imgSucceed.setVisibility(View.VISIBLE);
		succeedAnim = (AnimationDrawable) imgSucceed.getBackground();
		succeedAnim.start();
	}

	protected void stopSucceedAnim() {
		imgSucceed.setVisibility(View.GONE);
	}

	/**
	 * Resets the action counters, shows the first prompt and lets results be reported.
	 */
	private void preGarraDorStart() {
		if(isPause) return;
		nSuccessCnt = 0;
		ntimes = 0;
		showPromptMessage(ntimes);
		notSkipBack = true;
	}

	/**
	 * Runs once, from the first qualifying quality success.
	 */
	private void startLiveDectAfterGuide() {
		if(firstActionPlayCount){
			firstActionPlayCount=false;
			updateUIOnQualityCheckSucess();
			isLiveDetectstart = true;
			notSkipBack = true;// 引导过程结束才可以返回
			liveStart();
		}
	}

	/**
	 * Drops the front frames gathered so far and restarts the detector's valid count.
	 */
	private void resetGuide() {
		frontPool.clear();
		GarraDorHelper.resetValidCount();
	}

	/**
	 * Start time in ms, set in onCreate.
	 */
	private long timeConsuming;
	
	private String actionHint;
	/**
	 * Guide timeout of 60 one-second steps, stopped once the action phase starts.
	 */
	private MyTimeCount mMyTimeCount=new MyTimeCount(60000,1000);
	/**
	 * Countdown on a java.util.Timer. The constructor turns the total into steps, 60000 / 1000 =
	 * 60. Each tick subtracts time / 1000 and posts a check to the handler; when the count reaches
	 * 0 the run fails with GUIDE_TIME_OUT and the activity finishes. A paused activity stops it.
	 */
	class MyTimeCount {
		private int timeSize = 10000;
		private int time = 1000;
		public int unFinished = 0;
		private Timer mTimer = null;
		private TimerTask mTimerTask = null;

		public MyTimeCount(int size, int time) {
			timeSize = size;
			this.time = time;
			unFinished = (int) Math.floor(timeSize / 1000);
		}

		/**
		 * Any running Timer is cancelled first and a new one made, since a cancelled Timer cannot
		 * be scheduled again; ticks start after time ms and repeat every time ms.
		 */
		public void startTimer() {
			stopTimer();
			if (mTimer == null) {
				mTimer = new Timer();
			}
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {

					@Override
					public void run() {

						if(isPause){
							 stopTimer();
							 return;}
						if (unFinished > 0) {
							unFinished = unFinished
									- (int) Math.floor(time / 1000);
							// 倒计时
							LogUtil.i("info", "倒计时---" + unFinished);
							mHandler.post(new Runnable() {
								public void run() {
									// unFinished is read on the handler's thread; the bundle
									// mirrors toFail's, but the reason is GUIDE_TIME_OUT.
									if (unFinished == 0) {
										processPicFail(false);
										// 超时为-1001
										Intent intent;
										Bundle bundle = new Bundle();
										Date d2 = new Date(
												System.currentTimeMillis());
										long timeConsuming = (d2.getTime() - GarraDorActivity.this.timeConsuming);
										bundle.putLong("timeConsuming",
												timeConsuming);
										if(picbyte!=null){
												bundle.putByteArray(
														"pic_result",
														picbyte);
												}
										bundle.putBoolean("check_pass", false);
										bundle.putString("mMove", mMove);
										bundle.putString("mRezion", BAD_REASON.GUIDE_TIME_OUT);
										ClassLoader loader = GarraDorActivity.class
												.getClassLoader();	
										try {
											Class<?> loadClass = loader
													.loadClass("com.garrador.FailActivity");
											intent = new Intent(GarraDorActivity.this, loadClass);
											intent.putExtra("result", bundle);
											startActivity(intent);
											LogUtil.i(TAG,
													"toFail() mRezion = "
															+ mReason);
										} catch (java.lang.ClassNotFoundException e) {
											intent = new Intent();
											intent.putExtra("result", bundle);
											setResult(Activity.RESULT_OK,
													intent);
											LogUtil.i(TAG,
													"toFail()_RESULT_OK mRezion = "
															+ mReason);
										}
										stopTimer();
										finish();
									}
								}
							});
						} else {
							// 停止倒计时
							stopTimer();
						}
					}
				};
			}

			if (mTimer != null && mTimerTask != null) {
				mTimer.schedule(mTimerTask, time, time);
			}
		}

		public void stopTimer() {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}
		public void cancel(){
			stopTimer();
		}
		public void start(){
			startTimer();
		}
	}
	/**
	 * Deletes cached output and drops the pool, view, animation, thread, scanner and holder
	 * references; called from onDestroy.
	 */
	void clearReferences(){
		FileUtils.deleteFile(FileUtils.getCachePath(), null);
		FileUtils.deleteFile(getCacheDir().getPath() + "/dravelin/", null);
		
 if( frontPool!=null){
	 frontPool=null;
 }
 if( shakePool!=null){
	 shakePool=null;
 }
 if(nodPool!=null){
	 nodPool=null;
 } if(blinkPool!=null){
	 blinkPool=null;
 } if(failPool!=null){
	 failPool=null;
 } if(openMouthPool!=null){
	 openMouthPool=null;
 } if(gazePool!=null){
	 gazePool=null;
 }
 if(imgShake!=null){
	 imgShake=null;
 }if(imgNod!=null){
	 imgNod=null;
 }if(imgleft!=null){
	 imgleft=null;
 }if(imgright!=null){
	 imgright=null;
 }if(imgblink!=null){
	 imgblink=null;
 }if(imgopenmoutch!=null){
	 imgopenmoutch=null;
 }if(ivFaceRect!=null){
	 ivFaceRect=null;
 }if(ivGuider!=null){
	 ivGuider=null;
 }if(ivStart!=null){
	 ivStart=null;
 }if(ivReturn!=null){
	 ivReturn=null;
 }if(tvGaze!=null){
	 tvGaze=null;
 }if(txtMessage!=null){
	 txtMessage=null;
 }if(tvTip!=null){
	 tvTip=null;
 }if( llStart!=null){
	 llStart=null;
 }if(llShake!=null){
	 llShake=null;
 }if(llGaze!=null){
	 llGaze=null;
 }if(llLeft!=null){
	 llLeft=null;
 }if(llRight!=null){
	 llRight=null;
 }if(llNod!=null){
	 llNod=null;
 }if(ll_Blink!=null){
	 ll_Blink=null;
 }if(ll_Openmouth!=null){
	 ll_Openmouth=null;
 }if(rlForTip!=null){
	 rlForTip=null;
 }if(animationForR2LOut!=null){
	 animationForR2LOut=null;
 }if(adShake!=null){
	 adShake=null;
 }if(adLeft!=null){
	 adLeft=null;
 }if(adRight!=null){
	 adRight=null;
 }if( adNod!=null){
	 adNod=null;
 }if( adBlink!=null){
	 adBlink=null;
 }if( adOpenMouth!=null){
	 adOpenMouth=null;
 }if(mSurfaceView!=null){
	 mSurfaceView=null;
 }if( mBaseSurfaceView!=null){
	 mBaseSurfaceView=null;
 }if( mRoundProgressBar!=null){
	 mRoundProgressBar=null;
 }if(guideTHIDFaceRect!=null){
	 guideTHIDFaceRect=null;
 }if( threadForProgress!=null){
	 threadForProgress=null;
 }if(mMediaScanner!=null){
	 mMediaScanner=null;
 }if( mSurfaceHolder!=null){
	 mSurfaceHolder=null;
 }
	}

	/**
	 * First embeds the first action image into the front image (bestPic1.jpg). Then the second
	 * action image, tagged with secondCode, is embedded into that result, giving bestPic2.jpg. The
	 * front stream is closed on success and both action streams are rewound, as in
	 * addActionPicInfo.
	 */
	public String getSavePicPath(FileInputStream firstAction,
			InputStream frontStream, byte firstCode, String firstPath,
			FileInputStream secondAction, byte[] secondCode, String secondPath) throws IOException {
		
		String resultPath=addActionPicInfo(firstAction,frontStream , firstCode, firstPath);
		//第三张图片的pgp
		PgpUtil.encPhotoInfo(secondAction, secondCode, dirPicSave + secondPath);
		secondAction.getChannel().position(0);
		byte[] pgpSecondPic = FileUtils.imageToByte(dirPicSave + secondPath);
		//两张pgp图片
		FileInputStream resultStream = new FileInputStream(resultPath);
		PgpUtil.encPhotoInfo(resultStream, pgpSecondPic, dirPicSave + sdcardPath2);
		resultStream.close();
		
		return dirPicSave + sdcardPath2;
	}
	
	/**
	 * 检查是否有指定朝向的摄像头
	 * @param facing 0为后置摄像头，1为前置摄像头
	 * @return 有该朝向的摄像头时为true
	 * */
	private static boolean checkCameraFacing(final int facing) {  
	    // Before API 9 no camera info exists, so the answer is false; otherwise each camera's
	    // facing is compared.
	    if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {  
	        return false;  
	    }  
	    final int cameraCount = Camera.getNumberOfCameras();  
	    Camera.CameraInfo info = new Camera.CameraInfo();  
	    for (int i = 0; i < cameraCount; i++) {  
	        Camera.getCameraInfo(i, info);

	        if (facing == info.facing) {  
	            return true;  
	        }  
	    } 
	    return false;  
	} 
	
	public static boolean hasBackFacingCamera() {  
	    return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}  

    public static boolean hasFrontFacingCamera() {  
       return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    } 
	
	public static int getSdkVersion() {  
	    return android.os.Build.VERSION.SDK_INT;  
	} 

	/**
	 * Builds the image for a failed or abandoned run: the fail frame is saved and tagged with code
	 * 10, then front frames are tried in TreeMap order as in processPic, without the face crop or
	 * the pass check. The first that passes the JPEG and 100 KB checks sets picbyte; an empty
	 * front pool leaves picbyte as it was.
	 */
	private boolean processPicFail(boolean isSkipBack) {
	        TreeMap<CompareScoreInterface, byte[]> treeMap = frontPool.getPictruePool();
	        Iterator<Map.Entry<CompareScoreInterface, byte[]>> it = treeMap.entrySet().iterator();
	        List<String> picPath = FileUtils.getPicPath();
	        FileInputStream isFail = null;
	        // failPool was built with capacity 1, so this is its only frame.
	        int index = failPool.getPictruePool().size() - 1;
	        if (index >= 0) {
	        	picPath.removeAll(picPath);
	        	FileUtils.saveActionPic(failPool.getPictruePool().get(index));

	        	try {  
	        		isFail=new FileInputStream(picPath.get(0));
	        		}
	        	catch (FileNotFoundException e1) {  
					e1.printStackTrace();
				}
	        }

	        // As in processPic, the date folder holds for this call only and dirPicSave is
	        // restored on both exits.
	        dirPicSave = dirPicSave + TimeUtils.getDateFormat(2) + "/";
	        File file = new File(dirPicSave);
	        if (!file.exists()) {
	            file.mkdirs();
	        }

	        while (it.hasNext()) {
	            Map.Entry<CompareScoreInterface, byte[]> entry = it.next();
	            byte[] frontPic = entry.getValue();
	            if (frontPic.length > 0) {
	                picPath.removeAll(picPath);
	                FileUtils.savePicByBlur(frontPic, null);
	                picbyte = FileUtils.imageToByte(picPath.get(0));
	                Bitmap bitmap = FileUtils.getBitmapByPath(picPath.get(0).toString());
	                if (bitmap != null) {
	                    GarraDorHelper.detectBitmap(bitmap);
	                    bitmap.recycle();
	                }
	                if (picbyte != null && picbyte.length > 0) {
	                    int firstTwoByte = picbyte[0] & 0xFF;
	                    int secondTwoByte = picbyte[1] & 0xFF;
	                    int lastSecondeTwoByte = picbyte[picbyte.length - 2] & 0xFF;
	                    int lastTwoByte = picbyte[picbyte.length - 1] & 0xFF;

	                    if (firstTwoByte == 0xFF && secondTwoByte == 0xD8 && lastSecondeTwoByte == 0xFF
	                            && lastTwoByte == 0xD9) {
	                        FileUtils.saveImageByByteAndPath(picbyte, dirPicSave + sdcardPath);
	                        if (ValueUtils.isWaterable() && StringUtils.isNotNull(ValueUtils.getWaterTitle())
	                                && StringUtils.isNotNull(ValueUtils.getWaterPositions())) {
	                            int[] waterPositions = StringUtils.stringToInts(ValueUtils.getWaterPositions());
	                            FileUtils.addWatermark(dirPicSave + sdcardPath, null, ValueUtils.getWaterTitle(),
	                                    waterPositions);
	                        }
	                        FileInputStream fileInputStream = null;
	                        String resultPath = null;
	                        try {
	                            fileInputStream = new FileInputStream(dirPicSave + sdcardPath);
	                            if (isFail != null) {
	                                resultPath = addActionPicInfo(isFail, fileInputStream, (byte) 10, failPath);
	                            }else{
	                            	fileInputStream.close();
	                            	resultPath = dirPicSave + sdcardPath;
	                            }
	                        } catch (Exception e1) {
	                            e1.printStackTrace();
	                        }

	                        boolean isSuccess = resultPath != null && waterAndPgpV1_2(resultPath, isSkipBack);

	                        if (isSuccess) {
	                            stopProgressBar(true);
	                            updateTxtMessage();
	                            saveSucessPic();
	                            if (isSaveSd) {
	                                dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
	                            } else {
	                                dirPicSave = getCacheDir().getPath() + "/dravelin/";
	                            }
	                            FileUtils.closeStreams(isFail);
	                            try {
	                                Thread.sleep(500);
	                            } catch (InterruptedException e) {

	                                e.printStackTrace();
	                            }
	                            return true;
	                        }

	                    }

	                }
	            }
	        }
	        if (isSaveSd) {
	            dirPicSave = FileUtils.getSdcardPath() + "/DCIM/";
	        } else {
	            dirPicSave = getCacheDir().getPath() + "/dravelin/";
	        }
	        FileUtils.closeStreams(isFail);

	        return false;
	    }

	/**
	 * Back returns a failed result, with pic_result from processPicFail when one was built; unlike
	 * toFail, no mRezion is added.
	 */
	@Override
	public void onBackPressed() {
			processPicFail(false);
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			final Date d2 = new Date(System.currentTimeMillis());
			final long timeConsuming = (d2.getTime() - this.timeConsuming);
			bundle.putLong("timeConsuming", timeConsuming);
			bundle.putByteArray("pic_result", null);
			bundle.putBoolean("check_pass", false);
			bundle.putString("mMove", mMove);
			if(picbyte!=null){
				bundle.putByteArray("pic_result",picbyte);
			}
			
			intent.putExtra("result", bundle);
			GarraDorActivity.this.setResult(Activity.RESULT_OK, intent);

        finish();
	}
	
	/**
	 * Decrypting with an RSA public key recovers data encrypted with the matching private key.
	 * keyBytes must be an X.509 SubjectPublicKeyInfo; any error returns null.
	 */
	public static byte[] decryptRsaBytes(byte[] cipherBytes, byte[] keyBytes)
	{
	    X509EncodedKeySpec keySpec;
	    KeyFactory keyFactory;
	    PublicKey publicKey;
	    Cipher cipher;
	    byte[] decryptedBytes;
	 
	    try {
	        // 1. populate RSA public key from keyBytes
	        keySpec = new X509EncodedKeySpec(keyBytes);
	        keyFactory = KeyFactory.getInstance("RSA");
	        publicKey = keyFactory.generatePublic(keySpec);
	 
	        // 2. decrypt ciphertext with public key
	        cipher = Cipher.getInstance(keyFactory.getAlgorithm());
	        cipher.init(Cipher.DECRYPT_MODE, publicKey);
	        decryptedBytes = cipher.doFinal(cipherBytes); // returns plaintextBytes
	 
	    } catch (Exception e) {
	        e.printStackTrace();
	        decryptedBytes = null;
	    }
	 
	    return decryptedBytes;
	}

	/**
	 * Same as decryptRsaBytes with key and cipher text given as hex; the plain bytes become a
	 * String in the platform charset. Any error returns null, which onCreate treats as a failed
	 * check.
	 */
	public String decryptRsaString(String cipherStr, String keyHexStr) {
		X509EncodedKeySpec keySpec;
		KeyFactory keyFactory;
		PublicKey publicKey;
		Cipher cipher;
		String plainStr;

		try {
			// 1. populate RSA public key from keyBytes
			keySpec = new X509EncodedKeySpec(hexToBytes(keyHexStr));

			keyFactory = KeyFactory.getInstance("RSA");
			publicKey = keyFactory.generatePublic(keySpec);

			// 2. decrypt ciphertext with public key
			cipher = Cipher.getInstance(keyFactory.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] t1 = cipher.doFinal(hexToBytes(cipherStr));
			plainStr = new String(t1);

		} catch (Exception e) {
			e.printStackTrace();
			plainStr = null;
		}
		return plainStr;
	}
	
	/**
	 * Two hex digits per byte: "0aff" gives {0x0A, (byte) 0xFF}. Null or blank input gives an
	 * empty array, an odd trailing digit is dropped, and a non-hex pair throws
	 * NumberFormatException.
	 */
	public byte[] hexToBytes(String str) {
		if (str == null || str.trim().equals("")) {
			return new byte[0];
		}
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < (str.length() / 2); i++) {
			bytes[i] = (byte) Integer.parseInt(
					str.substring(i << 1, (i << 1) + 2), 16);
		}
		return bytes;
	}
	
	/**
	 * Builds "35" plus one digit per Build field, each the field's length modulo 10; a BOARD of
	 * length 7 adds "7". The UUID takes that string's hashCode as its high 64 bits and the
	 * serial's hashCode as its low, each int sign-extended; if SERIAL cannot be read, the hash of
	 * the literal "serial" is used instead.
	 */
	public static String getDeviceUuid() {
        String strID = "35"
                + Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;
        // Only devices with API >= 9 have android.os.Build.SERIAL
        try {
            String serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(strID.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(strID.hashCode(), "serial".hashCode()).toString();
        }
    }

	
}
