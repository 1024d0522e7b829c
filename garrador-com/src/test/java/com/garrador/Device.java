/*
 * Stands in for the hardware the check screens use under Robolectric. prepare registers a front
 * camera, mounts external storage and fixes the sound length. openSurface fires the preview
 * surface callbacks. deliver pushes frames into the camera the app opened while advancing both the
 * main-looper clock and real time. release closes the camera, waits for the detector threads and
 * reloads the shipped settings. Call prepare before the activity is created and release after it
 * is paused.
 */
package com.garrador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.garrador.data.XmlParserHelper;
import com.garrador.utils.CameraUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The device's part for the check screens under Robolectric: a front camera, mounted external
 * storage, a sound player, the preview surface, and camera frames delivered as the clock runs.
 */
public final class Device {
    /**
     * Integer division gives 66 ms per frame, about 15 frames a second.
     */
    public static final int FRAME_MS = 1000 / 15;

    private Device() {
    }

    public static void prepare() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing with a sensor orientation of 270.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every prompt plays for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Creates and sizes the preview surface, as the window does once the layout is shown. */
    public static void openSurface(Activity activity) {
        // Takes the first SurfaceView in a depth-first walk of the window. If there is none, the
        // next line throws NullPointerException.
        SurfaceView view = find(activity.getWindow().getDecorView(), SurfaceView.class);
        for (SurfaceHolder.Callback callback
                : shadowOf(view).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
        }
    }

    /** The camera the app opened, or null. */
    public static Camera camera() {
        try {
            // Reads the static mCamera of CameraUtils. Reflection failures become an unchecked
            // IllegalStateException, so callers need no checked handling.
            Field field = CameraUtils.class.getDeclaredField("mCamera");
            field.setAccessible(true);
            return (Camera) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One camera frame, then one frame time of the clock and of real time. */
    public static void deliver(byte[] nv21) throws InterruptedException {
        Camera camera = camera();
        // With no camera open the frame is dropped, but both clocks still advance.
        if (camera != null) {
            shadowOf(camera).invokePreviewCallback(nv21);
        }
        // The real sleep lets the detector's own threads run. idleFor then runs the main-looper
        // tasks that fall due within the frame time on the Robolectric clock.
        Thread.sleep(FRAME_MS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
    }

    /** Waits for the detector's threads of an earlier frame, so none reaches a later session. */
    public static void awaitDetector() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by class-name suffix. Each wait is capped at 5 s, so a stuck
            // thread delays the run instead of hanging it.
            if (thread.getClass().getName().endsWith("LiveDetector$DetectThread")) {
                thread.join(5000);
            }
        }
    }

    /** After a screen: closes the camera, waits for the detector, re-reads the shipped settings. */
    public static void release() throws InterruptedException {
        // The camera is stopped first, so no new frame can start detector work during the wait.
        CameraUtils.stopCamera();
        awaitDetector();
        XmlParserHelper.getInstance().getConfigData(RuntimeEnvironment.getApplication(), null);
    }

    /** The "result" bundle the activity set last, or null. */
    public static Bundle result(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        // Returns null when the activity never set a result intent.
        return data == null ? null : data.getBundleExtra("result");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is tested before its children, so a matching root is returned straight
        // away.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
