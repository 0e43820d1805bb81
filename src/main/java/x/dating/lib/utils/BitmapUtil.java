/*
 * Turns image uris into file paths and into downscaled, upright bitmaps. scaleImage reads the
 * image twice: once for its bounds, to pick a power-of-two sample size, then to decode it. It then
 * asks getPath for a real file so that file's EXIF orientation can set the rotation. getPath and
 * getDataColumn find the file by asking content providers for the DATA column. No state is kept
 * between calls.
 */
package x.dating.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * The file path behind a file uri, a MediaStore uri or a document of the media or external
     * storage providers; null when it can't be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form "type:rest", so "primary:DCIM/a.jpg" becomes {"primary",
            // "DCIM/a.jpg"} and resolves to the external storage dir plus "/DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                if ("image".equals(split[0]) && split.length > 1) {
                    // For a media document, the part after the colon is the row _ID in the images
                    // table, so it is passed as the selection argument.
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
            // Document uris from other providers, or with other id types, stop here with null
            // instead of falling through to the generic content query.
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Decodes the image at uri, sampled down by powers of two while it stays at least maxSize
     * (the screen size when null), and turned upright by its EXIF orientation. null when the
     * data is not an image.
     */
    public static Bitmap scaleImage(Context context, Uri uri, Point maxSize) throws IOException {
        if (maxSize == null) {
            maxSize = new Point(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        }
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels. That stream is
        // used up, so a second one is opened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        options.inSampleSize = 1;
        // Both halved sides must still reach maxSize. For 4000x3000 against 1000x700: halving once
        // gives 2000x1500, so the size becomes 2; halving again gives 1000x750, so it becomes 4;
        // halving a third time gives 500, which fails. The decode is then 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= maxSize.x
                && options.outHeight / (options.inSampleSize * 2) >= maxSize.y) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        in = resolver.openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // decodeStream gives null when the data is not a decodable image.
        if (bitmap == null) {
            return null;
        }

        // getPath may return null when no file backs the uri, and the rotation is then 0. An
        // IOException from reading EXIF reaches the caller.
        int degree = getExifDegree(getPath(context, uri));
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int getExifDegree(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations turn the image; flipped or transposed orientations keep it
        // as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
