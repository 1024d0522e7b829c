package com.dravelin.a.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis from 0 to 180 degrees around a given center point.
 */
public final class Rotate3dAnimation extends Animation
{
    /**
     * These are fixed, so the constructor ignores fromDegrees, toDegrees, depthZ and reverse. The
     * rotation is always 0 to 180 degrees with no depth.
     */
    private final float fromDegrees = 0.0F;
    private final float toDegrees = 180.0F;
    private final float centerX;
    private final float centerY;
    private final float depth = 0.0F;
    private final boolean reverse = false;
    private Camera camera;

    /**
     * Creates a 3D rotation on the Y axis around the center point given by
     * centerX and centerY. The other parameters are ignored.
     *
     * @param centerX the X center of the 3D rotation
     * @param centerY the Y center of the 3D rotation
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse)
    {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera exists only after initialize, which must run before applyTransformation.
        camera = new Camera();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        final float fromDegrees = this.fromDegrees;
        // Example: interpolatedTime 0.5 gives 90 degrees.
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = transformation.getMatrix();

        // save/restore stops camera state from building up across frames.
        camera.save();
        if (reverse)
        {
            // With depth fixed at 0, both branches translate by zero.
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        }
        else
        {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Together these move the pivot from the origin to (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
