/*
 * Draws a circular progress ring on a SurfaceView from a background thread. The constructor reads
 * colors and stroke width from resources and prepares two stroke paints. surfaceCreated derives
 * the ring geometry from the view width and starts DrawLoop, which redraws background, full ring
 * and progress arc for as long as isProgressRunnable is true. progress and the running flag are
 * volatile, so each frame sees values set from another thread.
 */
package com.garrador.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.garrador.utils.FileUtils;

public class RoundProgressBar extends SurfaceView implements SurfaceHolder.Callback {
    private Paint paintOut;

    private Paint paintProgress;
    private int colorForBg;
    private int roundColor;

    private int roundProgressColor;

    private float roundWidth;

    private int max;

    private volatile int progress;

    private volatile boolean isProgressRunnable;

    private SurfaceHolder mSurfaceHolder;

    private RectF rect;
    private int radius;
    private int centre;
    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Keeps this surface above an ordinary SurfaceView it overlaps in the same window.
        setZOrderMediaOverlay(true);

        paintOut = new Paint();
        paintProgress = new Paint();

        Resources mResources = context.getResources();
        roundColor = mResources.getColor(FileUtils.getResIdByTypeAndName("color", "htjc_round_color"));
        roundProgressColor = mResources
                .getColor(FileUtils.getResIdByTypeAndName("color", "htjc_progress_color"));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Stroke width is the resource integer scaled by screen density; for example, 4 at density
        // 2.0 gives 8 pixels.
        roundWidth = mResources
                .getInteger(FileUtils.getResIdByTypeAndName("integer", "htjc_round_width"))
                * dm.density;
        // Default scale for progress; with 400, each unit of progress is 0.9 degrees of arc.
        max = 400;
        colorForBg = mResources.getColor(FileUtils.getResIdByTypeAndName("color", "htjc_main_bg"));

        paintOut.setStyle(Paint.Style.STROKE);
        paintOut.setStrokeWidth(roundWidth);
        paintOut.setColor(roundColor);
        paintOut.setAntiAlias(true);

        paintProgress.setStyle(Paint.Style.STROKE);
        paintProgress.setStrokeWidth(roundWidth);
        paintProgress.setColor(roundProgressColor);
        paintProgress.setAntiAlias(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setProgressRunnable(true);
        centre = getWidth() / 2;
        // The radius is inset by half the stroke so the stroke stays inside the view: width 200
        // and stroke 10 give centre 100, radius 95 and rect 5..195.
        radius = (int) (centre - roundWidth / 2);
        rect = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        new Thread(new DrawLoop()).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no surface the canvas can't be locked; surfaceCreated starts a new loop.
        setProgressRunnable(false);
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        // Clips drawing to a circle of diameter getHeight() centred at (height/2, height/2), which
        // fills a square view.
        path.addCircle(this.getHeight() / 2, this.getHeight() / 2, this.getHeight() / 2, Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.REPLACE);
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    class DrawLoop implements Runnable {

        @Override
        public void run() {
            // Draws frames back to back with no delay until surfaceDestroyed clears the flag.
            while (isProgressRunnable()) {
                Canvas canvas = null;
                try {
                    // lockCanvas can return null while the surface is unavailable; the exception
                    // that follows is caught, and the finally skips the unlock.
                    canvas = mSurfaceHolder.lockCanvas();
                    canvas.drawColor(colorForBg);

                    canvas.drawCircle(centre, centre, radius, paintOut);
                    // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise using
                    // integer math: progress 100 of max 400 gives 36000 / 400 = 90 degrees, a
                    // quarter ring.
                    canvas.drawArc(rect, -90, 360 * progress / max, false, paintProgress);
                } catch (Exception e) {
                } finally {
                    if (canvas != null) mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

        }

    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw; values above max are clamped, so 500 with max 400 stores 400.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
        }

    }

    public int getCricleColor() {
        return roundColor;
    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
        paintOut.setColor(cricleColor);
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
        paintProgress.setColor(cricleProgressColor);
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * Takes effect on the next frame; radius and rect keep the values computed in surfaceCreated.
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        paintOut.setStrokeWidth(roundWidth);
        paintProgress.setStrokeWidth(roundWidth);
    }

    public boolean isProgressRunnable() {
        return isProgressRunnable;
    }

    public void setProgressRunnable(boolean isProgressRunnable) {
        this.isProgressRunnable = isProgressRunnable;
    }

}
