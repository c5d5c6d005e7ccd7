// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper, not served).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a bitmap with a crop window over it. The window starts 10% in from each edge; dragging
 * inside moves it and dragging a corner resizes it. getCroppedImage() cuts the window's part out
 * of the bitmap, at the bitmap's own resolution.
 */
public class CropImageView extends ImageView {
    private static final float INITIAL_PADDING = 0.1f;
    private static final float MIN_SIZE = 0.1f;
    private static final int MAX_DECODE_SIZE = 2048;
    private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;

    /** The crop window, in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private Bitmap bitmap;
    private int loadId;
    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /** Decodes the image off the UI thread (scaled down to at most 2048 px, EXIF rotation applied), then shows it. */
    public void setImageUriAsync(Uri uri) {
        final int id = ++loadId;
        if (uri == null) {
            return;
        }
        final Context appContext = getContext().getApplicationContext();
        new Thread(() -> {
            Bitmap loaded = decode(appContext, uri);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (id == loadId && loaded != null) {
                    setImageBitmap(loaded);
                }
            });
        }).start();
    }

    /** The part of the bitmap inside the crop window, or null while no image is set. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(cropRect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(cropRect.bottom));
        // The cut comes from the decoded bitmap, so an image that setImageUriAsync sampled down
        // stays at that reduced resolution; the real view decodes the crop region again from the
        // uri at full size.
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /** Shows the bitmap and resets the crop window; a pending setImageUriAsync no longer replaces it. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        loadId++;
        bitmap = bm;
        if (bm != null) {
            float padX = bm.getWidth() * INITIAL_PADDING;
            float padY = bm.getHeight() * INITIAL_PADDING;
            cropRect.set(padX, padY, bm.getWidth() - padX, bm.getHeight() - padY);
        }
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        RectF window = toView(new RectF(cropRect));
        canvas.drawRect(image.left, image.top, image.right, window.top, dimPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, dimPaint);
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        toBitmap(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(event.getX(), event.getY());
                if (dragMode == NONE) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                drag(point[0], point[1]);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    /**
     * Only the four corners and the inside are handled here, while the real view also resizes the
     * window from its edges.
     */
    private int hitTest(float x, float y) {
        RectF window = toView(new RectF(cropRect));
        if (near(x, y, window.left, window.top)) return TOP_LEFT;
        if (near(x, y, window.right, window.top)) return TOP_RIGHT;
        if (near(x, y, window.left, window.bottom)) return BOTTOM_LEFT;
        if (near(x, y, window.right, window.bottom)) return BOTTOM_RIGHT;
        return window.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchRadius && Math.abs(y - py) <= touchRadius;
    }

    /** Moves or resizes the window to follow the finger (bitmap coordinates), kept inside the bitmap. */
    private void drag(float x, float y) {
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        float minW = width * MIN_SIZE, minH = height * MIN_SIZE;
        if (dragMode == MOVE) {
            float dx = Math.max(-cropRect.left, Math.min(width - cropRect.right, x - lastX));
            float dy = Math.max(-cropRect.top, Math.min(height - cropRect.bottom, y - lastY));
            cropRect.offset(dx, dy);
            return;
        }
        x = Math.max(0, Math.min(width, x));
        y = Math.max(0, Math.min(height, y));
        switch (dragMode) {
            case TOP_LEFT:
                cropRect.left = Math.min(x, cropRect.right - minW);
                cropRect.top = Math.min(y, cropRect.bottom - minH);
                break;
            case TOP_RIGHT:
                cropRect.right = Math.max(x, cropRect.left + minW);
                cropRect.top = Math.min(y, cropRect.bottom - minH);
                break;
            case BOTTOM_LEFT:
                cropRect.left = Math.min(x, cropRect.right - minW);
                cropRect.bottom = Math.max(y, cropRect.top + minH);
                break;
            case BOTTOM_RIGHT:
                cropRect.right = Math.max(x, cropRect.left + minW);
                cropRect.bottom = Math.max(y, cropRect.top + minH);
                break;
        }
    }

    private RectF toView(RectF rect) {
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    private void toBitmap(float[] point) {
        point[0] -= getPaddingLeft();
        point[1] -= getPaddingTop();
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) {
                return null;
            }
            int degrees;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            if (degrees == 0) {
                return decoded;
            }
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
