/*
 * Keeps one shared android.hardware.Camera in static state and drives it through open, preview and
 * release. openCamera picks a camera, attaches the preview surface and sets the display rotation.
 * startPreView then picks preview and picture sizes near 640x480 through getSuitableWidth, which
 * writes the shared previewWidth and previewHeight fields. It starts the preview and schedules one
 * autofocus three seconds later unless hasForbidden is set. Call openCamera before startPreView
 * and stopCamera at the end; both later methods do nothing while no camera is held.
 */
package com.garrador.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraUtils {
    private static final String TAG = CameraUtils.class.getSimpleName();

    public static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    public static void setCameraParameters(int width) {
        if (mCamera == null) {
            return;
        }
        // Both size lookups below read the device's size lists in the camera's "WxH,WxH" text
        // form. When a list is absent, the sizes from the last successful lookup are kept, and
        // these start at 0x0.
        Parameters mparams = mCamera.getParameters();

        String use_sz = mparams.get("preview-size-values");
        if (StringUtils.isNotNull(use_sz)) {
            getSuitableWidth(use_sz, 640, 480);
        }
        mparams.setPreviewSize(previewWidth, previewHeight);
        use_sz = mparams.get("picture-size-values");
        if (StringUtils.isNotNull(use_sz)) {
            getSuitableWidth(use_sz, 640, 480);
        }
        mparams.setPictureSize(previewWidth, previewHeight);
        mCamera.setParameters(mparams);
    }

    /**
     * Picks the entry whose width is nearest preff_width; ties keep the earlier entry. Exact-width
     * entries are gathered so that one with exactly preff_height can replace the height. For
     * "1280x720,640x360,640x480" the best becomes 640x360, then 640x480 matches 480, giving
     * 640x480. Any malformed entry throws NumberFormatException.
     */
    private static void getSuitableWidth(String picture_width, int preff_width, int preff_height) {
        int bestWidth = 0;
        int bestHeight = 0;
        // Only widths within 999 of the preferred width can win; if none does, the result is 0x0.
        int min = 1000;
        String[] sizes = picture_width.split(",");
        List<ResultData> resultData = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            String[] value = sizes[i].split("x");
            int margin = Math.abs(Integer.parseInt(value[0]) - preff_width);
            if (min > margin) {
                min = margin;
                bestWidth = Integer.parseInt(value[0]);
                bestHeight = Integer.parseInt(value[1]);
            }
            if (margin == 0) {
                ResultData data = new ResultData();
                data.targetWidth = Integer.parseInt(value[0]);
                data.targetHeight = Integer.parseInt(value[1]);
                resultData.add(data);
            }
        }
        previewWidth = bestWidth;
        previewHeight = bestHeight;
        int size = resultData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int h = resultData.get(i).targetHeight;
                if (preff_height == h) {
                    previewHeight = h;
                }
            }
            return;
        }
    }

    /**
     * One size whose width exactly equals the preferred width.
     */
    public static class ResultData {
        int targetWidth;
        int targetHeight;
    }


    /**
     * When set, the delayed autofocus in startPreView is skipped.
     */
    private static boolean hasForbidden;

    public static boolean isHasForbidden() {
        return hasForbidden;
    }

    public static void setHasForbidden(boolean hasForbidden) {
        CameraUtils.hasForbidden = hasForbidden;
    }

    private static Camera mCamera;
    /**
     * First three characters of the model on Huawei devices, compared with "ATH" below.
     */
    private static String mHuaWei = "";
    private static int previewWidth, previewHeight;

    public static boolean openCamera(Context context, SurfaceHolder previewDisplay) {
        boolean opened = false;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        // Cameras are scanned by index. A front camera is opened as soon as it is met, while a
        // back camera is opened only if needsBackCamera holds. So whether the front or back camera
        // wins depends on which index comes first. A failed open still ends the scan.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                try {
                    mCamera = Camera.open(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            if (Build.MODEL.length() > 3 && Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                mHuaWei = Build.MODEL.substring(0, 3);
            }
            String model = Build.MODEL.replaceAll(" ", "");
            boolean isOppoN1 = false;
            String str_model = Build.MODEL.replaceAll(" ", "");
            if (str_model.length() >= 6 && Build.MANUFACTURER.equalsIgnoreCase("oppo") && str_model.equalsIgnoreCase("oppon1")) {
                isOppoN1 = true;
            }
            // devices whose front camera can't be used fall back to the back camera
            boolean needsBackCamera = !CameraUtils.hasFrontFacingCamera() || isOppoN1
                    || model.equalsIgnoreCase("OPPON3")
                    || model.equalsIgnoreCase("OPPON5207")
                    || model.equalsIgnoreCase("OPPON5209")
                    || model.equalsIgnoreCase("OPPON5117")
                    || Build.MODEL.equals("ATH-TL00")
                    || Build.MODEL.equals("ATH-UL00")
                    || Build.MODEL.equals("ATH-AL00")
                    || Build.MODEL.equals("ATH AL00")
                    || mHuaWei.equals("ATH")
                    || Build.MODEL.equals("N1T")
                    || Build.MODEL.equals("20151129Q")
                    || (!CameraUtils.hasFrontFacingCamera() && CameraUtils.hasBackFacingCamera());
            if (needsBackCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // After the loop, cameraInfo describes the camera the scan stopped on, and the rotation
        // math relies on that. The context must be an Activity, or the cast throws.
        if (mCamera != null && previewDisplay != null) {
            try {
                // Set before attaching the surface; an IOException releases the camera and turns
                // this back to false.
                opened = true;
                mCamera.setPreviewDisplay(previewDisplay);
                int rotation;
                switch (((Activity) context).getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        rotation = 0;
                        break;
                    case Surface.ROTATION_90:
                        rotation = 90;
                        break;
                    case Surface.ROTATION_180:
                        rotation = 180;
                        break;
                    case Surface.ROTATION_270:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                }
                int result;
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // compensate for the mirrored front camera preview
                    result = (360 - (cameraInfo.orientation + rotation) % 360) % 360;
                } else {
                    // For a back camera with orientation 90 and display rotation 90: (90 - 90 +
                    // 360) % 360 = 0.
                    result = (cameraInfo.orientation - rotation + 360) % 360;
                }
                mCamera.setDisplayOrientation(result);
            } catch (IOException e) {
                e.printStackTrace();
                stopCamera();
                opened = false;
            }
        }

        return opened;
    }


    public static void startPreView(Camera.PreviewCallback callback, final Camera.AutoFocusCallback autoFocusCallback, Handler handler) {
        if (mCamera == null) {
            return;
        }
        // Fills previewWidth and previewHeight before the preview starts.
        setCameraParameters(480);
        mCamera.setPreviewCallback(callback);
        mCamera.startPreview();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the task runs, because stopCamera may have released the
                // camera during the three-second delay.
                if (mCamera != null && autoFocusCallback != null) {
                    if (!isHasForbidden()) {
                        mCamera.autoFocus(autoFocusCallback);
                    }
                }
            }
        }, 3000);
    }


    public static void stopCamera() {
        if (mCamera == null) {
            return;
        }
        mCamera.stopPreview();
        // The callback is cleared before release so that no more frames are delivered. Setting the
        // field to null makes later calls to these methods return early.
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
    }


    @TargetApi(9)
    private static boolean checkCameraFacing(final int facing) {
        // Camera.getNumberOfCameras and CameraInfo need API level 9, so older systems report no
        // camera of either facing.
        if (getSdkVersion() < 9)
            return false;
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing)
                return true;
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
        return Build.VERSION.SDK_INT;
    }

}
