/*
 * Runs a face liveness session on one shared LiveDetector and FaceDetect, and reports outcomes
 * through static listeners. init sets the wrapper up for the first entry of a method list and must
 * run before the other calls, because the detectors and the face slot arrays are created there.
 * processFrame sends camera frames through the wrapper and turns result codes into callbacks.
 * checkQuality runs a separate pass that counts consecutive acceptable frames before it reports
 * success. detectBitmap and cropAndSaveFace work on still bitmaps, and the latter saves a padded
 * crop of the first detected face. All counters and flags are static, so they persist between
 * calls until a code path zeroes them.
 */
package com.dravelin.a.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.dravelin.FaceSDK.FaceGarraDor;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.GarraDor;
import com.dravelin.matching.UvcInputAPI;
import com.dravelin.prefs.SharedPrefs;
import com.garrador.data.ConstantValues;
import com.garrador.data.ValueUtils;
import com.garrador.utils.FileUtils;
import com.garrador.utils.LogUtil;

import java.nio.ByteBuffer;

/**
 * Static-only helper, so there is one detection session per process: counters, flags and listeners
 * are shared. init must run first, because faceDetector and faceGarraDorWrapper are used without
 * null checks elsewhere.
 */
public class GarraDorHelper {
    private static final String TAG = GarraDorHelper.class.getSimpleName();
    /**
     * Counts consecutive NoFace frames in processFrame. It goes back to 0 after its callback fires
     * or when a frame arrives with livenessScore 1.
     */
    private static int noFaceNum = 0;
    /**
     * Counts consecutive NotSingleFace frames. It is reset under the same conditions as noFaceNum.
     */
    private static int multiFaceNum = 0;
    /**
     * This class writes passCount only when liveness first passes, where it is zeroed, and in
     * setPassCount.
     */
    private static int passCount;
    /**
     * Default method list, replaced by reference in init. Only element 0 is read there.
     */
    private static int[] positions = {0, 1, 2};
    private static LiveDetector faceGarraDorWrapper;
    /**
     * Set to true on the first passing frame so that livePassListener fires once per session. init
     * clears it, and setMethodIndex clears it for any index other than 6.
     */
    private static boolean liveCheckPassed = false;
    /**
     * Starts at 10 and returns to 10 after a pass. processFrame compares it with 0 to decide
     * whether forceLive applies.
     */
    private static int currentMethodIdx = 10;


    public interface NoFaceListener {
        void onNoFaceResult();
    }

    public interface NotSingleFaceListener {
        void onNotSingleFaceResult();
    }

    public interface BadMovementTypeListener {
        void onBadMovementTypeResult();
    }

    public interface GarraDorListener {
    }

    public interface BadColorListener {
        void onBadColorResult();
    }

    public interface Bad3DStructureListener {
        void onBad3DStructureResult();
    }

    public interface BadContinuityListener {
        void onBadContinuityResult();
    }

    public interface GarraDorPassListener {
        void onGarraDorPass();
    }

    public interface QualityCheckValidListener {
        void onQualityCheckValid();
    }

    public interface UnderExposureListener {
        void onUnderExposure();
    }

    public interface QualityCheckFailListener {
        void onQualityCheckFail();
    }

    public interface QualityCheckSuccessListener {
        void onQualityCheckSucess();
    }

    private static BadMovementTypeListener badMovementListener = null;
    private static NotSingleFaceListener notSingleFaceListener = null;
    private static NoFaceListener noFaceListener = null;
    private static BadColorListener badColorListener = null;
    private static Bad3DStructureListener bad3DListener = null;
    private static BadContinuityListener badContinuityListener = null;
    private static GarraDorPassListener livePassListener = null;
    private static QualityCheckValidListener qualityValidListener = null;
    private static UnderExposureListener underExposureListener = null;
    private static QualityCheckFailListener qualityFailListener = null;
    private static QualityCheckSuccessListener qualitySuccessListener = null;
    private static FaceDetect faceDetector = null;
    /**
     * Counts consecutive checkQuality frames whose face is inside the ROI with angleY above 80.
     * Reaching ValueUtils.getThresholdFacesNum() fires success and resets it.
     */
    private static int validFaceCount;
    /**
     * Output slots for faceGarraDorWrapper.processFrame. init fills them with new objects, and
     * each init call discards the previous ones.
     */
    private static PointF[] facePoints = new PointF[ConstantValues.MAX_FACE];
    /**
     * checkQuality replaces this array with one of MAX_FACE_NUM entries, and later processFrame
     * calls receive that replacement.
     */
    private static FaceDetect.FaceRect[] faceRects = new FaceDetect.FaceRect[ConstantValues.MAX_FACE];
    /**
     * When true, a frame with livenessScore 1 counts as a pass while currentMethodIdx is 0,
     * whatever its result code.
     */
    private static boolean forceLive = false;

    static {
        // A file callback is created here but never registered anywhere
        new FileUtils.FileCallback() {
            @Override
            public void onResult() {
            }
        };
    }

    public static void setDebugMode(boolean isOpen) {
    }

    /**
     * Returns the wrapper's own init code. Both detectors are created at most once per process and
     * reused on later calls, while liveCheckPassed is reset each time. positions must have at
     * least one element, or reading index 0 throws ArrayIndexOutOfBoundsException.
     */
    public static int init(Context context,int positions[]){
        GarraDorHelper.positions = positions;
        for (int i = 0; i < GarraDorHelper.positions.length; i++) {
            LogUtil.i(TAG, "48 positions[" + i + "] = " + GarraDorHelper.positions[i]);
        }

        for (int i = 0; i<ConstantValues.MAX_FACE; i++){
            facePoints[i] = new PointF();
        }
        for (int i = 0; i<ConstantValues.MAX_FACE; i++){
            faceRects[i] = new FaceDetect.FaceRect();
        }
        if (faceDetector == null) {
            faceDetector = new FaceDetect();
            faceDetector.init();
        }
        if (faceGarraDorWrapper == null){
            faceGarraDorWrapper = new LiveDetector();
        }

        // The frame is fixed at 480 wide and 640 high. The two min fields are filled from
        // ValueUtils settings exactly as written.
        LiveDetector.FrameSize mFrameSize =new LiveDetector.FrameSize();
        mFrameSize.imageWidth = 480;
        mFrameSize.imageHeight = 640;
        mFrameSize.minHeight = ValueUtils.getProcessMaxFrames();
        mFrameSize.minWidth = ValueUtils.getMaxEyeDis();

        int[] methods = {GarraDorHelper.positions[0]};
        LogUtil.i(TAG, "GarraDorHelperNew---\u7b2c\u4e00\u4e2a\u52a8\u4f5c--" + methods[0]);
        // Cleared before the wrapper is set up, so a new session can fire the pass listener again.
        liveCheckPassed = false;
        int temp = faceGarraDorWrapper.init(context,mFrameSize,methods);
        // Only slots 0 to 5 are filled; slots 6 to 9 keep Java's default value of 0.
        int[] methodParams = new int[10];
        methodParams[0] = methods[0];
        methodParams[1] = ValueUtils.getCurProcessMaxNum();
        methodParams [2] = ValueUtils.getFrameScale();
        methodParams[3] = ValueUtils.getActiveMovementScale();
        methodParams[4] = ValueUtils.getUnActiveMovementScale();
        methodParams[5] = 10;
        faceGarraDorWrapper.setMethods(methodParams);
        return temp;
    }

    /**
     * NoFace and NotSingleFace frames only update their counters and return. Any other result
     * leads to a callback only when livenessScore is exactly 1. Example: with getNoFaceNum() at 3
     * and interruption on, the fourth consecutive NoFace frame fires the listener and resets the
     * count to 0. With interruption off, the count keeps rising and the listener never fires.
     */
    public static void processFrame(byte[] data){
        final LiveDetector.Result result = new LiveDetector.Result();
        faceGarraDorWrapper.processFrame(data,result,faceRects,facePoints);
        // Read once before the frame is judged, so the forceLive test uses the index that was
        // active when the frame arrived.
        final int methodIdx = currentMethodIdx;

        if (GarraDor.DetectResult.NoFace == result.resultCode){
            noFaceNum++;
            // The comparison is strict, so the listener needs one frame more than the configured
            // number.
            if (noFaceNum > ValueUtils.getNoFaceNum()){
                if (!ValueUtils.isNoFaceInterrupted()){
                    return;
                }
                if (noFaceListener != null)
                    noFaceListener.onNoFaceResult();
                noFaceNum = 0;
            }
            return;
        }else if (GarraDor.DetectResult.NotSingleFace == result.resultCode){
            multiFaceNum++;
            if (multiFaceNum > ValueUtils.getMultiFaceNum()){
                if (!ValueUtils.isMultiFaceInterrupted()){
                    return;
                }
                if (notSingleFaceListener != null)
                    notSingleFaceListener.onNotSingleFaceResult();
                multiFaceNum = 0;
            }
            return;
        }

        // A frame with livenessScore other than 1 leaves both counters unchanged and fires
        // nothing.
        if (1 == result.livenessScore){
            noFaceNum = 0;
            multiFaceNum = 0;
            if ((GarraDor.DetectResult.IsLive == result.resultCode)||(0 == methodIdx && forceLive)){
                // Later live frames return quietly until liveCheckPassed is cleared by init or
                // setMethodIndex.
                if (!liveCheckPassed){
                    liveCheckPassed = true;
                    passCount = 0;
                    // With the index back at 10, forceLive has no effect until setMethodIndex
                    // selects 0 again.
                    currentMethodIdx = 10;
                    FileUtils.setTmpIndex(0);
                    if (livePassListener != null) {
                        livePassListener.onGarraDorPass();
                    }
                }
                return;
            }

            if (GarraDor.DetectResult.Bad3DStructure == result.resultCode){
                if (bad3DListener != null){
                    bad3DListener.onBad3DStructureResult();
                }
            }else if (GarraDor.DetectResult.BadColor == result.resultCode){
                if (badColorListener != null){
                    badColorListener.onBadColorResult();
                }
            }else if (GarraDor.DetectResult.BadContinuity == result.resultCode){
                if (badContinuityListener != null){
                    badContinuityListener.onBadContinuityResult();
                }
            }else if (GarraDor.DetectResult.FaceDetectError == result.resultCode || GarraDor.DetectResult.BadMovementType == result.resultCode || GarraDor.DetectResult.GarraDorError == result.resultCode){
                if (badMovementListener != null){
                    badMovementListener.onBadMovementTypeResult();
                }
            }
        }
    }

    /**
     * When isDetectQuality is false, it returns the filled quality without touching validFaceCount
     * or any listener. Otherwise it returns null after reporting a failure, or the quality object
     * when the face lies inside roi.
     */
    public static SharedPrefs checkQuality(FaceDetect.FaceRect roi, byte[] pRgb, boolean isDetectQuality) {
        byte[] pBufRgb = null;
        // If the UVC library is not loaded, pBufRgb stays null and conversion is skipped.
        if (UvcInputAPI.isSoLoaded) {
            pBufRgb = FileUtils.getByteForUVCYuvtoRgb();
            UvcInputAPI.UVCYuvtoRgb(480, 640, pRgb, pBufRgb);
        }

        byte[] pBufGray = new byte[640*480];

        // Without the UVC library there are no pixels to convert; the gray picture stays black.
        if (pBufRgb != null)
            faceDetector.toGray(pBufRgb, pBufGray, 480, 640);

        final LiveDetector.Result result = new LiveDetector.Result();
        // Only the result code of this call is used, in the BadContinuity test below. The call
        // still overwrites the shared facePoints and the faceRects array that is replaced right
        // after.
        faceGarraDorWrapper.processFrame(pRgb,result,faceRects,facePoints);
        Rect roi_yuv = new Rect();
        roi_yuv.left = 0;
        roi_yuv.top = 0;
        roi_yuv.right = 480;
        roi_yuv.bottom = 640;

        int pFacesNum[] = new int[1];
        // Passed in as the capacity and read afterwards as the number of faces found; a value of 0
        // takes the fail branch.
        pFacesNum[0] = ConstantValues.MAX_FACE_NUM;
        faceRects = new FaceDetect.FaceRect[ConstantValues.MAX_FACE_NUM];

        for(int i = 0; i<ConstantValues.MAX_FACE_NUM; i++){
            faceRects[i] = new FaceDetect.FaceRect();
        }

        faceDetector.detectFaces(1, pBufGray, 480, 640, roi_yuv,
                40, 480,
                faceRects, pFacesNum);

        SharedPrefs quality = new SharedPrefs();

        // Slot 0 is read even when no face was found. It then holds a newly constructed rect.
        int[] pRect = new int[4];
        pRect[0] = faceRects[0].left;
        pRect[1] = faceRects[0].top;
        pRect[2] = faceRects[0].right;
        pRect[3] = faceRects[0].bottom;

        // Quality is computed before isDetectQuality is checked, so callers get it in both modes.
        faceDetector.fillQuality(pBufGray, pRect, quality, 480, 640);
        if (!isDetectQuality)
            return quality;
        if (pFacesNum[0] > 0){
            // A BadContinuity code from the wrapper fails the check even when face detection
            // succeeded.
            if (GarraDor.DetectResult.BadContinuity == result.resultCode){
                validFaceCount = 0;
                if (qualityFailListener != null)
                    qualityFailListener.onQualityCheckFail();
                return null;
            }

            // Face box mirrored horizontally
            int right = 480 - faceRects[0].right;
            // The face box is mirrored horizontally, but only that axis is mirrored. Example: a
            // detector box with left 100 and right 300 gives right=180 and left=380, so the test
            // needs roi.left ≤ 180 and roi.right ≥ 380.
            int left = 480 - faceRects[0].left;

            // The mirrored box must lie entirely inside roi. The vertical edges are compared as
            // given.
            if (roi.left <= right && roi.top <= faceRects[0].top && roi.right >= left && roi.bottom >= faceRects[0].bottom){
                // An angleY of 80 or less resets the run and reports under-exposure instead of
                // counting the frame.
                if (quality.angleY > 80){
                    if (qualityValidListener != null)
                        qualityValidListener.onQualityCheckValid();
                    validFaceCount++;
                }else{
                    validFaceCount = 0;
                    if (underExposureListener != null)
                        underExposureListener.onUnderExposure();
                }

                // Example with a threshold of 3: three valid frames in a row give counts 1, 2 and
                // 3, the third fires success and the count resets. Any failing frame in between
                // restarts the count from 0.
                if (validFaceCount >= ValueUtils.getThresholdFacesNum()){
                    validFaceCount = 0;
                    if (qualitySuccessListener != null)
                        qualitySuccessListener.onQualityCheckSucess();
                }
            }else {
                validFaceCount = 0;
                if (qualityFailListener != null)
                    qualityFailListener.onQualityCheckFail();
                return null;
            }
        }else {
            validFaceCount = 0;
            if (qualityFailListener != null)
                qualityFailListener.onQualityCheckFail();
            return null;
        }
        return quality;
    }

    /**
     * Returns 0 for a null bitmap, or otherwise result[2] after the native call on a grayscale
     * copy. Slots 0 to 2 are preset to 1, 0 and 0 before the call.
     */
    public static int detectBitmap(Bitmap bmp){
        if(null==bmp){
            return 0;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        // The buffer holds 4 bytes per pixel, so a 480x640 bitmap needs 1,228,800 bytes.
        ByteBuffer SBuf = ByteBuffer.allocate(w * h << 2);
        bmp.copyPixelsToBuffer(SBuf);
        byte[] data = SBuf.array();
        byte[] pBufGray = new byte[w*h];
        faceDetector.toGray(data, pBufGray, w, h);
        System.gc();

        int[] result = new int[34];
        result[0] = 1;
        result[1] = 0;
        result[2] = 0;

        FaceGarraDor.jniGarraDorProcess(pBufGray, result);

        return result[2];
    }

    /**
     * items[0] selects the method. A value of 6 marks liveness as already passed, so processFrame
     * will not fire the pass listener. Any other value re-arms it. The whole array goes to
     * setMode. currentMethodIdx is updated even when the wrapper is null and the call only logs.
     */
    public static void setMethodIndex(int[] items){
        LogUtil.i(TAG, "328  methodIdx[0] = " + items[0]);
        if (6 == items[0]){
            liveCheckPassed = true;
        }else {
            liveCheckPassed = false;
        }
        currentMethodIdx = items[0];
        if (faceGarraDorWrapper != null){
            faceGarraDorWrapper.setMode(items);
        }else {
            LogUtil.i(TAG, "mFaceGarraDorWrapper is null");
        }
    }

    public static int getPassCount() {
        return passCount;
    }

    public static void setPassCount(int passCount) {
        GarraDorHelper.passCount = passCount;
    }

    public static LiveDetector getFaceGarraDorWrapper(){
        return faceGarraDorWrapper;
    }

    /**
     * Clears the shared wrapper. init must run again before processFrame or checkQuality, because
     * both call the wrapper without a null check.
     */
    public static void releaseWrapper(LiveDetector liveDetector){
        faceGarraDorWrapper = null;
    }

    public static void setNoFaceListener(NoFaceListener listener){
        GarraDorHelper.noFaceListener = listener;
    }

    public static void setNotSingleFaceListener(NotSingleFaceListener listener){
        GarraDorHelper.notSingleFaceListener = listener;
    }

    public static void setBadMovementListener(BadMovementTypeListener listener){
        GarraDorHelper.badMovementListener = listener;
    }

    public static void setBadColorListener(BadColorListener listener){
        GarraDorHelper.badColorListener = listener;
    }

    public static void setBad3DListener(Bad3DStructureListener listener){
        GarraDorHelper.bad3DListener = listener;
    }

    public static void setBadContinuityListener(BadContinuityListener listener){
        GarraDorHelper.badContinuityListener = listener;
    }

    public static void setGarraDorListener(GarraDorListener listener){
    }

    public static void setLivePassListener(GarraDorPassListener listener){
        GarraDorHelper.livePassListener = listener;
    }

    public static void setUnderExposureListener(UnderExposureListener listener){
        GarraDorHelper.underExposureListener = listener;
    }

    public static void setCallbackListener(GarraDorHelper.GarraDorListener listener){
    }

    public static void setQualityFailListener(QualityCheckFailListener listener){
        GarraDorHelper.qualityFailListener = listener;
    }

    public static void setQualitySuccessListener(QualityCheckSuccessListener listener){
        GarraDorHelper.qualitySuccessListener = listener;
    }

    public static void setQualityValidListener(QualityCheckValidListener listener){
        GarraDorHelper.qualityValidListener = listener;
    }

    /**
     * Finds faces on a grayscale copy and returns false if slot 0 is all zeros. Otherwise it crops
     * a padded box around that face, saves it with FileUtils and returns true. The caller's bitmap
     * is recycled on the true path, so it cannot be used afterwards; on false it is left as it
     * was.
     */
    public static boolean cropAndSaveFace(Bitmap bitmap,String savePath) {

        int w = bitmap.getWidth(), h = bitmap.getHeight();
        ByteBuffer SBuf = ByteBuffer.allocate(w * h << 2);
        bitmap.copyPixelsToBuffer(SBuf);
        byte[] data = SBuf.array();
        byte[] pBufGray = new byte[bitmap.getWidth()*bitmap.getHeight()];
        faceDetector.toGray(data, pBufGray, bitmap.getWidth(), bitmap.getHeight());

        Rect roi_yuv = new Rect();
        roi_yuv.left = 0;
        roi_yuv.top = 0;
        roi_yuv.right = bitmap.getWidth();
        roi_yuv.bottom = bitmap.getHeight();

        int width = bitmap.getWidth();

        int pFacesNum[] = new int[1];
        pFacesNum[0] = ConstantValues.MAX_FACE_NUM;
        FaceDetect.FaceRect faceRects[] = new FaceDetect.FaceRect[ConstantValues.MAX_FACE_NUM];

        for (int i = 0; i < ConstantValues.MAX_FACE_NUM; i++) {
            faceRects[i] = new FaceDetect.FaceRect();
        }

        faceDetector.detectFaces(1, pBufGray, bitmap.getWidth(), bitmap.getHeight(), roi_yuv,
                40, width,
                faceRects, pFacesNum);

        int left = faceRects[0].left;
        int top = faceRects[0].top;
        int right = faceRects[0].right;
        int bottom = faceRects[0].bottom;
        // An all-zero rect in slot 0 is taken to mean that no face was found.
        if (left == 0 && top == 0 && right == 0 && bottom == 0)
            return false;

        FaceDetect.FaceRect faceRect = faceRects[0];

        Bitmap photo = null;
        if (null != bitmap && null != faceRect) {
            int jt = faceRect.top;
            int jb = faceRect.bottom;
            int jl = faceRect.left;
            int jr = faceRect.right;

            LogUtil.i("info", "人脸特征框" + "t=" + jt + "b=" + jb + "l=" + jl + "r=" + jr);

            // Enlarge the face box 1.2x in width and 1.5x in height, shifted up by 10 pixels
            int face_width = jr - jl;
            // Example: a face with l=100, t=200, r=300 and b=400 gives a 240x300 box spanning 80
            // to 320 horizontally and 140 to 440 vertically.
            int face_height = jb - jt;
            int test_width = (int) (face_width * 1.2);
            int test_height = (int) (face_height * 1.5);
            int test_top = jt - (test_height - face_height) / 2 - 10;
            int test_bottom = jb + (test_height - face_height) / 2 - 10;
            int test_left = jl - (test_width - face_width) / 2;
            int test_right = jr + (test_width - face_width) / 2;

            // Keep the crop inside a 480x640 frame
            if (test_top < 0) {
                test_top = 0;
                test_bottom = test_height;
            }
            if (test_bottom > 640) {
                test_bottom = 640;
                test_top = 640 - test_height;
                if (test_top < 0) {
                    test_top = 0;
                }
            }
            if (test_left < 0) {
                test_left = 0;
                test_right = test_width;
            }
            if (test_right > 480) {
                test_right = 480;
                test_left = 480 - test_width;
                if (test_left < 0) {
                    test_left = 0;
                }
            }

            // Bitmap.createBitmap throws IllegalArgumentException if the region falls outside the
            // bitmap, for example when the bitmap is smaller than 480x640.
            photo = Bitmap.createBitmap(bitmap, test_left, test_top, test_right - test_left, test_bottom - test_top);
        }
        FileUtils.savePicBySizeAndPath(photo, 6, savePath);

        bitmap.recycle();
        bitmap.recycle();
        System.gc();
        return true;
    }

    /**
     * Takes effect only on frames with livenessScore 1 while currentMethodIdx is 0.
     */
    public static void setForceLive(boolean isForce){
        GarraDorHelper.forceLive = isForce;
    }

    /**
     * Restarts the consecutive-valid-frame count that checkQuality uses.
     */
    public static void resetValidCount(){
        GarraDorHelper.validFaceCount = 0;
    }
}
