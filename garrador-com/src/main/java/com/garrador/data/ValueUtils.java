/*
 * Keeps process-wide settings and the outcome of a check, mostly as defaulted static fields with
 * getters and setters. Callers set thresholds, action codes, watermark and image-saving options
 * before other code reads them, and write results such as success, failure reason and image bytes
 * for other code to pick up. Some lists are packed into strings, such as actions "012" and types
 * "124", so a caller edits the digits instead of adding elements. Result fields have no
 * initializer and read as null or false until their setters run.
 */
package com.garrador.data;

/**
 * All settings and results are static fields shared by the whole process. A value set through any
 * instance is what every static getter returns. Nothing here locks or validates, so each value is
 * stored exactly as given.
 */
public class ValueUtils {
	/**
	 * Static, so any code can read the flag without an instance; it stays false until
	 * setDebug(true) runs.
	 */
	public static boolean isDebug() {
		return isDebug;
	}

	public static void setDebug(boolean isDebug) {
		// The parameter shadows the field, so the class name is needed here; a bare isDebug =
		// isDebug would assign the parameter to itself and leave the static unchanged. The other
		// setters rely on the same qualification.
		ValueUtils.isDebug = isDebug;
	}

	/**
	 * Declaring the field below its accessors is legal, since method bodies can refer to any
	 * static field of the class regardless of order.
	 */
	private static boolean isDebug = false;
	/**
	 * 不检测人脸，单个动作检测，暂定摇头
	 */
	public static boolean action_single = false;

	/**
	 * The field is public, so code can also write ValueUtils.action_single directly; both routes
	 * change the same static, and this getter sees either.
	 */
	public static boolean isAction_single() {
		return action_single;
	}

	public static void setAction_single(boolean action_single) {
		ValueUtils.action_single = action_single;
	}

	/**
	 * 是否需要引导阶段的，true:静止，false:动作
	 */
	private static boolean needGuide = true;
	/**
	 * 是否需要第一阶段校验,true: 校验，false ：不校验
	 */
	private static boolean needCheck = false;
	/**
	 * 第二阶段校验允许的最大人脸数（否则返回检测失败）
	 */
	private static int thresholdFacesNum = 5;

	// 亮度占比阈值判断区间，过曝和黑光
	private static float thresholdBrightMeanMax = 200.0f;
	/**
	 * With the 200.0 maximum above, the default mean band runs from 30.0 to 200.0, a span of
	 * 170.0.
	 */
	private static float thresholdBrightMeanMin = 30.0f;
	/**
	 * The underexposure and overexposure values are fractions, 0.3 and 0.4, unlike the two mean
	 * thresholds above that sit on a 30 to 200 scale.
	 */
	private static float thresholdUnderExposure = 0.3f;
	private static float thresholdOverExposure = 0.4f;

	/**
	 * 是否可根据系统当前时间设置检测时长,默认可以设置
	 */
	private static boolean isLiveTimeSettable = true;
	/**
	 * 无人脸是否打断当前活体检测
	 */
	private static boolean isNoFaceInterrupted = true;

	/**
	 * 多人脸是否打断当前活体检测
	 */
	private static boolean isMultiFaceInterrupted = true;

	/**
	 * 是否可定制（随机）
	 */
	private static boolean isRandomable = true;

	/**
	 * 动作类型，自己选择或随机出1或2，0：点头 1：摇头 2：眨眼 3：张嘴 4：目视
	 */
	private static String actions = "012";

	/**
	 * 可选的动作数目
	 */
	private static String selectActionsNum = "-1";

	/**
	 * The count is a String, default "-1"; compare it with equals or parse it, since == against
	 * another string tests identity rather than content.
	 */
	public static String getSelectActionsNum() {
		return selectActionsNum;
	}

	public static void setSelectActionsNum(String selectActionsNum) {
		ValueUtils.selectActionsNum = selectActionsNum;
	}

	/**
	 * Default 8; unlike most thresholds below, it has static accessors, so it can be set without
	 * building a ValueUtils instance.
	 */
	private static int singleActionDectTime = 8;

	public static void setSingleActionDectTime(int singleActionDectTime) {
		ValueUtils.singleActionDectTime = singleActionDectTime;
	}

	public static int getSingleActionDectTime() {
		return singleActionDectTime;
	}

	/**
	 * 结果的种类，0：运动视差 1：相邻运动幅度变化 2：Snr 3：动作顺序 默认根据返回值进行判断 转换为String
	 */
	private static String types = "124";

	/**
	 * 单个动作检测阈值：进程段长度，即视频段最大长度
	 */
	private static int curProcessMaxNum = 100;
	/**
	 * 单个动作检测阈值：检测尺度，即帧数在检测前需要缩放到一定尺度中进行检测
	 */
	private static int frameScale = 100;
	/**
	 * 单个动作检测阈值：主动运动能量分数阈值
	 */
	private static int activeMovementScale = 100;
	/**
	 * 单个动作检测阈值：被动运动阈值（摇头检测用）
	 */
	private static int unActiveMovementScale = 120;
	/**
	 * 单个动作检测阈值：视频检测帧的最大数
	 */
	private static int processMaxFrames = 60;
	/**
	 * 单个动作检测阈值：两眼距离的最大值（点头）
	 */
	private static int maxEyeDis = 80;
	/**
	 * 目视动作的最长时间,暂时无用
	 */
	private static int longestTimeForLook =20;
	/**
	 * 无脸的连续帧数
	 */
	private static int noFaceNum = 10;
	/**
	 * 多脸的连续帧数
	 */
	private static int multiFaceNum = 3;

	/**
	 * 活体检测时间 单位：秒
	 */
	private static int liveTimeCount = 20;

	/**
	 * 是否水印文字
	 */
	private static boolean isWaterable = false;
	/**
	 * 水印文字
	 */
	private static String waterTitle = "内部专用";

	/**
	 * 水印位置
	 */
	private static String waterPositions = "4";

	/**
	 * 是否添加校验框
	 */
	private static boolean isAddRectable = true;

	/**
	 * 是否可设置照片大小
	 */
	private static boolean isSizeSetable = true;
	/**
	 * Read through an instance getter, isThumbSavable(), while isCuttable below has a static one,
	 * so the two need different call styles despite sharing a default of false.
	 */
	private static boolean isThumbSavable = false;
	private static boolean isCuttable = false;

	/**
	 * Default true; both its getter and its setter are static.
	 */
	private static boolean isSaveSdcard = true;

	/**
	 * 加密图片是否保存到SD卡
	 */
	private static boolean isPgpSaveSdcard = true;

	/**
	 * 超过多少宽或高的照片被缩放 double
	 */
	private static int maxImgNum = 3;
	/**
	 * 原始图每隔多少张生成一张
	 */
	private static int intervalImgNum = 2;
	/**
	 * 从第几张开始截取原始图，缩略图
	 */
	private static int selectImgNum = 1;
	/**
	 * 截取图片的最大宽度和高度
	 */
	private static int savePicMax = 5;

	/**
	 * 以下可以自定义标准值
	 */
	private static int maxEyeDistance = 20;
	/**
	 * Every max and min pair from maxEyeDistance to minFuzzyDegree starts at 20, so each range
	 * begins with equal ends until a setter moves one of them.
	 */
	private static int minEyeDistance = 20;
	private static int maxLight = 20;
	private static int minLight = 20;
	private static int maxEulerAngle = 20;
	private static int minEulerAngle = 20;
	private static int maxMouthClose = 20;
	private static int minMouthClose = 20;
	/**
	 * The fuzzy degree bounds, like the other pairs in this group, are read through instance
	 * getters.
	 */
	private static int maxFuzzyDegree = 20;
	private static int minFuzzyDegree = 20;

	// 以下为返回参数
	private static boolean isCheckSuccess;
	/**
	 * idNum and name have no initializer, so their instance getters return null until setIdNum and
	 * setName run.
	 */
	private static String idNum;
	private static String name;
	/**
	 * The three image arrays start as null; a reader must check for null before using length or
	 * copying bytes.
	 */
	private static byte[] imageArrForWater;
	private static byte[] imageArrForCut;
	private static byte[] imageArrForThumb;

	/**
	 * Being a String, it can hold a ConstantValues.BAD_REASON code such as "-1002" directly; such
	 * codes are compared with equals.
	 */
	private static String reasonForFail;
	/**
	 * version, versionForSdk and dateForRelease start null and are written only through their
	 * instance setters.
	 */
	private static String version;
	private static String versionForSdk;
	private static String dateForRelease;
	/**
	 * Unlike the other result fields, actionNumber has static accessors, so it can be read and
	 * written without an instance.
	 */
	private static String actionNumber;

	/**
	 * This field is private with a getter only, so it stays true.
	 */
	private static boolean distingguishReason = true;

	/**
	 * Default true; the static setOpenSound changes it for every reader of isOpenSound.
	 */
	private static boolean openSound = true;

	/**
	 * 语音是否可以被打断
	 */
	public static final boolean SOUND_BREAKABLE = false;

	/**
	 * 是否开启log
	 */
	public static final boolean OPEN_LOG = false;
	/**
	 * 是否要开启无人脸检测
	 */
	public static final boolean isCheckNoFace = true;
	/**
	 * 是否要开启多人脸检测
	 */
	public static final boolean isCheckMoreFace = true;
	/**
	 * 是否要开启3D结构检测
	 */
	public static final boolean isCheckBad3DStructure = true;
	/**
	 * 是否要开启色彩检测
	 */
	public static final boolean isCheckBadColor = true;
	/**
	 * 是否要开启连续帧检测
	 */
	public static final boolean isCheckBadContinuity = true;

	/**
	 * 是否要开启非活体检测
	 */
	public static final boolean isCheckBadMovement = true;
	
	
	/**
	 * A constant initialised with a literal is inlined into calling classes at compile time, so
	 * changing it here reaches those classes only after they are recompiled. The same holds for
	 * the other public static final flags above.
	 */
	public static final boolean is5ik = false;

	
	/**
	 * Returns null until setActionNumber is first called, since the field has no initializer.
	 */
	public static String getActionNumber() {
		return actionNumber;
	}

	public static void setActionNumber(String actionNumber) {
		ValueUtils.actionNumber = actionNumber;
	}

	/**
	 * Default true, so readers see the guide flag set unless setNeedGuide(false) runs first.
	 */
	public static boolean isNeedGuide() {
		return needGuide;
	}

	/**
	 * This is an instance method that writes a static field. Calling it needs a ValueUtils object,
	 * yet the change is seen by everyone through the static isNeedGuide. The same holds for the
	 * other non-static setters.
	 */
	public void setNeedGuide(boolean needGuide) {
		ValueUtils.needGuide = needGuide;
	}

	/**
	 * Default false, the opposite of needGuide.
	 */
	public static boolean isNeedCheck() {
		return needCheck;
	}

	public void setNeedCheck(boolean needCheck) {
		ValueUtils.needCheck = needCheck;
	}

	/**
	 * Field and method share the name isLiveTimeSettable, which Java allows since fields and
	 * methods live in separate namespaces; the setter reaches the field through the class name.
	 */
	public static boolean isLiveTimeSettable() {
		return isLiveTimeSettable;
	}

	public void setLiveTimeSettable(boolean isLiveTimeSettable) {
		ValueUtils.isLiveTimeSettable = isLiveTimeSettable;
	}

	public static boolean isNoFaceInterrupted() {
		return isNoFaceInterrupted;
	}

	public void setNoFaceInterrupted(boolean isNoFaceInterrupted) {
		ValueUtils.isNoFaceInterrupted = isNoFaceInterrupted;
	}

	public static boolean isMultiFaceInterrupted() {
		return isMultiFaceInterrupted;
	}

	public void setMultiFaceInterrupted(boolean isMultiFaceInterrupted) {
		ValueUtils.isMultiFaceInterrupted = isMultiFaceInterrupted;
	}

	public static boolean isRandomable() {
		return isRandomable;
	}

	public void setRandomable(boolean isRandomable) {
		ValueUtils.isRandomable = isRandomable;
	}

	/**
	 * Default "012", three one-character codes; setActions replaces the whole string, so adding a
	 * code means passing the old digits plus the new one, such as "0123".
	 */
	public static String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		ValueUtils.actions = actions;
	}

	/**
	 * Default "124"; as with actions, the setter replaces the whole string.
	 */
	public static String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		ValueUtils.types = types;
	}

	/**
	 * Default 100, above the 60 kept by processMaxFrames; the two are stored separately and
	 * nothing ties one to the other.
	 */
	public static int getCurProcessMaxNum() {
		return curProcessMaxNum;
	}

	public void setCurProcessMaxNum(int curProcessMaxNum) {
		ValueUtils.curProcessMaxNum = curProcessMaxNum;
	}

	public static int getFrameScale() {
		return frameScale;
	}

	public void setFrameScale(int frameScale) {
		ValueUtils.frameScale = frameScale;
	}

	public static int getActiveMovementScale() {
		return activeMovementScale;
	}

	public void setActiveMovementScale(int activeMovementScale) {
		ValueUtils.activeMovementScale = activeMovementScale;
	}

	/**
	 * Default 120, which is 20 above the 100 of activeMovementScale.
	 */
	public static int getUnActiveMovementScale() {
		return unActiveMovementScale;
	}

	public void setUnActiveMovementScale(int unActiveMovementScale) {
		ValueUtils.unActiveMovementScale = unActiveMovementScale;
	}

	public static int getProcessMaxFrames() {
		return processMaxFrames;
	}

	public void setProcessMaxFrames(int processMaxFrames) {
		ValueUtils.processMaxFrames = processMaxFrames;
	}

	public static int getMaxEyeDis() {
		return maxEyeDis;
	}

	public void setMaxEyeDis(int maxEyeDis) {
		ValueUtils.maxEyeDis = maxEyeDis;
	}

	/**
	 * This is an instance getter for a static field, unlike most getters here.
	 */
	public int getLongestTimeForLook() {
		return longestTimeForLook;
	}

	public void setLongestTimeForLook(int longestTimeForLook) {
		ValueUtils.longestTimeForLook = longestTimeForLook;
	}

	/**
	 * Default 10 consecutive frames, more than the 3 of multiFaceNum.
	 */
	public static int getNoFaceNum() {
		return noFaceNum;
	}

	public void setNoFaceNum(int noFaceNum) {
		ValueUtils.noFaceNum = noFaceNum;
	}

	public static int getMultiFaceNum() {
		return multiFaceNum;
	}

	public void setMultiFaceNum(int multiFaceNum) {
		ValueUtils.multiFaceNum = multiFaceNum;
	}

	/**
	 * Default 20, held apart from ConstantValues.COUNT_DOWN at 60; changing one leaves the other
	 * as it was.
	 */
	public static int getLiveTimeCount() {
		return liveTimeCount;
	}

	public void setLiveTimeCount(int liveTimeCount) {
		ValueUtils.liveTimeCount = liveTimeCount;
	}

	public static boolean isWaterable() {
		return isWaterable;
	}

	public void setWaterable(boolean isWaterable) {
		ValueUtils.isWaterable = isWaterable;
	}

	public static String getWaterTitle() {
		return waterTitle;
	}

	public void setWaterTitle(String waterTitle) {
		ValueUtils.waterTitle = waterTitle;
	}

	/**
	 * Held as the String "4", so a caller needing a number must parse it.
	 */
	public static String getWaterPositions() {
		return waterPositions;
	}

	public void setWaterPositions(String waterPositions) {
		ValueUtils.waterPositions = waterPositions;
	}

	public static boolean isAddRectable() {
		return isAddRectable;
	}

	public void setAddRectable(boolean isAddRectable) {
		ValueUtils.isAddRectable = isAddRectable;
	}

	/**
	 * An instance getter for a static field, so every instance returns the same value.
	 */
	public boolean isSizeSetable() {
		return isSizeSetable;
	}

	public void setSizeSetable(boolean isSizeSetable) {
		ValueUtils.isSizeSetable = isSizeSetable;
	}

	public boolean isThumbSavable() {
		return isThumbSavable;
	}

	public void setThumbSavable(boolean isThumbSavable) {
		ValueUtils.isThumbSavable = isThumbSavable;
	}

	public static boolean isCuttable() {
		return isCuttable;
	}

	public void setCuttable(boolean isCuttable) {
		ValueUtils.isCuttable = isCuttable;
	}

	public static boolean isSaveSdcard() {
		return isSaveSdcard;
	}

	/**
	 * This setter is static, unlike setPgpSaveSdcard, so it can be called without an instance.
	 */
	public static void setSaveSdcard(boolean isSaveSdcard) {
		ValueUtils.isSaveSdcard = isSaveSdcard;
	}

	public static boolean isPgpSaveSdcard() {
		return isPgpSaveSdcard;
	}

	public void setPgpSaveSdcard(boolean isPgpSaveSdcard) {
		ValueUtils.isPgpSaveSdcard = isPgpSaveSdcard;
	}

	/**
	 * Both accessors of maxImgNum are static; default 3.
	 */
	public static int getMaxImgNum() {
		return maxImgNum;
	}

	public static void setMaxImgNum(int maxImgNum) {
		ValueUtils.maxImgNum = maxImgNum;
	}

	public static int getIntervalImgNum() {
		return intervalImgNum;
	}

	public void setIntervalImgNum(int intervalImgNum) {
		ValueUtils.intervalImgNum = intervalImgNum;
	}

	/**
	 * Instance getter, default 1, while the neighbouring getIntervalImgNum and getSavePicMax are
	 * static.
	 */
	public int getSelectImgNum() {
		return selectImgNum;
	}

	public void setSelectImgNum(int selectImgNum) {
		ValueUtils.selectImgNum = selectImgNum;
	}

	public static int getSavePicMax() {
		return savePicMax;
	}

	public void setSavePicMax(int savePicMax) {
		ValueUtils.savePicMax = savePicMax;
	}

	public int getMaxEyeDistance() {
		return maxEyeDistance;
	}

	public void setMaxEyeDistance(int maxEyeDistance) {
		ValueUtils.maxEyeDistance = maxEyeDistance;
	}

	public int getMinEyeDistance() {
		return minEyeDistance;
	}

	public void setMinEyeDistance(int minEyeDistance) {
		ValueUtils.minEyeDistance = minEyeDistance;
	}

	public int getMaxLight() {
		return maxLight;
	}

	public void setMaxLight(int maxLight) {
		ValueUtils.maxLight = maxLight;
	}

	public int getMinLight() {
		return minLight;
	}

	public void setMinLight(int minLight) {
		ValueUtils.minLight = minLight;
	}

	public int getMaxEulerAngle() {
		return maxEulerAngle;
	}

	public void setMaxEulerAngle(int maxEulerAngle) {
		ValueUtils.maxEulerAngle = maxEulerAngle;
	}

	public int getMinEulerAngle() {
		return minEulerAngle;
	}

	public void setMinEulerAngle(int minEulerAngle) {
		ValueUtils.minEulerAngle = minEulerAngle;
	}

	public int getMaxMouthClose() {
		return maxMouthClose;
	}

	public void setMaxMouthClose(int maxMouthClose) {
		ValueUtils.maxMouthClose = maxMouthClose;
	}

	public int getMinMouthClose() {
		return minMouthClose;
	}

	public void setMinMouthClose(int minMouthClose) {
		ValueUtils.minMouthClose = minMouthClose;
	}

	public int getMaxFuzzyDegree() {
		return maxFuzzyDegree;
	}

	public void setMaxFuzzyDegree(int maxFuzzyDegree) {
		ValueUtils.maxFuzzyDegree = maxFuzzyDegree;
	}

	public int getMinFuzzyDegree() {
		return minFuzzyDegree;
	}

	public void setMinFuzzyDegree(int minFuzzyDegree) {
		ValueUtils.minFuzzyDegree = minFuzzyDegree;
	}

	/**
	 * Reads false until setCheckSuccess(true) runs, so an unset result looks the same as a failed
	 * one.
	 */
	public boolean isCheckSuccess() {
		return isCheckSuccess;
	}

	public void setCheckSuccess(boolean isCheckSuccess) {
		ValueUtils.isCheckSuccess = isCheckSuccess;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		ValueUtils.idNum = idNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		ValueUtils.name = name;
	}

	/**
	 * It returns the stored array itself, so changes the caller makes alter the shared result.
	 */
	public byte[] getImageArrForWater() {
		return imageArrForWater;
	}

	/**
	 * It keeps the caller's array rather than a copy, so later writes to that array show up in
	 * getImageArrForWater.
	 */
	public void setImageArrForWater(byte[] imageArrForWater) {
		ValueUtils.imageArrForWater = imageArrForWater;
	}

	public byte[] getImageArrForCut() {
		return imageArrForCut;
	}

	public void setImageArrForCut(byte[] imageArrForCut) {
		ValueUtils.imageArrForCut = imageArrForCut;
	}

	public byte[] getImageArrForThumb() {
		return imageArrForThumb;
	}

	public void setImageArrForThumb(byte[] imageArrForThumb) {
		ValueUtils.imageArrForThumb = imageArrForThumb;
	}

	/**
	 * Returns null until setReasonForFail runs.
	 */
	public String getReasonForFail() {
		return reasonForFail;
	}

	public void setReasonForFail(String reasonForFail) {
		ValueUtils.reasonForFail = reasonForFail;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		ValueUtils.version = version;
	}

	public String getVersionForSdk() {
		return versionForSdk;
	}

	public void setVersionForSdk(String versionForSdk) {
		ValueUtils.versionForSdk = versionForSdk;
	}

	public String getDateForRelease() {
		return dateForRelease;
	}

	public void setDateForRelease(String dateForRelease) {
		ValueUtils.dateForRelease = dateForRelease;
	}

	/**
	 * The brightness and face-count thresholds from here down use static getters and static
	 * setters throughout.
	 */
	public static float getThresholdBrightMeanMax() {
		return thresholdBrightMeanMax;
	}

	public static void setThresholdBrightMeanMax(float thresholdBrightMeanMax) {
		ValueUtils.thresholdBrightMeanMax = thresholdBrightMeanMax;
	}

	public static float getThresholdBrightMeanMin() {
		return thresholdBrightMeanMin;
	}

	public static void setThresholdBrightMeanMin(float thresholdBrightMeanMin) {
		ValueUtils.thresholdBrightMeanMin = thresholdBrightMeanMin;
	}

	public static float getThresholdUnderExposure() {
		return thresholdUnderExposure;
	}

	public static void setThresholdUnderExposure(float thresholdUnderExposure) {
		ValueUtils.thresholdUnderExposure = thresholdUnderExposure;
	}

	public static float getThresholdOverExposure() {
		return thresholdOverExposure;
	}

	public static void setThresholdOverExposure(float thresholdOverExposure) {
		ValueUtils.thresholdOverExposure = thresholdOverExposure;
	}

	public static int getThresholdFacesNum() {
		return thresholdFacesNum;
	}

	public static void setThresholdFacesNum(int thresholdFacesNum) {
		ValueUtils.thresholdFacesNum = thresholdFacesNum;
	}

	public static boolean isDistingguishReason() {
		return distingguishReason;
	}

	/**
	 * Default true.
	 */
	public static boolean isOpenSound() {
		return openSound;
	}

	public static void setOpenSound(boolean openSound) {
		ValueUtils.openSound = openSound;
	}
}
