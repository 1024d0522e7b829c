/*
 * Checks CameraUtils against Robolectric's camera shadow. openCamera must pick the front camera
 * and set its display rotation, and startPreView must choose a preview size and route frames to
 * the given callback. stopCamera must then release the camera and clear the one Device.camera()
 * returns.
 */
package com.garrador.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.garrador.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    @Test
    public void opensTheFrontCameraPreviewsAndStops() throws Exception {
        // There are two cameras, back at id 0 and front at id 1, so an opened id of 1 proves the
        // front one was chosen by its facing.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(CameraUtils.openCamera(activity, new SurfaceView(activity).getHolder()));
        Camera camera = Device.camera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Front camera at 270 degrees, screen at rotation 0: (360 - 270) % 360.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        Camera.Parameters parameters = camera.getParameters();
        // Three preview sizes are offered so that the chosen one, 704x576, can be seen; it is
        // neither the first nor the last in the list.
        parameters.set("preview-size-values", "1280x720,704x576,352x288");
        camera.setParameters(parameters);
        byte[][] delivered = new byte[1][];
        Camera.PreviewCallback callback = (data, cam) -> delivered[0] = data;
        CameraUtils.startPreView(callback, null, new Handler(Looper.getMainLooper()));
        assertTrue(shadowOf(camera).isPreviewing());
        byte[] frame = new byte[8];
        shadowOf(camera).invokePreviewCallback(frame);
        // assertSame shows that the preview frame reaches the callback as the same array, not a
        // copy.
        assertSame(frame, delivered[0]);
        assertEquals(704, camera.getParameters().getPreviewSize().width);
        assertEquals(576, camera.getParameters().getPreviewSize().height);

        CameraUtils.stopCamera();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(Device.camera());
    }
}
