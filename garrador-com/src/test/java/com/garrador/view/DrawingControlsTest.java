/*
 * Robolectric tests that check three views by what they draw, not by pixels. A canvas subclass
 * records each drawing call into lists, and a SurfaceHolder proxy hands that canvas out from
 * lockCanvas. On unlockCanvasAndPost the proxy runs the onPost hook and counts down a latch. Each
 * drawing test overrides getHolder to return this holder, drives the view, then checks the
 * recorded numbers against values traced by hand.
 */
package com.garrador.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravelin.a.detect.TestFrames;
import com.dravelin.facedetectv1small.FaceDetect;
import com.garrador.R;
import com.garrador.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrawingControlsTest {

    /**
     * Rebuilt before every test in setUp, so no window flags or resources carry over between
     * tests.
     */
    private Activity activity;
    // Robolectric's own surface holder gives no canvas; this one hands out a canvas that records
    // its drawing calls (each as its numbers, then the paint's colour) and counts the posted frames.
    private final List<float[]> circles = new ArrayList<>();
    /**
     * The oval's left edge is kept instead of the whole oval, since its inset from the view's edge
     * shows the radius the arc used.
     */
    private final List<float[]> arcs = new ArrayList<>();
    /**
     * Lines and rectangles keep only their coordinates, so colour is checked only for circles and
     * arcs.
     */
    private final List<float[]> lines = new ArrayList<>();
    private final List<float[]> rects = new ArrayList<>();
    /**
     * Text and position are joined into one string, so a single equality check covers all three.
     */
    private final List<String> texts = new ArrayList<>();
    /**
     * Backing the canvas with a 1080x1440 bitmap makes it report that size to the code drawing on
     * it.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1440, Bitmap.Config.ARGB_8888)) {
        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(new float[] {cx, cy, radius, paint.getColor()});
        }

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            arcs.add(new float[] {oval.left, start, sweep, paint.getColor()});
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[] {startX, startY, stopX, stopY});
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new float[] {left, top, right, bottom});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text + " " + x + " " + y);
        }
    };
    /**
     * A count of one releases waiters on the first posted frame; a count of zero afterwards proves
     * at least one post happened.
     */
    private final CountDownLatch posted = new CountDownLatch(1);
    private Runnable onPost = () -> { };
    /**
     * A dynamic proxy implements the whole SurfaceHolder interface; any call other than the two
     * handled below does nothing and returns null.
     */
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                if (method.getName().equals("lockCanvas")) {
                    return canvas;
                }
                if (method.getName().equals("unlockCanvasAndPost")) {
                    // The hook runs before countDown, so its effect is in place before a thread
                    // waiting on the latch resumes.
                    onPost.run();
                    posted.countDown();
                }
                return null;
            });

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileUtils.setmContext(activity);
    }

    @Test
    public void actionBarMakesTheStatusBarTranslucentAndColoursTheLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        View immer = new View(activity);
        immer.setVisibility(View.GONE);
        layout.addView(immer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        new MyActionBar(activity).setImmerseLayout(immer, layout);

        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertEquals(View.VISIBLE, immer.getVisibility());
        // The height is looked up from the framework's own dimension. It must be positive so the
        // equality check below can't pass as zero equals zero.
        int statusBar = activity.getResources().getDimensionPixelOffset(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, immer.getLayoutParams().height);
        assertEquals(activity.getColor(R.color.htjc_title_bg), ((ColorDrawable) layout.getBackground()).getColor());
    }

    @Test
    public void roundProgressBarDrawsItsRingAndTheArcForItsProgress() throws Exception {
        RoundProgressBar[] bar = new RoundProgressBar[1];
        bar[0] = new RoundProgressBar(activity) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        // the surface goes away once the first frame is posted: no more frames are drawn
        onPost = () -> bar[0].surfaceDestroyed(holder);
        // Laying out at 200x200 fixes the width that the centre and radius checks below depend on.
        bar[0].layout(0, 0, 200, 200);
        bar[0].setProgress(150);

        bar[0].surfaceCreated(holder);
        // Fails the test if no frame is posted within five seconds, instead of hanging.
        assertTrue(posted.await(5, TimeUnit.SECONDS));

        // width 200, stroke htjc_round_width 4 at density 1: centre 100, radius 98
        float[] ring = circles.get(0);
        assertEquals(100f, ring[0], 0f);
        assertEquals(98f, ring[2], 0f);
        assertEquals(activity.getColor(R.color.htjc_round_color), (int) ring[3]);
        // 150 of the default max 400 is 135 degrees from the top
        float[] arc = arcs.get(0);
        // The oval starts 2 in from the left edge: centre 100 minus radius 98, half the stroke
        // width.
        assertEquals(2f, arc[0], 0f);
        assertEquals(-90f, arc[1], 0f);
        assertEquals(135f, arc[2], 0f);
        assertEquals(activity.getColor(R.color.htjc_progress_color), (int) arc[3]);
        // After the pause, a single recorded arc shows nothing was drawn once surfaceDestroyed
        // ran.
        Thread.sleep(200);
        assertEquals(1, arcs.size());
    }

    @Test
    public void surfaceDrawDrawsGuideCornersFaceBoxesAndHint() {
        SurfaceDraw draw = new SurfaceDraw(activity, null) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        FaceDetect.FaceRect face = TestFrames.box(100, 80, 300, 320);

        draw.drawSurfaceView(new FaceDetect.FaceRect[] {face}, 1, null, 640, 480, 1.5f, "请眨眼",
                200, 900, 0xffffffff, 40, 0, 10, 20, 30, 40);

        // 640x480 at 1.5 is 960x720, centred on 1080 with offset 60; the guide's half side is 192
        assertEquals(8, lines.size());
        // 540 minus 192 gives x 348 and 360 minus 192 gives y 168, so the first of eight lines
        // (two per corner) runs 30 to the right from the top-left corner.
        assertEquals("[348.0, 168.0, 378.0, 168.0]", java.util.Arrays.toString(lines.get(0)));
        assertEquals(348f, lines.get(7)[0], 0f);
        // The last line starts at the bottom-left corner: y is 360 plus 192.
        assertEquals(552f, lines.get(7)[1], 0f);
        // the face box, then the fixed box
        assertEquals(2, rects.size());
        // Scaling by 1.5 and shifting only x by 60 gives 100*1.5+60=210, 80*1.5=120,
        // 300*1.5+60=510 and 320*1.5=480.
        assertEquals("[210.0, 120.0, 510.0, 480.0]", java.util.Arrays.toString(rects.get(0)));
        assertEquals(75f, rects.get(1)[0], 0f);
        assertEquals(List.of("请眨眼 200.0 900.0"), texts);
        // No await here: the frame was already posted when drawSurfaceView returned.
        assertEquals(0, posted.getCount());
    }
}
