package x.dating.lib.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;

/**
 * Keeps the device's random string in a file of the app's files dir, which outlives the ACache
 * folders in the cache dir.
 */
public class RandomCacheUtils {
    private static final String FILE_NAME = "cache_app_random";

    /**
     * The string in the file. On the first call the file is made from the string already in
     * ACache "cache_app_random", or from a new packageName.hashCode()-UUID string. null when the
     * file can't be read or written.
     */
    public static synchronized String getCachedFile() {
        File file = new File(XApp.getInstance().getFilesDir(), FILE_NAME);
        try {
            if (file.exists()) {
                byte[] data = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    while (read < data.length) {
                        int n = in.read(data, read, data.length - read);
                        if (n == -1) {
                            break;
                        }
                        read += n;
                    }
                    String random = new String(data, 0, read, StandardCharsets.UTF_8);
                    if (!TextUtils.isEmpty(random)) {
                        return random;
                    }
                } finally {
                    in.close();
                }
            }

            String random = ACache.get(XApp.getInstance(), PackageUtils.getPackageName()).getAsString("cache_app_random");
            if (TextUtils.isEmpty(random)) {
                random = PackageUtils.getPackageName().hashCode() + "-" + UUID.randomUUID();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(random.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return random;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
