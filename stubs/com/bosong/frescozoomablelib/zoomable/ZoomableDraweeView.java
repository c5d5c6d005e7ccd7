// Stand-in for frescozoomablelib (com.bosong.frescozoomablelib, not served), on the real Fresco drawee classes.
package com.bosong.frescozoomablelib.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * A Fresco drawee view with pinch zoom (1x to 3x), panning while zoomed, an optional tap listener
 * and swipe-down-to-close while not zoomed. The zoom is a matrix applied when drawing.
 */
public class ZoomableDraweeView extends GenericDraweeView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix transform = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private GestureDetector tapDetector;
    private ZoomableController.OnSwipeDownListener swipeDownListener;
    private float downX, downY, lastX, lastY, swipeY;
    private boolean swiping, resetLast;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (swiping) {
                    return false;
                }
                float scale = getScale();
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fitToView();
                return true;
            }
        });
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        tapDetector = tapListener == null ? null : new GestureDetector(getContext(), tapListener);
    }

    public void setSwipeDownListener(ZoomableController.OnSwipeDownListener listener) {
        swipeDownListener = listener;
    }

    /** A new image starts unzoomed. */
    @Override
    public void setController(DraweeController draweeController) {
        transform.reset();
        invalidate();
        super.setController(draweeController);
    }

    void toggleZoom(float x, float y) {
        if (getScale() > 1f) {
            transform.reset();
        } else {
            transform.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, x, y);
        }
        fitToView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tapDetector != null) {
            tapDetector.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        float x = 0, y = 0;
        int count = event.getPointerCount();
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        for (int i = 0; i < count; i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
            }
        }
        int used = lifted >= 0 ? count - 1 : count;
        x /= used;
        y /= used;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                swiping = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
                resetLast = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resetLast) {
                    resetLast = false;
                } else if (getScale() > 1f) {
                    transform.postTranslate(x - lastX, y - lastY);
                    fitToView();
                } else if (swipeDownListener != null && count == 1) {
                    if (!swiping && y - downY > touchSlop && y - downY > Math.abs(x - downX)) {
                        swiping = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (swiping) {
                        swipeY = Math.max(0, y - downY);
                        transform.setTranslate(0, swipeY);
                        invalidate();
                        swipeDownListener.onSwipeDown(swipeY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    transform.reset();
                    invalidate();
                    swipeDownListener.onSwipeRelease(swipeY);
                }
                break;
        }
        lastX = x;
        lastY = y;
        super.onTouchEvent(event);
        return true;
    }

    /** Lets a parent pager take a horizontal drag only when the zoomed image is at that edge. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getScale() <= 1f) {
            return false;
        }
        RectF bounds = contentBounds();
        return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
    }

    private float getScale() {
        float[] values = new float[9];
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF contentBounds() {
        RectF bounds = new RectF();
        getHierarchy().getActualImageBounds(bounds);
        if (bounds.isEmpty()) {
            bounds.set(0, 0, getWidth(), getHeight());
        }
        transform.mapRect(bounds);
        return bounds;
    }

    /** Keeps the zoomed image covering the view (or centred where it is smaller). */
    private void fitToView() {
        if (getScale() <= 1f) {
            transform.reset();
        } else {
            RectF bounds = contentBounds();
            transform.postTranslate(fit(bounds.left, bounds.right, getWidth()), fit(bounds.top, bounds.bottom, getHeight()));
        }
        invalidate();
    }

    private static float fit(float start, float end, float size) {
        if (end - start <= size) {
            return (size - start - end) / 2f;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
