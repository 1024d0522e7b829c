/*
 * Wraps a native face liveness library for Java callers. The static block loads the library once
 * and records success in isSoLoaded; the wrapper methods check that flag and return 8 (or null for
 * the string getters) when loading failed. InitGarraDor and THIDInitGarraDor pack a 12-int
 * parameter array and call the native init only while isInited is false, setting it on success, so
 * repeat calls return 0. THIDGarraDorProcess returns 18 until an init has succeeded, and
 * THIDUninitGarraDor clears the flag again. GarraDor.start runs after a successful init and before
 * uninit, and GarraDor.stop runs after every processed frame.
 */
package com.dravelin.FaceSDK;

import com.dravelin.facedetectv1small.GarraDor;

/**
 * 活体检测
 *
 */
public class FaceGarraDor {
    /**
     * Eleven Chinese prompt strings; noteInfos_EN holds the same number of entries.
     */
    public static final String noteInfos_CN[] = {
        "请靠近",
        "请远离",
        "检测通过",
        "检测未通过",
        "检测失败",
        "没有找到人脸",
        "没有找到眼睛",
        "请点头",
        "请保证仅一人使用",
        "请摇头",
        "请看屏幕"
    };
    public static final String noteInfos_EN[] = {
        "move closer",
        "move farther",
        "live",
        "not live",
        "failure",
        "no face",
        "no eye",
        "wait...",
        "not single face",
        "Shake Head",
        "Open/Close Mouth"
    };

    // 活体检测方法
    public final static int THID_METHOD_NUM = 5;
    /**
     * The five method ids run from 0 to 4, matching THID_METHOD_NUM.
     */
    public final static int THID_METHOD_GAZE_EXTEND = 0;
    public final static int THID_METHOD_SHAKE = 1;
    public final static int THID_METHOD_NOD = 2;
    public final static int THID_METHOD_LeftHead = 3;
    public final static int THID_METHOD_RightHead = 4;


    /**
     * Set only by the static loader below and checked by the wrapper methods before they reach
     * native code.
     */
    private static boolean isSoLoaded = false;
    /**
     * Set after a native init returns 0 and cleared after a native uninit returns 0; a set flag
     * makes the init wrappers return 0 without calling native code.
     */
    private static boolean isInited = false;

    static {
        // Any Throwable, including UnsatisfiedLinkError when the library cannot be found, leaves
        // isSoLoaded false instead of failing class loading.
        try {
            System.loadLibrary("FaceGarraDor");
            isSoLoaded = true;
            System.out.println("FaceGarraDor isSoLoaded = " + isSoLoaded);
        } catch (Throwable e) {
            isSoLoaded = false;
            e.printStackTrace();
        }
    }


    /**
     * Builds the 12-value parameter layout. The requested size replaces the 640x480 default only
     * when it is at least 320x240. Returns 8 when the library is not loaded; a second call returns 0
     * without initializing again.
     */
    public static int InitGarraDor(int nImageW, int nImageH) {
        int version = 1;
        int nMinFaceSize = 120;
        int imageWidth = 640;
        int imageHeight = 480;
        int nDetectTime = 80;
        int nOKSize_Scale = 60;
        int thrs_came_far = 70;
        int Key_Point_Num = 6;
        int Key_Point_Mode = 2;
        int QualityMaxValue = 5;
        int thrs_detect_illumi = 60;
        int thrs_detect_clear = 100;
        int input2[] = {version, nMinFaceSize, imageWidth, imageHeight, nDetectTime, nOKSize_Scale,
                thrs_came_far, Key_Point_Num, Key_Point_Mode, QualityMaxValue, thrs_detect_illumi, thrs_detect_clear};
        // Both dimensions must reach the minimum: 320x200 fails the height test, so the native
        // layer still gets 640x480.
        if ((nImageW >= 320) && (nImageH >= 240)) {
            input2[2] = nImageW;
            input2[3] = nImageH;
        }

        // The array is built before these checks, so it is discarded when the library is missing
        // or an init already succeeded.
        if (!isSoLoaded) {
            return 8;
        } else if (isInited) {
            return 0;
        } else {
            int iRet = jniInitGarraDor(input2);
            if (iRet == 0) {
                isInited = true;
                GarraDor.start();
            }
            return iRet;
        }
    }

    private static synchronized native int jniInitGarraDor(int input2[]);


    public static synchronized native int jniUninitGarraDor();

    public static native int jniGarraDorProcess(byte[] yuvframe, int[] output);

    /**
     * Passes the frame and output array straight to the native call and then calls GarraDor.stop,
     * whatever result code comes back.
     */
    public static int THIDGarraDorProcess(byte[] YUVframe, int[] output) {
        if (!(isSoLoaded && isInited)) {
            return 18;
        }
        int iRet = jniGarraDorProcess(YUVframe, output);
        GarraDor.stop();
        return iRet;
    }


    /**
     * Starts from the same defaults as InitGarraDor, overwrites slots 0 and 1 with the two int
     * arguments and copies input2 into slot 2 onward. input2 may hold at most 10 values or
     * arraycopy throws. The call (1, 80, {640, 480, 80, 100}) sends {1, 80, 640, 480, 80, 100, 70,
     * 6, 2, 5, 60, 100}.
     */
    public static int THIDInitGarraDor(int nImageW, int nImageH, int[] input2) {
        int input3[] = {1, 120, 640, 480, 80, 60, 70, 6, 2, 5, 60, 100};// 默认值
        if (!isSoLoaded)
            return 8;
        else if (isInited)
            return 0;
        else {
            input3[0] = nImageW;
            input3[1] = nImageH;
            if (input2 != null)
                System.arraycopy(input2, 0, input3, 2, input2.length);
            int iRet = jniInitGarraDor(input3);
            if (iRet == 0) {
                isInited = true;
                GarraDor.start();
            }
            return iRet;
        }
    }


    public static synchronized native int THIDInitGarraDorChannel(int ChannelIdx, int[] pParams);

    public static synchronized native int THIDUninitGarraDorChannel(int ChannelIdx);

    public synchronized native int THIDSetLiveParam(int ChannelIdx, int[] pParams);

    public synchronized native int THIDGetLiveParam(int ChannelIdx, int[] pParams);

    public static synchronized native int THIDSetMethod(int ChannelIdx, int[] pParams, int nLength);

    public static synchronized native int THIDSetNextObjPositionEx(int ChannelIdx, int Object, int iActionPause);

    /**
     * Unlike the init wrappers, this calls the native uninit even when isInited is false.
     */
    public static int THIDUninitGarraDor() {
        if (!isSoLoaded) {
            return 8;
        } else {
            GarraDor.start();
            int iRet = jniUninitGarraDor();
            if (iRet == 0)
                isInited = false;
            return iRet;
        }
    }


    public static synchronized native int EncData(byte[] pInputBuf, int nLength, byte[] pOutputBuf, byte[] HardKey);


    /**
     * The 100-byte buffer starts zeroed, and ISO-8859-1 maps each byte to one char, so trim drops
     * the zero padding. Returns null when the native call returns nonzero or anything throws.
     */
    public static String THIDGetHardwardInfo() {
        if (!isSoLoaded)
            return null;
        else {
            String str = null;
            try {
                byte buf[] = new byte[100];
                int iRet = jniGetHardwardInfo(buf);
                if (iRet == 0)
                    str = new String(buf, "ISO-8859-1");
            } catch (Throwable e) {
                return null;
            }
            if (str == null)
                return null;
            return str.trim();//去除无效字符
        }
    }

    public static synchronized native int jniGetHardwardInfo(byte[] buf);


    public static synchronized native String jniGetSDKVersionInfo(long[] date);

    public static String GetSDKVersionInfo(long[] date) {
        if (!isSoLoaded)
            return null;
        else {
            String str = null;
            try {
                str = jniGetSDKVersionInfo(date);
            } catch (Throwable e) {
                return null;
            }
            return str.trim();//去除无效字符
        }
    }

    //RGB 转YUV
    public static byte[] RGBtoYUV(byte[] RGB, int w, int h) {
        // Sized at 1.5 bytes per pixel: 640x480 gives 460800 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        jniRGBtoYUV(RGB, yuv, w, h);
        return yuv;
    }

    public static native int jniRGBtoYUV(byte[] rgb, byte[] yuv, int w, int h);
}
