package x.dating.lib.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import x.dating.lib.app.XApp;

public class FileUtil {

    /**
     * The text after the last dot of the file name, e.g. "jpg" for "/a/b.jpg"; "" when the name
     * has none.
     */
    public static String getExtensionName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot == -1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Whether path names a file in the app's assets.
     */
    public static boolean isAssetFileExists(String path) {
        try {
            InputStream in = XApp.getInstance().getAssets().open(path);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whether path names a file inside the assets folder dir.
     */
    public static boolean isAssetFileExists(String path, String dir) {
        return isAssetFileExists(dir + File.separator + path);
    }

    /**
     * Writes the bitmap as a JPEG into the app's cache dir; null when it can't be written.
     */
    public static File saveBitmapFile(Bitmap bitmap) {
        File file = new File(XApp.getInstance().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
