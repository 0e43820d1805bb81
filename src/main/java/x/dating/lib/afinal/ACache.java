package x.dating.lib.afinal;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file-backed key/value cache. Each cache name is a folder under the app's cache dir and
 * each key is one file in it. Instances are shared per folder, so callers on different threads
 * lock the same object.
 */
public class ACache {
    private static final String DEFAULT_CACHE_NAME = "ACache";

    private static final Map<String, ACache> mInstanceMap = new HashMap<>();

    private File mCacheDir;

    private ACache(File cacheDir) {
        this.mCacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        return get(ctx, DEFAULT_CACHE_NAME);
    }

    public static ACache get(Context ctx, String cacheName) {
        File cacheDir = new File(ctx.getCacheDir(), cacheName);
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(cacheDir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(cacheDir);
                mInstanceMap.put(cacheDir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Saves the text as UTF-8, replacing any value stored under the key.
     */
    public synchronized void put(String key, String value) {
        mCacheDir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(mCacheDir, key));
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Saves the object with Java serialization, replacing any value stored under the key.
     */
    public synchronized void put(String key, Serializable value) {
        mCacheDir.mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(mCacheDir, key)));
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public synchronized String getAsString(String key) {
        File file = new File(mCacheDir, key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n == -1) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized boolean remove(String key) {
        return new File(mCacheDir, key).delete();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
