// Stand-in for Luban (top.zibin.luban), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image compression: with(context).load(file).ignoreBy(kb).setFocusAlpha(b)
 * .setCompressListener(l).launch(). Files not larger than ignoreBy KB are passed on unchanged.
 * Larger ones are decoded with a power-of-two sample size that brings the longer side down to at
 * most MAX_SIDE pixels and written again as JPEG (PNG when setFocusAlpha(true) keeps
 * transparency) into the app's cache directory. The work runs on a worker thread; the listener
 * is called on the main thread.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 75;
    private static final String CACHE_DIR = "luban_disk_cache";

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private File mFile;
    private int mIgnoreKb = 100;
    private boolean mFocusAlpha;
    private OnCompressListener mListener;

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    public Luban ignoreBy(int kb) {
        mIgnoreKb = kb;
        return this;
    }

    public Luban setFocusAlpha(boolean focusAlpha) {
        mFocusAlpha = focusAlpha;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        if (mListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onStart();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    if (mListener != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onSuccess(result);
                            }
                        });
                    }
                } catch (final Throwable e) {
                    if (mListener != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(e);
                            }
                        });
                    }
                }
            }
        }, "Luban").start();
    }

    private File compress() throws IOException {
        if (mFile == null || !mFile.exists()) {
            throw new IOException("Image file not found: " + mFile);
        }
        if (mFile.length() <= mIgnoreKb * 1024L) {
            return mFile;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + mFile);
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longer / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + mFile);
        }

        // PNG is chosen here only when setFocusAlpha(true) is set and the decoded bitmap has
        // alpha, and the quality is fixed at 75. The Luban library picks PNG from focusAlpha alone
        // and writes at quality 60.
        boolean png = mFocusAlpha && bitmap.hasAlpha();
        File dir = new File(mContext.getCacheDir(), CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000)
                + (png ? ".png" : ".jpg"));
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    JPEG_QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
