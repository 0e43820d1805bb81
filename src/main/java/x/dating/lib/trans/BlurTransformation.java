package x.dating.lib.trans;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that blurs a bitmap and rounds its corners by roundPx.
 * The blur runs on a copy shrunk by SAMPLING, with the radius shrunk the same way, so the
 * radius is in pixels of the incoming bitmap.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "x.dating.lib.trans.BlurTransformation";
    private static final int SAMPLING = 4;
    // Three box blurs in a row come close to a gaussian blur.
    private static final int PASSES = 3;

    private int radius;
    private int roundPx;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    public void setRoundPx(int roundPx) {
        this.roundPx = roundPx;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int smallWidth = Math.max(1, width / SAMPLING);
        int smallHeight = Math.max(1, height / SAMPLING);

        Bitmap small = pool.get(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        smallCanvas.scale((float) smallWidth / width, (float) smallHeight / height);
        smallCanvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        int[] pixels = new int[smallWidth * smallHeight];
        int[] temp = new int[pixels.length];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        int r = Math.max(1, radius / SAMPLING);
        for (int i = 0; i < PASSES; i++) {
            blurRows(pixels, temp, smallWidth, smallHeight, r);
            blurRows(temp, pixels, smallHeight, smallWidth, r);
        }
        small.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);

        // The blurred copy is scaled back up to full size and drawn as a rounded rectangle.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        BitmapShader shader = new BitmapShader(small, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / smallWidth, (float) height / smallHeight);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), roundPx, roundPx, paint);
        canvas.setBitmap(null);
        smallCanvas.setBitmap(null);
        pool.put(small);
        return result;
    }

    /**
     * Averages every pixel of each row of src with the r pixels on either side (edge pixels
     * repeat past the ends) and writes the row as a column of dst, so a second call with
     * width and height swapped blurs the columns and turns the image back.
     */
    private static void blurRows(int[] src, int[] dst, int width, int height, int r) {
        int div = r + r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | (blue / div);
                // Slide the window one pixel right.
                int in = src[row + Math.min(x + r + 1, width - 1)];
                int out = src[row + Math.max(x - r, 0)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).roundPx == roundPx;
    }

    @Override
    public int hashCode() {
        return (ID.hashCode() * 31 + radius) * 31 + roundPx;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + "_" + roundPx).getBytes(CHARSET));
    }
}
