// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;

/**
 * Shows a bitmap fitted to the view with a fixed crop frame of the crop mode's shape, centred on
 * the image and as large as it fits. Cropping cuts that same centred region out of the bitmap at
 * full resolution (CIRCLE also clears everything outside the circle).
 */
public class CropImageView extends ImageView {

    /**
     * Shape of the crop frame. CIRCLE_SQUARE shows a circle but returns the square around it.
     */
    public enum CropMode {
        FIT_IMAGE, SQUARE, RATIO_4_3, CIRCLE, CIRCLE_SQUARE
    }

    private static final int MASK_COLOR = 0xAA000000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CropMode mCropMode = CropMode.SQUARE;
    private Bitmap mBitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        mMaskPaint.setColor(MASK_COLOR);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * Crops on a worker thread; the callback runs on the main thread.
     */
    public void cropAsync(final CropCallback callback) {
        final Bitmap source = mBitmap;
        final CropMode mode = mCropMode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (source == null || source.isRecycled()) {
                        throw new IllegalStateException("No image to crop");
                    }
                    final Bitmap cropped = crop(source, mode);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(cropped);
                        }
                    });
                } catch (final Throwable e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }, "CropImageView").start();
    }

    private static Bitmap crop(Bitmap source, CropMode mode) {
        RectF frame = frameIn(new RectF(0, 0, source.getWidth(), source.getHeight()), mode);
        Rect r = new Rect();
        frame.round(r);
        Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
        if (mode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, r.width(), r.height()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return circle;
    }

    /**
     * The largest rectangle of the mode's aspect ratio centred in the given image rectangle.
     */
    private static RectF frameIn(RectF image, CropMode mode) {
        float ratio;
        switch (mode) {
            case FIT_IMAGE:
                return new RectF(image);
            case RATIO_4_3:
                ratio = 4f / 3f;
                break;
            default:
                ratio = 1f;
                break;
        }
        float width = image.width();
        float height = width / ratio;
        if (height > image.height()) {
            height = image.height();
            width = height * ratio;
        }
        float left = image.centerX() - width / 2;
        float top = image.centerY() - height / 2;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable == null || mBitmap == null) {
            return;
        }
        // Where the image lies on screen, then the frame inside it.
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        RectF frame = frameIn(image, mCropMode);

        boolean round = mCropMode == CropMode.CIRCLE || mCropMode == CropMode.CIRCLE_SQUARE;
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(image, Path.Direction.CW);
        if (round) {
            mask.addOval(frame, Path.Direction.CW);
        } else {
            mask.addRect(frame, Path.Direction.CW);
        }
        canvas.drawPath(mask, mMaskPaint);
        if (round) {
            canvas.drawOval(frame, mFramePaint);
        } else {
            canvas.drawRect(frame, mFramePaint);
        }
    }
}
