/*
 * Defines shared constants whose names point to a face liveness-check flow: string failure codes,
 * timing and frame limits, preview size, two blocks of integer message codes, sound and
 * resource-type names, date patterns and action labels. The class has no state and no methods.
 * Each member is a static final compile-time constant, so the Java compiler copies its value into
 * any class that refers to it. After changing a value here, those classes must be recompiled too.
 */
package com.garrador.data;

public class ConstantValues {
	/**
	 * Failure codes are Strings, not ints, running from "-1001" to "-1016" in steps of one.
	 * Callers must compare them with equals and must not parse them as numbers unless they handle
	 * the leading minus sign.
	 */
	public static class BAD_REASON{
		public static final String GUIDE_TIME_OUT="-1001";
		public static final String NO_FACE="-1002";
		public static final String MORE_FACE="-1003";
		public static final String NOT_LIVE="-1004";
		public static final String BAD_MOVEMENT_TYPE="-1005";
		public static final String TIME_OUT = "-1006";
		public static final String GET_PGP_FAILED = "-1007";
		public static final String CHECK_3D_FAILED = "-1008";
		public static final String CHECK_SKIN_COLOR_FAILED = "-1009";
		public static final String CHECK_CONTINUITY_COLOR_FAILED= "-1010";
		public static final String CHECK_ABNORMALITY_FAILED = "-1011";
		public static final String LIVE_DETECT_ENGINE_INIT_ERROR = "-1012";// 引擎初始化失败
		public static final String LIVE_DETECT_ENGINE_EXPIRES = "-1013";// 引擎过期
		public static final String CAMER_OPEN_ERROR = "-1014";// 摄像头打开失败

		public static final String SD_OPEN_ERROR = "-1015";// SD权限未开启
		/**
		 * This is the last and most negative code in the block. A new code would take "-1017" to
		 * keep the sequence unbroken.
		 */
		public static final String CHACK_FAIL = "-1016";// 校验失败
	}
	public static final int COUNT_DOWN = 60;

	/**
	 * Width 480 is smaller than height 640, so the preview is portrait shaped, with a 3:4 ratio.
	 */
	public static final int PREVIEW_WIDTH = 480;// 预览宽度
	public static final int PREVIEW_HEIGHT = 640;// 预览高度
	public static final int TOTAL_GUIDE_TIME = 3;// 启动后，多少秒内没有脸则认为校验失败
	public static final int NO_GUIDE_CHECK_MAX = 5;// 有多少脸则认为校验失败
	public static final int DETE_TIME_COUSMING = 60;
	public static final int LAST_TIME_MAX = 10;// 上次成功的时间和这次时间小于10s
	public static final int MAX_FACE=10;//最大可检测人脸数量
	public static final int MAX_FACE_NUM=20;//最大可记录人脸数量
	/**
	 * This works with SAVE_PIC_SKIP_FRAME: if one picture is kept every 2 frames, 10 pictures
	 * cover about 20 frames.
	 */
	public static final int SAVE_MOUTHANGLE_PIC_MAX_NUM=10;//保存多少张照片用于嘴角检测
	public static final int SAVE_PIC_SKIP_FRAME=2;//每隔几帧保存一张照片

	/**
	 * Each SET_VIEW code is BASE_VALUE plus its index, so the twenty codes run from 5000 to 5019.
	 * Changing BASE_VALUE shifts all of them together. The block stays separate from the
	 * LIVE_CALLBACK block only while BASE_VALUE + 19 is less than BASE_VALUE_NEW.
	 */
	public static final int BASE_VALUE = 5000;
	public static final int SET_VIEW_0 = BASE_VALUE;
	public static final int SET_VIEW_1 = BASE_VALUE+ 1;
	public static final int SET_VIEW_2 = BASE_VALUE + 2;
	public static final int SET_VIEW_3 = BASE_VALUE + 3;
	public static final int SET_VIEW_4 = BASE_VALUE + 4;
	public static final int SET_VIEW_5 = BASE_VALUE + 5;
	public static final int SET_VIEW_6 = BASE_VALUE + 6;
	public static final int SET_VIEW_7 = BASE_VALUE + 7;
	public static final int SET_VIEW_8 = BASE_VALUE + 8;
	public static final int SET_VIEW_9 = BASE_VALUE + 9;
	public static final int SET_VIEW_10 = BASE_VALUE + 10;
	public static final int SET_VIEW_11 = BASE_VALUE + 11;
	public static final int SET_VIEW_12 = BASE_VALUE + 12;
	public static final int SET_VIEW_13 = BASE_VALUE + 13;
	public static final int SET_VIEW_14 = BASE_VALUE + 14;
	public static final int SET_VIEW_15 = BASE_VALUE + 15;
	public static final int SET_VIEW_16 = BASE_VALUE + 16;
	public static final int SET_VIEW_17 = BASE_VALUE + 17;
	public static final int SET_VIEW_18 = BASE_VALUE + 18;
	public static final int SET_VIEW_19 = BASE_VALUE + 19;
	
	/**
	 * Each LIVE_CALLBACK code is BASE_VALUE_NEW plus its index, giving twenty-two codes from 6000
	 * to 6021. A new code should take BASE_VALUE_NEW + 22 so that no two codes share a value.
	 */
	public static final int BASE_VALUE_NEW = 6000;
	public static final int LIVE_CALLBACK_0 = BASE_VALUE_NEW;
	public static final int LIVE_CALLBACK_1 = BASE_VALUE_NEW + 1;
	public static final int LIVE_CALLBACK_2 = BASE_VALUE_NEW + 2;
	public static final int LIVE_CALLBACK_3 = BASE_VALUE_NEW + 3;
	public static final int LIVE_CALLBACK_4 = BASE_VALUE_NEW + 4;
	public static final int LIVE_CALLBACK_5 = BASE_VALUE_NEW + 5;
	public static final int LIVE_CALLBACK_6 = BASE_VALUE_NEW + 6;
	public static final int LIVE_CALLBACK_7 = BASE_VALUE_NEW + 7;
	public static final int LIVE_CALLBACK_8 = BASE_VALUE_NEW + 8;
	public static final int LIVE_CALLBACK_9 = BASE_VALUE_NEW + 9;
	public static final int LIVE_CALLBACK_10 = BASE_VALUE_NEW + 10;
	public static final int LIVE_CALLBACK_11 = BASE_VALUE_NEW + 11;
	public static final int LIVE_CALLBACK_12 = BASE_VALUE_NEW + 12;
	public static final int LIVE_CALLBACK_13 = BASE_VALUE_NEW + 13;
	public static final int LIVE_CALLBACK_14 = BASE_VALUE_NEW + 14;
	public static final int LIVE_CALLBACK_15 = BASE_VALUE_NEW + 15;
	public static final int LIVE_CALLBACK_16 = BASE_VALUE_NEW + 16;
	public static final int LIVE_CALLBACK_17 = BASE_VALUE_NEW + 17;
	public static final int LIVE_CALLBACK_18 = BASE_VALUE_NEW + 18;
	public static final int LIVE_CALLBACK_19 = BASE_VALUE_NEW + 19;
	public static final int LIVE_CALLBACK_20 = BASE_VALUE_NEW + 20;
	public static final int LIVE_CALLBACK_21 = BASE_VALUE_NEW + 21;
	
	// 滑动
	public static final String SOUND_SHAKE = "shake";
	// 动作开始
	public static final String SOUND_ANIM_BEGIN = "animbegin";
	// 环境检测开始
	public static final String SOUND_ENVIRONMENT_BEGIN = "environmentbegin";
	// 请面向屏幕
	public static final String SOUND_FACE_IN = "facein";
	// 人脸离摄像机太近
	public static final String SOUND_FAIL = "fail";
	// 未检测到活体
	public static final String SOUND_FAIL_2 = "fail2s";
	// 未检测到活体
	public static final String SOUND_FAIL_3 = "fail3s";
	// 通过
	public static final String SOUND_PASS = "pass";
	// 超时
	public static final String SOUND_TIMEOUT = "timeout";
	// 再来一次
	public static final String SOUND_TRY_AGAIN = "tryagian";
	// 向左摇头
	public static final String SOUND_LEFT = "left";
	// 向右摇头
	public static final String SOUND_RIGHT = "right";
	// 点点头
	public static final String SOUND_NOD = "nod";
	// 请目视屏幕
	public static final String SOUND_GAZE = "gaze";
	// 请连续张嘴、闭嘴
	public static final String SOUND_OPENMOUTH = "openmouth";
	/**
	 *表情操作成功
	 */
	public static final String SOUND_GREAT = "great";
	public static final String SOUND_TAKEOFFWEAR = "takeoffwear";
	// 资源类型
	public static final String RES_TYPE_LAYOUT = "layout";
	/**
	 * These strings match Android resource type names, so together with a resource name and
	 * package they can select a resource by type.
	 */
	public static final String RES_TYPE_DRAWABLE = "drawable";
	public static final String RES_TYPE_ID = "id";
	public static final String RES_TYPE_COLOR = "color";
	public static final String RES_TYPE_ANIM = "anim";
	public static final String RES_TYPE_RAW = "raw";
	public static final String RES_TYPE_STRING = "string";
	public static final String RES_TYPE_STYLE = "style";
	public static final String RES_TYPE_INTEGER = "integer";
	// 加密引擎SD路径
	public static final String SDK_DATA_NAME = "sdkdataV72m";
	// 时间格式
	public static final String DATE_FORMAT_0 = "yyyy-MM-dd-HH-mm-ss";
	/**
	 * Unlike the pattern above, which uses only hyphens, this one puts a space between date and
	 * time and joins the time fields with colons.
	 */
	public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
	/**
	 * SSS adds milliseconds as three digits, joined to the seconds by a colon rather than a dot.
	 */
	public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss:SSS";

	// 摇头
	public static final String ACTION_SHAKE = "摇头";
	// 点头
	public static final String ACTION_NOD = "点头";
	// 眨眼
	public static final String ACTION_BLINK = "眨眼";
	// 张嘴
	public static final String ACTION_OPENMOUTCH = "张嘴";
	//目视
	public static final String ACTION_GAZE="凝视";
}
