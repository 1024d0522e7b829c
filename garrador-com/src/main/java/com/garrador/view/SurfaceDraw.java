/*
 * Draws face-detection overlays on a transparent SurfaceView placed above the rest of the window.
 * Each drawing method locks the surface canvas, erases it, draws its shapes and posts the frame,
 * so every call replaces the whole previous overlay. The four public drawing methods synchronize
 * on surfaceHolder, so calls from different threads don't interleave their lock and unlock pairs.
 * Exceptions inside them are caught and dropped, and that frame is left undrawn.
 */
package com.garrador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.facedetectv1small.FaceDetect;
import com.garrador.utils.LogUtil;

public class SurfaceDraw extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "SurfaceDraw";

    protected SurfaceHolder surfaceHolder;

    public SurfaceDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // A translucent pixel format together with setZOrderOnTop lets cleared pixels show the
        // views beneath this surface.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        setZOrderOnTop(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Wipes the overlay to fully transparent pixels and posts the empty frame.
     */
    void clearDraw() {
        Canvas canvas = surfaceHolder.lockCanvas();
        Paint pen = new Paint();

        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        pen.setXfermode(mode);
        canvas.drawPaint(pen);

        PorterDuffXfermode xMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        pen.setXfermode(xMode);
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Draws a fixed guide square with corner brackets over the scaled preview. Then, for 1 to 5
     * faces, it draws an optional bitmap and one green box per face. The preview size previewWH0 x
     * previewWH1 is scaled by scale and centred horizontally. Faces are given in preview pixels
     * and are mapped with the same scale and offset. faceRects must hold at least rectCount
     * entries.
     */
    public void drawRectSurfaceView(Bitmap bitmap, FaceDetect.FaceRect[] faceRects, int rectCount, int previewWH0, int previewWH1, float scale) {
        synchronized (surfaceHolder) {
            try {
                Canvas canvas = surfaceHolder.lockCanvas();

                if (canvas != null) {
                    // Example: preview 640 wide, scale 1.5 and a 1080-pixel canvas give 960 pixels
                    // and offsetX (1080 - 960) / 2 = 60; the overlay is aligned to the top edge,
                    // so y gets no offset.
                    int previewImgWidth = Math.round(scale * previewWH0);
                    int previewImgHeight = Math.round(scale * previewWH1);
                    int offsetX = (canvas.getWidth() - previewImgWidth) / 2;

                    canvas.drawColor(Color.TRANSPARENT);
                    Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                    PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                    pen.setXfermode(mode);
                    // The CLEAR-mode paint erases every pixel of the previous frame; the pen then
                    // switches to SRC for the shapes below.
                    canvas.drawPaint(pen);

                    PorterDuffXfermode xMode = new PorterDuffXfermode(
                            PorterDuff.Mode.SRC);
                    pen.setXfermode(xMode);
                    pen.setAntiAlias(true);
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setColor(0xff33ff33);
                    pen.setTextSize(15.0f);
                    pen.setStrokeWidth(3.0f);

                    // w is half the guide square's side: 128 preview pixels scaled, so scale 1.5
                    // gives 192 and a 384-pixel square centred on the scaled preview.
                    int w = Math.round(scale * 128);
                    Rect crop = new Rect(previewImgWidth / 2 - w + offsetX, previewImgHeight / 2
                            - w, previewImgWidth / 2 + w + offsetX,
                            previewImgHeight / 2 + w);
                    // Eight lines, two per corner, each 30 canvas pixels long and pointing inward
                    // along the edges, draw bracket corners instead of a full outline.
                    canvas.drawLine(crop.left, crop.top, crop.left + 30, crop.top, pen);
                    canvas.drawLine(crop.left, crop.top, crop.left, crop.top + 30, pen);
                    canvas.drawLine(crop.right, crop.top, crop.right - 30, crop.top, pen);
                    canvas.drawLine(crop.right, crop.top, crop.right, crop.top + 30, pen);
                    canvas.drawLine(crop.right, crop.bottom, crop.right, crop.bottom - 30, pen);
                    canvas.drawLine(crop.right, crop.bottom, crop.right - 30, crop.bottom, pen);
                    canvas.drawLine(crop.left, crop.bottom, crop.left, crop.bottom - 30, pen);
                    canvas.drawLine(crop.left, crop.bottom, crop.left + 30, crop.bottom, pen);

                    // Zero, negative or more than five faces draw nothing beyond the guide.
                    if (rectCount > 5 || rectCount <= 0) {

                    } else {
                        if (bitmap != null) {
                            // A 70 x 20 box whose left edge is 100 pixels in from the preview's
                            // right edge and 10 pixels below the top; the bitmap is scaled to fit
                            // it.
                            Rect rect = new Rect(previewImgWidth - 100, 10, previewImgWidth - 100 + 70, 30);
                            canvas.drawBitmap(bitmap, null, rect, pen);
                        }

                        for (int i = 0; i < rectCount; i++) {
                            int left = faceRects[i].left;
                            int top = faceRects[i].top;
                            int right = faceRects[i].right;
                            int bottom = faceRects[i].bottom;

                            pen.setColor(Color.GREEN);
                            // Stroke-only boxes: face (10, 20, 110, 140) at scale 1.5 and offset
                            // 60 maps to (75, 30, 225, 210).
                            canvas.drawRect(left * scale + offsetX, top * scale,
                                    right * scale + offsetX, bottom * scale, pen);

                        }
                    }
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Replaces the overlay with an optional red circle and a line of text. The circle appears when
     * radius is positive and is centred at (x + size / 2, y), half a text size right of the text
     * start on its baseline. Text is drawn with its baseline at y, using size as the text size in
     * pixels.
     */
    public void drawText(String text, int x, int y, int color, int size, int radius) {
        synchronized (surfaceHolder) {
            try {

                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    // CLEAR mode makes this drawColor erase the previous frame rather than blend
                    // over it.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setAntiAlias(true);
                    if (radius > 0) {
                        paint.setColor(0xFFFF3333);
                        paint.setStrokeWidth(10);
                        canvas.drawCircle(x + size / 2, y, radius, paint);
                    }
                    if (text != "") {
                        paint.setTextSize(size);
                        paint.setColor(color);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(2);
                        canvas.drawText(text, x, y, paint);
                    }
                }
                surfaceHolder.unlockCanvasAndPost(canvas);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same guide and face drawing as drawRectSurfaceView. It also draws a fixed red rectangle from
     * fLeft..fBottom, an optional hint circle of radius hintRadius, and hint text.
     */
    public void drawSurfaceView(FaceDetect.FaceRect[] faceRects, int rectCount, PointF[] rawFacePoints,
                                int previewWH0, int previewWH1, float scale, String checkHintStr, int hintX,
                                int hintY, int hintColor, int hintStrSize, int hintRadius, int fLeft, int fTop, int fRight, int fBottom) {
        synchronized (surfaceHolder) {
            try {
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    // Same preview scaling and horizontal centring as drawRectSurfaceView; the pen
                    // is narrower here, 2 pixels instead of 3.
                    int imagePointsWidth = Math.round(scale * previewWH0);
                    int imagePointsHeight = Math.round(scale * previewWH1);

                    int offset = (canvas.getWidth() - imagePointsWidth) / 2;

                    canvas.drawColor(Color.TRANSPARENT);

                    Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                    PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                    pen.setXfermode(mode);
                    canvas.drawPaint(pen);
                    PorterDuffXfermode xMode = new PorterDuffXfermode(
                            PorterDuff.Mode.SRC);
                    pen.setXfermode(xMode);
                    pen.setAntiAlias(true);
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setColor(0xff33ff33);
                    pen.setStrokeWidth(2f);
                    int w = Math.round(scale * 128);
                    Rect crop = new Rect(imagePointsWidth / 2 - w + offset, imagePointsHeight / 2
                            - w, imagePointsWidth / 2 + w + offset,
                            imagePointsHeight / 2 + w);
                    canvas.drawLine(crop.left, crop.top, crop.left + 30, crop.top, pen);
                    canvas.drawLine(crop.left, crop.top, crop.left, crop.top + 30, pen);
                    canvas.drawLine(crop.right, crop.top, crop.right - 30, crop.top, pen);
                    canvas.drawLine(crop.right, crop.top, crop.right, crop.top + 30, pen);
                    canvas.drawLine(crop.right, crop.bottom, crop.right, crop.bottom - 30, pen);
                    canvas.drawLine(crop.right, crop.bottom, crop.right - 30, crop.bottom, pen);
                    canvas.drawLine(crop.left, crop.bottom, crop.left, crop.bottom - 30, pen);
                    canvas.drawLine(crop.left, crop.bottom, crop.left + 30, crop.bottom, pen);
                    // With 1 to 5 faces, each pass draws the face box in green and then the fixed
                    // red rectangle. The red rectangle is therefore skipped when there is no face
                    // and redrawn once per face otherwise.
                    if (rectCount > 5 || rectCount <= 0) {

                    } else {
                        for (int i = 0; i < rectCount; i++) {
                            int left = faceRects[i].left;
                            int top = faceRects[i].top;
                            int right = faceRects[i].right;
                            int bottom = faceRects[i].bottom;

                            pen.setColor(Color.GREEN);
                            canvas.drawRect(left * scale + offset, top * scale,
                                    right * scale + offset, bottom * scale, pen);

                            // Logs each face box and the fixed rectangle in preview pixels, once
                            // per face per frame.
                            LogUtil.i(TAG,"208 left = "+left+" top = "+top+" right = "+right+" bottom = "+bottom);
                            pen.setColor(Color.RED);
                            // The fixed rectangle goes through the same scale and offset as the
                            // faces, so it is given in preview pixels.
                            canvas.drawRect(fLeft * scale + offset, fTop * scale,
                                    fRight * scale + offset, fBottom* scale, pen);
                            LogUtil.i(TAG,"208 fLeft = "+fLeft+" fTop = "+fTop+" fRight = "+fRight+" fBottom = "+fBottom);

                        }
                    }
                    // The hint circle stays a stroke even when text follows; it is thinner (10
                    // pixels) when hint text is present and thicker (20) when there is none.
                    if (hintRadius > 0) {
                        pen.setColor(hintColor);
                        if (checkHintStr != null) {
                            pen.setStrokeWidth(10.0f);
                        } else {
                            pen.setStrokeWidth(20.0f);
                        }
                        // Centred half a text size right of and above the text origin: hintX 100,
                        // hintY 200 and size 40 give centre (120, 180).
                        canvas.drawCircle(hintX + hintStrSize / 2, hintY - hintStrSize / 2, hintRadius, pen);
                    }
                    // Drawn after the circle so the text sits on top; the pen switches to FILL for
                    // the glyphs.
                    if (checkHintStr != null) {
                        pen.setTextSize(hintStrSize);
                        pen.setColor(hintColor);
                        pen.setStyle(Paint.Style.FILL);
                        pen.setStrokeWidth(2f);
                        canvas.drawText(checkHintStr, hintX, hintY, pen);
                    }
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
            }
        }
    }




    /**
     * Draws up to two rectangles in red with a 2-pixel stroke, directly in canvas coordinates with
     * no scaling or offset. A null argument skips its rectangle, and two nulls leave a cleared
     * overlay.
     */
    public void drawSurfaceView(FaceDetect.FaceRect fdRect, FaceDetect.FaceRect esRect) {
        synchronized (surfaceHolder) {
            try {
                Canvas canvas = surfaceHolder.lockCanvas();

                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT);
                    Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                    PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
                    pen.setXfermode(mode);
                    canvas.drawPaint(pen);
                    PorterDuffXfermode xMode = new PorterDuffXfermode(
                            PorterDuff.Mode.SRC);
                    pen.setXfermode(xMode);
                    pen.setAntiAlias(true);
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setColor(Color.RED);
                    pen.setStrokeWidth(2f);

                    if (fdRect != null) {
                        int left1 = fdRect.left;
                        int top1 = fdRect.top;
                        int right1 = fdRect.right;
                        int bottom1 = fdRect.bottom;

                        canvas.drawRect(
                                new Rect(left1, top1, right1, bottom1),
                                pen);
                    }

                    if (esRect != null) {
                        int left2 = esRect.left;
                        int top2 = esRect.top;
                        int right2 = esRect.right;
                        int bottom2 = esRect.bottom;

                        canvas.drawRect(
                                new Rect(left2, top2, right2, bottom2),
                                pen);
                    }
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
            }
        }
    }

}
