package com.garrador.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravelin.facedetectv1small.FaceDetect;
import com.garrador.R;
import com.garrador.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrawingControlsTest {

    private Activity activity;
    // Robolectric's own surface holder gives no canvas; this one hands out a canvas that records
    // its drawing calls and counts the posted frames.
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1440, Bitmap.Config.ARGB_8888));
    private final CountDownLatch posted = new CountDownLatch(1);
    private Runnable onPost = () -> { };
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                if (method.getName().equals("lockCanvas")) {
                    return canvas;
                }
                if (method.getName().equals("unlockCanvasAndPost")) {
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
        onPost = () -> bar[0].setProgressRunnable(false);
        bar[0].layout(0, 0, 200, 200);
        bar[0].setProgress(150);

        bar[0].surfaceCreated(holder);
        assertTrue(posted.await(5, TimeUnit.SECONDS));

        ShadowCanvas drawn = shadowOf(canvas);
        // width 200, stroke htjc_round_width 4 at density 1: centre 100, radius 98
        ShadowCanvas.CirclePaintHistoryEvent ring = drawn.getDrawnCircle(0);
        assertEquals(100f, ring.centerX, 0f);
        assertEquals(98f, ring.radius, 0f);
        assertEquals(activity.getColor(R.color.htjc_round_color), ring.paint.getColor());
        // 150 of the default max 400 is 135 degrees from the top
        ShadowCanvas.ArcPaintHistoryEvent arc = drawn.getDrawnArc(0);
        assertEquals(-90f, arc.startAngle, 0f);
        assertEquals(135f, arc.sweepAngle, 0f);
        assertEquals(2f, arc.oval.left, 0f);
        assertEquals(activity.getColor(R.color.htjc_progress_color), arc.paint.getColor());
    }

    @Test
    public void surfaceDrawDrawsGuideCornersFaceBoxesAndHint() {
        SurfaceDraw draw = new SurfaceDraw(activity, null) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        FaceDetect.FaceRect face = new FaceDetect.FaceRect();
        face.left = 100;
        face.top = 80;
        face.right = 300;
        face.bottom = 320;

        draw.drawSurfaceView(new FaceDetect.FaceRect[] {face}, 1, null, 640, 480, 1.5f, "请眨眼",
                200, 900, 0xffffffff, 40, 0, 10, 20, 30, 40);

        ShadowCanvas drawn = shadowOf(canvas);
        // 640x480 at 1.5 is 960x720, centred on 1080 with offset 60; the guide's half side is 192
        assertEquals(8, drawn.getLinePaintHistoryCount());
        ShadowCanvas.LinePaintHistoryEvent first = drawn.getDrawnLine(0);
        assertEquals(348f, first.startX, 0f);
        assertEquals(168f, first.startY, 0f);
        assertEquals(378f, first.stopX, 0f);
        ShadowCanvas.LinePaintHistoryEvent last = drawn.getDrawnLine(7);
        assertEquals(348f, last.startX, 0f);
        assertEquals(552f, last.startY, 0f);
        // the face box, then the fixed box
        assertEquals(2, drawn.getRectPaintHistoryCount());
        ShadowCanvas.RectPaintHistoryEvent box = drawn.getDrawnRect(0);
        assertEquals(210f, box.left, 0f);
        assertEquals(120f, box.top, 0f);
        assertEquals(510f, box.right, 0f);
        assertEquals(480f, box.bottom, 0f);
        assertEquals(75f, drawn.getDrawnRect(1).left, 0f);
        ShadowCanvas.TextHistoryEvent hint = drawn.getDrawnTextEvent(0);
        assertEquals("请眨眼", hint.text);
        assertEquals(200f, hint.x, 0f);
        assertEquals(900f, hint.y, 0f);
        assertEquals(0, posted.getCount());
    }
}
